/*
 * Two-step picker dialog: the user first picks a Bestellref, then a Schichtcode, both from one
 * list view whose contents are swapped between steps. onCreateView wires the buttons, search box
 * and adapter, then calls LoadListen, which posts a request whose reply HandleLoadListen turns
 * into oListBestellref and oListSchichtcode and uses to pick the starting step. OK checks the
 * selection and either moves on to the Schichtcode step or, on that step, passes the chosen "ID"
 * and "nummer" to the host's BuchenListePickerCallback and dismisses. Cancel steps back from
 * Schichtcode to Bestellref or closes the dialog. pmMode, oData and the two result fields are the
 * state all these handlers share.
 */
package dortavel.randstad.com.dortavel.view_components;

import app.adapters2.CheckablePickerAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetListenV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuchenListePicker extends KupDialogFragment
{
    /**
     * Receives the picked Bestellref's "ID" and the Schichtcode's "nummer"; either string may be
     * empty.
     */
    public interface BuchenListePickerCallback {
        void onPickResult(String s_BestellRef, String s_Schichtcode);
    }

    /**
     * Which list is showing; the OK and Cancel handlers branch on it.
     */
    private enum PickerMode {
        BESTELLREF,
        SCHICHTCODE
    }

    /**
     * Raw arrays from the reply; they stay empty if the reply lacks them.
     */
    JSONArray Liste_Schichtcode = new JSONArray();
    JSONArray Liste_Bestellref = new JSONArray();

    /**
     * Items are appended on each successful load and never cleared.
     */
    private ArrayList<StringPickerItem> oListSchichtcode = new ArrayList<StringPickerItem>();
    private ArrayList<StringPickerItem> oListBestellref = new ArrayList<StringPickerItem>();

    /**
     * Always points at one of the two lists above, the one the adapter currently shows.
     */
    ArrayList<StringPickerItem> oData;

    private PickerMode pmMode;
    private CheckablePickerAdapter adapter;
    /**
     * Filled from adapter.getCheckedItem on OK, or preset in HandleLoadListen when only one
     * Bestellref exists.
     */
    private StringPickerItem spiBestellRefResult;
    private StringPickerItem spiSchichtCodeResult;

    UIRSPTButton bOK, bCancel;
    TextView tvHeader;
    ListView lvStringPicker;
    SearchView searchView;

    /**
     * Typing and submitting both filter the adapter with the current text.
     */
    SearchView.OnQueryTextListener searchViewListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextChange(String s)
        {
            adapter.getFilter().filter(s);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s)
        {
            adapter.getFilter().filter(s);
            return true;
        }
    };


    /**
     * Handles the list reply: code 0 builds both lists and chooses the first step, 600 ends the
     * session, -1 shows a fixed German no-connection message, and any other code shows the
     * server's ErrorText.
     */
    public void HandleLoadListen(DefaultResponseObj r)
    {
        int iReadyCallbackResult;
        String sErrorText;

        // Runs before the isAdded check, so the progress dialog from LoadListen is closed even
        // when the picker is no longer attached.
        dismissProgressDialog();

        // A detached picker gets no UI updates, since getString would throw without a host.
        if (!isAdded()) {
            return;
        }

        iReadyCallbackResult = r.Code;
        sErrorText = r.ErrorText;
        switch (iReadyCallbackResult) {
            case 0:
                JSONObject jSchicht = r.Obj;

                // If "ListSC" is missing, the exception skips reading "ListRef" too, and both
                // arrays keep their earlier values.
                try {
                    Liste_Schichtcode = jSchicht.getJSONArray("ListSC");
                    Liste_Bestellref = jSchicht.getJSONArray("ListRef");
                } catch (JSONException e) {
                    //Do nothing
                }

                if (Liste_Schichtcode != null) {
                    // Each object in the array becomes an item labelled with its "aName", holding
                    // its index and full JSON so "ID" or "nummer" can be read from it later. Only
                    // index 0 is created with Boolean.TRUE. Entries that are not objects are
                    // skipped.
                    for (int i = 0; i < Liste_Schichtcode.length(); i++) {
                        try {
                            JSONObject jSC = Liste_Schichtcode.getJSONObject(i);
                            //aName
                            StringPickerItem spi;
                            if (i == 0) {
                                spi = new StringPickerItem(AppUtils.optString(jSC, "aName", ""), "", Boolean.TRUE, i, jSC.toString());
                            } else {
                                spi = new StringPickerItem(AppUtils.optString(jSC, "aName", ""), "", Boolean.FALSE, i, jSC.toString());
                            }
                            oListSchichtcode.add(spi);
                        } catch (JSONException e) {
                            //Do Nothing
                        }
                    }
                }
                if (Liste_Bestellref != null) {
                    for (int i = 0; i < Liste_Bestellref.length(); i++) {
                        try {
                            JSONObject jBestellRef = Liste_Bestellref.getJSONObject(i);
                            //aName
                            StringPickerItem spi;
                            if (i == 0) {
                                spi = new StringPickerItem(AppUtils.optString(jBestellRef, "aName", ""), "", Boolean.TRUE, i, jBestellRef.toString());
                            } else {
                                spi = new StringPickerItem(AppUtils.optString(jBestellRef, "aName", ""), "", Boolean.FALSE, i, jBestellRef.toString());
                            }
                            oListBestellref.add(spi);
                        } catch (JSONException e) {
                            //Do Nothing
                        }
                    }
                }
                // Both lists longer than one start on the Bestellref step. Otherwise both checks
                // below may run and the later one wins: 3 refs and 1 code start on Bestellref; 1
                // ref and 4 codes start on Schichtcode with that ref preset; 0 refs and 0 codes
                // start on an empty Schichtcode list.
                if (oListSchichtcode.size() > 1 && oListBestellref.size() > 1) {
                    oData = oListBestellref;
                    pmMode = PickerMode.BESTELLREF;
                    tvHeader.setText(getString(R.string.view3_header_bestellref));
                } else {
                    if (oListSchichtcode.size() <= 1) {
                        oData = oListBestellref;
                        pmMode = PickerMode.BESTELLREF;
                        tvHeader.setText(getString(R.string.view3_header_bestellref));
                    }
                    if (oListBestellref.size() <= 1) {
                        if (oListBestellref.size() == 1) {
                            // With a single Bestellref there is nothing to choose, so it is taken
                            // as the result, and OK on the Schichtcode step can still read its
                            // "ID".
                            spiBestellRefResult = oListBestellref.get(0);
                        }
                        oData = oListSchichtcode;
                        pmMode = PickerMode.SCHICHTCODE;
                        tvHeader.setText(getString(R.string.view3_header_schichtcode));
                    }
                }

                // The header and list change together, so the title always names the list being
                // shown.
                adapter.setItems(oData);
                adapter.notifyDataSetChanged();

                break;
            // Code 600 clears the session id, removes "ConnectionMode" and resets lastTabIndex
            // to 0. The logout and restart follow only when the user closes the dialog.
            case 600:
                ThisApplication tha = (ThisApplication) mContext.getApplicationContext();
                SharedPreferences sharedPref = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SessionUtils.clearSessionId(mContext);
                editor.remove("ConnectionMode");
                // commit writes synchronously, so the removed key is gone before the dialog
                // appears.
                editor.commit();
                SessionUtils.clearSessionId(mContext);
                ThisApplication.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(mContext,sErrorText,getString(R.string.app_name),getString(R.string.alert_close),0,false,

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the dialog button triggers the logout and restart, through
                                // the main activity kept in sessionData.
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();
                                dialog.cancel();
                            }
                        }

                );

                break;
            case -1:
                AppUtils.showAlert(mContext,"Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        getString(R.string.app_name),getString(R.string.alert_close),0,true);
                break;
            default:
                AppUtils.showAlert(mContext,sErrorText,
                        getString(R.string.app_name),getString(R.string.alert_close),0,true);
                break;
        }

    }

    /* getListen v2 */
    public void LoadListen()
    {
        ThisApplication tha = (ThisApplication) mContext.getApplicationContext();

        showProgressDialog();

        cWCgetListenV2Request req = new cWCgetListenV2Request(mContext);
        req.SessionID=ThisApplication.sessionData.getToken();
        req.EinsatzID=ThisApplication.sessionData.einsatzId;
        String d_e = SessionUtils.buildEncryptedParams(mContext, req);
        SessionUtils.postForm(mContext,"/Api/WebClient/V1/getListenV2", d_e, new ReadyCallback() {
            public void readyCallback(DefaultResponseObj r)
            {
                if (r.Code==-1) {
                    dismissProgressDialog();
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(mContext, r.ErrorText, getString(R.string.app_name), getString(R.string.alert_close), 0, true);
                } else {
                    HandleLoadListen(r);
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Back and outside taps do not close the picker; only its own buttons do.
        setCancelable(false);

        View v = inflater.inflate(R.layout.app_pickerview_buchenliste,container,false);

        bOK = v.findViewById(R.id.bOk);
        bCancel = v.findViewById(R.id.bCancel);


        // Validates the pick for the current step, then either advances from Bestellref to
        // Schichtcode or finishes with the callback.
        bOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                /* Auswahl Bestellref */
                if (pmMode == PickerMode.BESTELLREF) {

                    // The alert for no selection stops the code below. The picker stays in
                    // Bestellref mode.
                    spiBestellRefResult = adapter.getCheckedItem();
                    if (spiBestellRefResult == null) {
                        AppUtils.showAlert(
                                mContext, getString(R.string.alert_b), getString(R.string.app_name), getString(R.string.alert_close),
                                0, true
                        );
                        return;
                    } /* No Bestellref has been chosen */
                /* Auswahl Schichtcode */
                } else if (pmMode ==  PickerMode.SCHICHTCODE) {

                    // An empty Schichtcode list has nothing to choose; the pick goes on with an
                    // empty Schichtcode.
                    spiSchichtCodeResult = adapter.getCheckedItem();
                    if (spiSchichtCodeResult == null && !oListSchichtcode.isEmpty()) {
                        AppUtils.showAlert(
                                mContext, getString(R.string.alert_b), getString(R.string.app_name), getString(R.string.alert_close),
                                0, true
                        );
                        return;
                    } /* No Schichtcode has been chosen */

                }

                /* In Bestellrefauswahl */
                if (pmMode == PickerMode.BESTELLREF) {
                    oData = oListSchichtcode;
                    adapter.setItems(oData);
                    pmMode = PickerMode.SCHICHTCODE;
                    adapter.notifyDataSetChanged();
                    tvHeader.setText(getString(R.string.view3_header_schichtcode));
                    bCancel.setText(getString(R.string.zurueck));
                } /**
                 * In SchichtcodeAuswahl
                 */
                else {
                    // getCallback is cast to the interface; a host that does not implement it
                    // throws ClassCastException, which is caught, and the dialog still dismisses
                    // without sending a result.
                    BuchenListePicker.BuchenListePickerCallback callback;
                    try {
                        callback = (BuchenListePicker.BuchenListePickerCallback) getCallback();

                        if (callback != null) {
                            String s_Bestellref = "";
                            String s_SchichpCode = "";
                            try {
                                // If no Bestellref result exists, for example when the dialog
                                // started on an empty Schichtcode step with zero refs, the
                                // exception is caught and "" is sent.
                                s_Bestellref = AppUtils.optString(new JSONObject(spiBestellRefResult.getJSONsource()), "ID", "");
                            } catch (Exception e) {
                                s_Bestellref = "";
                            }
                            try {
                                // No Schichtcode result, as with an empty Schichtcode list, leaves
                                // the code as "".
                                if (spiSchichtCodeResult != null) {
                                    try {
                                        s_SchichpCode = AppUtils.optString(new JSONObject(spiSchichtCodeResult.getJSONsource()), "nummer", "");
                                    } catch (Exception e) {
                                        s_SchichpCode = "";
                                    }
                                }
                                callback.onPickResult(s_Bestellref, s_SchichpCode);
                            } catch (Exception e) {
                                //Nothing
                            }
                        }

                    } catch (Exception e) {
                        //Do Nothing

                    }

                    // Runs after the callback attempt whether or not it succeeded, closing the
                    // picker.
                    dismiss();
                }
            }
        } );
        // On the Schichtcode step, goes back to the Bestellref list and restores the cancel label;
        // on the Bestellref step, closes the picker. A dialog that started on Schichtcode also
        // goes back to the Bestellref list, even one with zero or one items.
        bCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            /* In SchichtcodeAuswahl */
                if (pmMode ==  PickerMode.SCHICHTCODE) {
                    oData = oListBestellref;
                    adapter.setItems(oData);
                    pmMode = PickerMode.BESTELLREF;
                    adapter.notifyDataSetChanged();
                    tvHeader.setText(getString(R.string.view3_header_bestellref));
                    bCancel.setText(getString(R.string.abbrechen));
                }
                else {
                    dismiss();
                }
            }
        } );



        /* PickerList */
        tvHeader = v.findViewById(R.id.tvHeader);

        searchView = v.findViewById(R.id.svSearchViewTest);
        searchView.setOnQueryTextListener(searchViewListener);
        searchView.setQueryHint(getString(R.string.search_hint));

        /* Customize Views */
        EditText editTextSearch = searchView.findViewById(R.id.search_src_text);
        editTextSearch.setTextColor(ContextCompat.getColor(mContext, R.color.editTextColor));
        editTextSearch.setHintTextColor(ContextCompat.getColor(mContext, R.color.hintColor));

        // Remove default lines
        editTextSearch.setBackground(ContextCompat.getDrawable(mContext, R.drawable.app_search_edit_text_background));

        // Hide and remove default icon
        ImageView editTextImageView = searchView.findViewById(R.id.search_mag_icon);
        // Hiding the icon alone could still leave space for it; clearing its drawable and sizing
        // it to zero removes that space.
        editTextImageView.setVisibility(View.GONE);
        editTextImageView.setImageDrawable(null);
        LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(0, 0);
        editTextImageView.setLayoutParams(ivLayoutParams);

        // Center the search button icon
        ImageView searchBtn = searchView.findViewById(R.id.search_button);
        searchBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);

        lvStringPicker = v.findViewById(R.id.lvListPicker);
        // The adapter is created before LoadListen, because HandleLoadListen calls
        // adapter.setItems when the reply arrives.
        adapter = new CheckablePickerAdapter(mContext);
        lvStringPicker.setAdapter(adapter);

        // Load data from server
        LoadListen();

        // Close (reset) search when X btn is clicked
        ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        // Clearing the field and the query and filtering with "" brings back the full unfiltered
        // list.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText searchEditText = searchView.findViewById(R.id.search_src_text);
                searchEditText.setText("");
                searchView.setQuery("", false);
                searchView.f();
                adapter.getFilter().filter("");
            }
        });

        return v;

    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }
}
