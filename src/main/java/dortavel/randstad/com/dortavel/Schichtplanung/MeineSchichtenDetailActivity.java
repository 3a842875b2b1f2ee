/*
 * Shows the details of one planned shift and starts navigation to its work address. onCreate
 * parses the JSON from the "oData" extra into a PlandayInfoAdapter. When the adapter reports an
 * action through onAction, requestAddress sends the customer, assignment and day to the
 * getEinsatzAdress endpoint while a non-cancelable spinner blocks the screen. The callback
 * dismisses the spinner and hands the response to handleResponse. That method clears the session
 * on code 600, opens a navigation intent for a single address, offers a chooser for several
 * addresses, and otherwise shows the server text. The progressDialog field is the state shared
 * between the request and its callback.
 */
package dortavel.randstad.com.dortavel.Schichtplanung;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

import app.callbacks.ReadyCallback;
import app.shifts2.PlandayInfoAdapter;
import app.util.AppUtils;
import app.util.SessionUtils;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetEinsatzAdressRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeineSchichtenDetailActivity extends KupBaseAppCompatActivity implements PlandayInfoAdapter.ActionListener {
    /**
     * Spinner shown while an address request is pending. When it is non-null and showing, a
     * request is in flight and requestAddress ignores further calls until the callback dismisses
     * it and sets it back to null.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is wrapped by LocaleContextWrapper before it reaches the
        // superclass, so resources and getString calls in this activity go through the wrapped
        // context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Expects the object handed over by the adapter and reads customer_id, targetdate and
     * assignment_id from it; missing keys fall back to empty strings. The spinner is shown before
     * the request is sent, so the screen stays blocked until readyCallback runs.
     */
    public void requestAddress(JSONObject oParams) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) return;
        }
        progressDialog = new ProgressDialog(MeineSchichtenDetailActivity.this, com.google.android.material.R.style.Base_Animation_AppCompat_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication global = (ThisApplication) getApplicationContext();

        String aCustId = AppUtils.optString(oParams, "customer_id", "");
        String dtFrom = AppUtils.optString(oParams, "targetdate", "");
        String aExtId = AppUtils.optString(oParams, "assignment_id", "");
        String aKundenName = AppUtils.optString(oParams, "aKundenName", "");

        // targetdate arrives as day.month.year and is written again as yyyyMMdd: the same day,
        // year first, with no separators. That is the form sent in request.targetdate.
        Date targetDate = AppUtils.parseDate(dtFrom, "dd.MM.yyyy");
        String sTargetDate = AppUtils.formatDate(targetDate, "yyyyMMdd");

        //setup request
        cGetEinsatzAdressRequest request = new cGetEinsatzAdressRequest(MeineSchichtenDetailActivity.this);
        //set request params
        request.SessionID = ThisApplication.sessionData.getToken();
        request.targetdate = sTargetDate;
        request.KundenID = aCustId;
        request.EinsatzID = aExtId;

        //build request parameters and call api
        SessionUtils.postForm(this, "/Api/WebClient/getEinsatzAdress?", SessionUtils.buildEncryptedParams(MeineSchichtenDetailActivity.this, request), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    // Any exception from dismissing is swallowed, so the response below is still
                    // handled in every case.
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ex) { }

                // Code -1 shows the server's ErrorText directly; every other code, including
                // success, goes through handleResponse.
                if (response.Code == -1) {
                    AppUtils.showAlert(MeineSchichtenDetailActivity.this, response.ErrorText, getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                } else {
                    //switch error codes
                    handleResponse(response);
                }
            }
        });
    }

    /**
     * Dispatches on response.Code: 600 ends the session, 0 inspects the address list in
     * response.Obj, and any other code shows ErrorText in an alert.
     */
    private void handleResponse(DefaultResponseObj response) {
        switch (response.Code) {
            //server not reachable
            case -1:
                AppUtils.showAlert(MeineSchichtenDetailActivity.this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut." , getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                break;
            //illegal session ID
            case 600:
                // The session and ConnectionMode are cleared and lastTabIndex reset before the
                // dialog appears, so the app is already logged out even if the dialog is never
                // confirmed.
                ThisApplication global = (ThisApplication) getApplicationContext();
                // ConnectionMode is removed from the app's private preferences file and written
                // with commit, which writes synchronously before the dialog is built.
                SharedPreferences sp = getSharedPreferences("randstad.dortavel", 0);
                SharedPreferences.Editor editor = sp.edit();
                //Session löschen
                SessionUtils.clearSessionId(MeineSchichtenDetailActivity.this);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(MeineSchichtenDetailActivity.this);
                ThisApplication.sessionData.lastTabIndex = 0;
                // Pressing OK calls logoutAndRestart on the main activity stored in sessionData,
                // then cancels the dialog.
                AppUtils.showConfirmDialog(MeineSchichtenDetailActivity.this, response.ErrorText, getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;

            //success, check if response data is empty and proceed
            case 0:
                JSONArray results = null;
                JSONObject aResults = null;

                try {
                    // A missing List key throws JSONException, which is only logged. results then
                    // stays null and is replaced by an empty array below, so that case ends in the
                    // no-address alert.
                    results = (JSONArray) response.Obj.get("List");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (results == null) {
                    results = new JSONArray();
                }

                // With no address at all, the server's text is shown and nothing is started.
                if (results.length() == 0) {
                    AppUtils.showAlert(MeineSchichtenDetailActivity.this, response.ErrorText, getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                }

                // Exactly one address starts navigation straight away without asking. Both the
                // street-and-number and the postcode must be non-empty; otherwise the navigation
                // error text is shown.
                if (results.length() == 1) {
                    try {
                        aResults = results.getJSONObject(0);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (aResults == null) {
                        AppUtils.showAlert(MeineSchichtenDetailActivity.this, getString(R.string.L_ERROR_NAVIGATION), getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);

                    } else {
                        final String sTarget = AppUtils.optString(aResults, "Einsatzort_Strasse_Nr", "");
                        final String sTargetPLZ = AppUtils.optString(aResults, "Einsatzort_PLZ", "");
                        if (sTarget.equals("") || sTargetPLZ.equals("")) {
                            AppUtils.showAlert(MeineSchichtenDetailActivity.this, getString(R.string.L_ERROR_NAVIGATION), getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);

                        } else {

                            //navigation intent
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            // Spaces become plus signs, and street and postcode are joined with a
                            // plus. Street tokens A B and postcode C give
                            // google.navigation:?q=A+B+C&navigate=yes, which asks a navigation app
                            // to start guidance at once.
                            String uri = "google.navigation:?q=" + sTarget.replace(" ", "+") + "+" + sTargetPLZ.replace(" ", "+") + "&navigate=yes";
                            intent.setData(Uri.parse(uri));
                            try {
                                // If no installed app handles the navigation URI, startActivity
                                // throws ActivityNotFoundException and the navigation error alert
                                // is shown instead.
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                AppUtils.showAlert(MeineSchichtenDetailActivity.this, getString(R.string.L_ERROR_NAVIGATION), getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                            }
                        }
                    }


                } else if (results.length() > 1) { //multiple destinations!
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.InputDialogFragment);
                    AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                    builder.setTitle("");

                    // data holds the labels shown in the dialog, and positions maps each label
                    // index back to its index in results, because entries that fail to parse or
                    // have an empty Position are skipped. Example: three results where the second
                    // has no Position give data [P0, P2, Cancel] and positions [0, 2].
                    ArrayList data = new ArrayList();
                    final ArrayList<Integer> positions = new ArrayList<Integer>();

                    for (int i = 0; i < results.length(); i++) {
                        JSONObject oData = null;
                        try {
                            oData = results.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (oData == null) continue;
                        String sPos = AppUtils.optString(oData, "Position", "");
                        if (sPos.equals("")) continue;
                        data.add(sPos);
                        positions.add(i);
                    }

                    // Add abort option
                    data.add(getString(R.string.L_GLOBAL_CANCEL));

                    final ArrayList finalData = data;
                    final JSONArray finalResults = results;
                    builder.setItems((CharSequence[]) data.toArray(new CharSequence[data.size()]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject aResults = null;

                            // Click on abort?
                            if (which == finalData.size() - 1) return;

                            try {
                                // which is an index into the dialog labels, so positions
                                // translates it into a results index. In the example above, which
                                // 1 reads results index 2, and which 2 is the cancel entry that
                                // already returned. The chosen entry then goes through the same
                                // street, postcode and URI steps as the single-result case.
                                aResults = finalResults.getJSONObject(positions.get(which));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            if (aResults == null) {
                                AppUtils.showAlert(MeineSchichtenDetailActivity.this, "Navigation konnte nicht gestartet werden.", getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);

                            } else {
                                final String sTarget = AppUtils.optString(aResults, "Einsatzort_Strasse_Nr", "");
                                final String sTargetPLZ = AppUtils.optString(aResults, "Einsatzort_PLZ", "");
                                if (sTarget.equals("") || sTargetPLZ.equals("")) {
                                    AppUtils.showAlert(MeineSchichtenDetailActivity.this, "Navigation konnte nicht gestartet werden.", getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);

                                } else {

                                    //navigation intent
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    String uri = "google.navigation:?q=" + sTarget.replace(" ", "+") + "+" + sTargetPLZ.replace(" ", "+") + "&navigate=yes";
                                    intent.setData(Uri.parse(uri));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        AppUtils.showAlert(MeineSchichtenDetailActivity.this, getString(R.string.L_ERROR_NAVIGATION), getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                                    }
                                }
                            }
                        }
                    });

                    // The chooser is shown only for more than one result. If every entry was
                    // skipped, it still appears, holding just the cancel entry.
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            //general error
            default:
                AppUtils.showAlert(MeineSchichtenDetailActivity.this, response.ErrorText, getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                break;
        }
    }

    /**
     * Replaces the default bar with the action_bar_middle_label layout on the primary colour, sets
     * its centred title, and makes its back image finish the activity. Nothing happens when the
     * theme provides no support action bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.rsptColorPrimary));
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.action_bar_middle_label);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            //center label
            TextView textView = actionBar.getCustomView().findViewById(R.id.tv_title);
            textView.setText(getString(R.string.L_TAB_MYDETAILS));

            //back button
            ImageView image = actionBar.getCustomView().findViewById(R.id.imgBack);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeineSchichtenDetailActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait before the layout is inflated.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mymplandayslots_details);
        setupActionBar();

        ListView lv_planday_info = (ListView) findViewById(R.id.lv_planday_info);
        ImageView img_arrow = (ImageView) findViewById(R.id.img_arrow);
        RelativeLayout rl_map = (RelativeLayout) findViewById(R.id.rl_map);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        img_arrow.setVisibility(View.GONE);

        // The adapter receives this activity as its ActionListener, so its actions come back
        // through onAction.
        PlandayInfoAdapter plandayInfoAdapter = new PlandayInfoAdapter(this, this);
        lv_planday_info.setAdapter(plandayInfoAdapter);
        try {
            // oData must be a JSON object string. If it is not valid JSON, the exception is
            // ignored and the list stays without details.
            JSONObject oPlanday = new JSONObject(intent.getStringExtra("oData"));
            plandayInfoAdapter.setDetails(oPlanday);
            lv_planday_info.deferNotifyDataSetChanged();

        } catch (JSONException ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onAction(JSONObject object) {
        final JSONObject oParams = object;
        // runOnUiThread makes requestAddress, which creates and shows a dialog, run on the UI
        // thread: directly if the caller is already there, otherwise posted to it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestAddress(oParams);
            }
        });
    }
}
