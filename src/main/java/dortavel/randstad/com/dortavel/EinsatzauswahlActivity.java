/*
 * Fetches a list of entries from the server, shows them as a checkable list, and lets the user
 * make one of them the session's current selection. onCreate builds the action bar, the
 * swipe-to-refresh layout and the adapter, then calls loadList. loadList checks the login, shows a
 * spinner unless the swipe gesture is already showing its own indicator, and posts an encrypted
 * request. Its callback hands every response except code -1 to handleListResponse, which fills the
 * adapter and pre-checks the row matching the session's einsatzId. The OK button copies the
 * checked row into the shared session data, stores its id, and returns a "changed" flag to the
 * caller.
 */
package dortavel.randstad.com.dortavel;

import app.adapters2.CheckableJsonAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import com.jakewharton.processphoenix.ProcessPhoenix;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cgetEinsatzauswahlListV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EinsatzauswahlActivity extends KupBaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener  {

    private SwipeRefreshLayout swipeRefresh;
    private CheckableJsonAdapter adapter;
    private ProgressDialog progressDialog = null;

    /**
     * Sent to the server as ListTyp. The more-menu sets it to "0" or "1" and reloads, and the
     * value stays for later swipe refreshes while this activity lives.
     */
    String listType = "0";

    /**
     * Replaces the default bar with a custom layout. The back arrow finishes the activity, and the
     * more button opens a dialog that switches the list type.
     */
    private void setupActionBar() {
        ActionBar supportActionbar = getSupportActionBar();
        if (supportActionbar != null) {
            supportActionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_blue)));
            supportActionbar.setDisplayShowTitleEnabled(false);
            supportActionbar.setDisplayShowCustomEnabled(true);
            supportActionbar.setDisplayUseLogoEnabled(false);
            supportActionbar.setDisplayShowHomeEnabled(false);
            supportActionbar.setCustomView(R.layout.custom_actionbar);
            supportActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView titleView = (TextView)supportActionbar.getCustomView().findViewById(R.id.actionbar_layout_titleview);
            titleView.setText(getString(R.string.lang_ml_einsatzauswahl));

            ImageView imageView = (ImageView) supportActionbar.getCustomView().findViewById(R.id.actionbar_back);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageView moreButton = (ImageView) supportActionbar.getCustomView().findViewById(R.id.actionbar_more);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context wrapper = new ContextThemeWrapper(EinsatzauswahlActivity.this, R.style.AlertDialogStyle);
                    AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                    builder.setTitle(getString(R.string.lang_ml_einsatzauswahl_moebilmodus));
                    // The options map to indices 0, 1 and 2. The third option ("Abbruch") has no
                    // case in the switch below, so picking it only closes the dialog and does not
                    // reload.
                    CharSequence optionStringList[] = new CharSequence[] { getString(R.string.lang_ml_nurmobilfaehigeeinsaetze), getString(R.string.lang_ml_alleeinsaetze), "Abbruch" };
                    builder.setItems(optionStringList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // listType is assigned before loadList because loadList reads it
                                // when it builds the request.
                                case 0: { listType = "0"; loadList();} break;
                                case 1: { listType = "1"; loadList();} break;
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resources are read, so string lookups in this activity
        // go through LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.einsatzauswahl_layout);
        setupActionBar();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.refresh_blue,
                R.color.refresh_green,
                R.color.refresh_red);

        UIRSPTButton ok = (UIRSPTButton) findViewById(R.id.ok_button);
        ok.setOnClickListener(selectClickListener);
        ListView theList = (ListView) findViewById(R.id.list_view);
        // The adapter must exist before loadList runs, because handleListResponse writes the
        // fetched rows into it.
        adapter = new CheckableJsonAdapter(this);
        theList.setAdapter(adapter);
        loadList();
    }

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject theObj = adapter.getCheckedItem();
            if (theObj != null) {
                ThisApplication thisApplication = (ThisApplication) getApplication();
                // The ids are compared ignoring case. For example, a checked row with EinsID "A12"
                // and a session einsatzId of "a12" count as unchanged: no session fields are
                // written and "changed" is false.
                if (!(AppUtils.optString(theObj, "EinsID", "").equalsIgnoreCase(thisApplication.sessionData.einsatzId))) {
                    thisApplication.sessionData.selectedEinsatzId = AppUtils.optString(theObj, "EinsID", "");
                    thisApplication.sessionData.kundenName = AppUtils.optString(theObj, "KundenName", "");
                    thisApplication.sessionData.kundenId = AppUtils.optString(theObj, "KundenID", "");
                    thisApplication.sessionData.vbName = AppUtils.optString(theObj, "VBName", "");
                    thisApplication.sessionData.vbId = AppUtils.optString(theObj, "VBID", "");
                    thisApplication.sessionData.posName = AppUtils.optString(theObj, "PosName", "");
                    thisApplication.sessionData.posId = AppUtils.optString(theObj, "PosID", "");
                    thisApplication.sessionData.einsatzName = AppUtils.optString(theObj, "EinsName", "");
                    // selectedEinsatzId and einsatzId both receive the same EinsID. Keys missing
                    // from the row become empty strings through the optString default.
                    thisApplication.sessionData.einsatzId = AppUtils.optString(theObj, "EinsID", "");

                    SharedPreferences settings = getSharedPreferences("randstad.dortavel", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("SEL_ES", thisApplication.sessionData.selectedEinsatzId);
                    // commit writes synchronously, so the stored id is already persisted when
                    // finish returns control to the caller.
                    editor.commit();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("changed", true);
                    // Both branches return RESULT_OK, so the caller tells them apart only by the
                    // "changed" extra.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("changed", false);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            } else {
                // No row is checked, so an alert is shown and the activity stays open.
                AppUtils.showAlert(EinsatzauswahlActivity.this, getString(R.string.lang_ml_bitteeineneinsatzauswaehlen), getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
            }
        }
    };


    /**
     * Runs on each server reply except code -1, which the loadList callback handles itself. It
     * clears both loading indicators, then fills the list or shows an error.
     */
    public void handleListResponse(DefaultResponseObj Obj) {
        try {
            // After a swipe refresh, no spinner was created and progressDialog can be null; the
            // empty catch absorbs that case.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {}
        // The swipe indicator is stopped on every outcome, whatever code came back.
        swipeRefresh.setRefreshing(false);
        switch (Obj.Code) {
            case -1:
                // For code -1 this branch shows a fixed message rather than the server's
                // ErrorText.
                AppUtils.showAlert(EinsatzauswahlActivity.this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
                break;
            case 0:
                JSONObject theRXObj = Obj.Obj;
                try {
                    ThisApplication thisApplication = (ThisApplication) getApplication();
                    JSONArray JSONList = theRXObj.getJSONArray("List");
                    JSONArray newItems = new JSONArray();
                    // mark the currently selected assignment as checked
                    if (thisApplication.sessionData.einsatzId.length() > 0) {
                        // Each row is copied into newItems. A row that getJSONObject cannot read
                        // is dropped instead of aborting the whole list. For example, with
                        // einsatzId "7" and rows whose EinsID values are "5" and "7", only the
                        // second row gets cChecked=1.
                        for (int Cnt = 0; Cnt< JSONList.length(); Cnt++) {
                           try {
                              JSONObject iObj = JSONList.getJSONObject(Cnt);
                              if (AppUtils.optString(iObj, "EinsID", "").equalsIgnoreCase(thisApplication.sessionData.einsatzId)) {
                                  iObj.put("cChecked", 1);
                              }
                              newItems.put(iObj);
                           } catch (JSONException e) {
                           }
                        }
                        adapter.setItems(newItems);
                    } else {
                        // With an empty einsatzId, the raw list is shown and no row is
                        // pre-checked.
                        adapter.setItems(JSONList);
                    }
                    // Invalidating, rather than only notifying a change, makes the ListView
                    // rebuild every row from the new items.
                    adapter.notifyDataSetInvalidated();
                } catch (JSONException e) {
                }
                break;
            default:
                // Any other non-zero code shows the server's own ErrorText.
                AppUtils.showAlert(this, Obj.ErrorText, getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
                break;
        }
    }

    public void loadList() {
        // When the login cannot be restored, a dialog that cannot be dismissed by back or outside
        // touch is shown. Its OK button restarts the app process through ProcessPhoenix and falls
        // back to System.exit if that throws. The return skips the request.
        if (SessionUtils.restoreLogin(this) == false) {
            AppUtils.showDialog(this, getString(R.string.lang_ml_sessionablaufProbierenSieSieerneutzu),
                    getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), "", 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                android.content.Context context = EinsatzauswahlActivity.this;
                                ProcessPhoenix.triggerRebirth(context);
                            } catch (Exception E) {
                                System.exit(0);
                            }
                        }
                    }, null);
            return;
        }
        // The spinner is skipped during a swipe refresh because the layout already shows its own
        // indicator. Outside a refresh, an already visible spinner means a load is running, so the
        // method returns and avoids a second request.
        if (!swipeRefresh.isRefreshing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(this, R.style.ProgressBarTransparent);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        ThisApplication thisApplication = (ThisApplication) getApplication();
        cgetEinsatzauswahlListV2Request theRequest = new cgetEinsatzauswahlListV2Request(this);
        theRequest.SessionID = thisApplication.sessionData.getToken();
        theRequest.ListTyp = listType;
        // The request object is encrypted into form parameters by
        // SessionUtils.buildEncryptedParams, and the reply arrives in the ReadyCallback below.
        SessionUtils.postForm(this, "/Api/WebClient/getEinsatzauswahlListV2?", SessionUtils.buildEncryptedParams(EinsatzauswahlActivity.this, theRequest), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj Obj) {
                // Code -1 is handled here with the server's ErrorText. It clears both indicators
                // itself because handleListResponse is not called in this branch.
                if (Obj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {}
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showAlert(EinsatzauswahlActivity.this, Obj.ErrorText, getString(R.string.lang_ml_hinweis), getString(R.string.lang_ml_OK), 0, true);
                } else {
                    handleListResponse(Obj);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadList();
    }
}
