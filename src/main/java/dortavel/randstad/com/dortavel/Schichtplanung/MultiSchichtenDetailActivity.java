/*
 * Shows the details of one shift, handed over as JSON in the intent, in an expandable list driven
 * by DetailAdapter, with a single action button. In mode 0 the button marks the shift as
 * recognized. In mode 1 it applies for an open shift after a confirmation dialog. Both actions are
 * encrypted form posts whose responses are routed by code: 0 success, -1 request failure, 600
 * invalid session (clear session, then log out), anything else shows the server text. When the
 * adapter asks for details, the assignment address is fetched and handed to a navigation intent,
 * with a chooser when there are several addresses. All requests share one progress dialog as an
 * in-flight guard, and the changed flag decides the result returned to the caller.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

import app.callbacks.ReadyCallback;
import app.shifts2.DetailAdapter;
import app.util.AppUtils;
import app.util.SessionUtils;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetEinsatzAdressRequest;
import dortavel.randstad.com.dortavel.classes.cWCsetOffeneSchichtStatusV2Request;
import dortavel.randstad.com.dortavel.classes.cWCsetSchichtRecognizedV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSchichtenDetailActivity extends KupBaseAppCompatActivity implements DetailAdapter.DetailListener {

    /**
     * One spinner shared by the address, recognize and open-shift requests. While it is non-null
     * and showing, a new request returns early. Each response path dismisses it and sets it back
     * to null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Parsed from the "oData" extra in onCreate; the button click reads its "id" and "applied"
     * fields. It stays null when parsing fails.
     */
    JSONObject shiftData;
    UIRSPTButton actionButton;
    /**
     * Read from the "iIsOpen" extra. 0 picks the recognize flow and 1 the open-shift flow. Any
     * other value gets the recognize texts, but a click sends nothing.
     */
    int openMode = 0;
    /**
     * Starts at 1 and is overwritten from the shift JSON. Value 1 disables the button, and only
     * value 0 lets a click send a request.
     */
    int applied = 1;

    /**
     * Set only after a request succeeds with code 0. The back image then returns RESULT_OK instead
     * of RESULT_CANCELED, so the caller can tell whether anything changed.
     */
    Boolean changed = false;

    /*SCHICHTPLANUNG MODE
    0 -> Schichtplanung
    1 -> Offene Schichten
    */

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapper must be applied here, before the activity inflates anything, so that
        // every getString call below uses the wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Replaces the standard action bar with a custom layout, so title, logo and home are switched
     * off and only the custom view is shown. The back image is the only way out that sets an
     * explicit result.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.color_bg1m)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_layout);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            // The custom view has to be set first, otherwise getCustomView has no tvTitle or
            // imgBack to find.
            TextView titleTextView = actionBar.getCustomView().findViewById(R.id.tvTitle);
            titleTextView.setText(getString(R.string.str_actionbar_rsmyplanning_today));

            ImageView imgBack = actionBar.getCustomView().findViewById(R.id.imgBack);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (changed) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish(); // close this activity and return to previous activity (if there is any)
                }
            });

        }
    }

    @Override
    public void onDetailRequested(final JSONObject detail){
        // Defers the work to the UI thread, because loadEinsatzAdress creates and shows dialogs,
        // whichever thread the adapter calls this from.
        MultiSchichtenDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadEinsatzAdress(detail);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and drop the
        // shared progress dialog.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_multi_shift_detail);
        setupActionBar();

        final ThisApplication mApp = ((ThisApplication)getApplication());

        final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.list);
        Intent cIntent = getIntent();
        // With no intent, the activity finishes with RESULT_OK. finish does not stop the rest of
        // onCreate from running.
        if(cIntent == null){
            setResult(RESULT_OK);
            finish();
        }

        openMode =  cIntent.getIntExtra("iIsOpen", 0);
        // The adapter's third argument is true for every non-zero mode, so mode 1 and any unknown
        // mode get the same open-shift flag.
        DetailAdapter adapter = new DetailAdapter(this, this, (openMode != 0));
        expandableListView.setAdapter(adapter);
        try{
            // If the JSON is malformed, the exception is swallowed: shiftData stays null, applied
            // stays 1 and the button ends up disabled. A missing "applied" key also defaults to 1.
            shiftData = new JSONObject(cIntent.getStringExtra("oData"));
            applied = AppUtils.optInt(shiftData, "applied", 1);
            adapter.setSourceObject(shiftData);
            expandableListView.deferNotifyDataSetChanged();
            // Opens the first two groups at once, so both sections are visible without a tap.
            expandableListView.expandGroup(0);
            expandableListView.expandGroup(1);
        }catch (JSONException ex){
        }

        actionButton = (UIRSPTButton) findViewById(R.id.rspt_btn);
        // The button is enabled for every value other than 1. For example, applied 0 and applied 2
        // both enable it, but only 0 makes a click do anything.
        if(applied == 1){
            actionButton.setEnabled(false);
        }else{
            actionButton.setEnabled(true);
        }

        // Button label table: mode 1 shows applied or apply, and every other mode shows recognized
        // or recognize, each chosen by whether applied is 1.
        if(openMode == 1){
            if(applied == 1){
                actionButton.setText(getString(R.string.str_shifts_timetable_applied));
            }else{
                actionButton.setText(getString(R.string.str_shifts_timetable_apply));
            }
        }else{
            if(applied == 1){
                actionButton.setText(getString(R.string.str_shifts_multimode_recognized));
            }else{
                actionButton.setText(getString(R.string.str_shifts_multimode_recognize));
            }
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing unless the shift is still unapplied. After a success the
                // button is disabled, but applied itself is never reset.
                if(applied ==0){
                    String sID = "";
                    String oApplied = "";
                    try{
                        // org.json getString also turns a numeric value into text, so "applied":0
                        // yields "0". If a key is missing, the catch leaves that string empty.
                        sID = shiftData.getString("id");
                        oApplied = shiftData.getString("applied");
                    }catch (JSONException ex){
                    }

                    // In read-only sessions the user only gets an alert and no request is sent.
                    if(ThisApplication.sessionData.readOnlyMode == 1){
                        AppUtils.showAlert(
                                MultiSchichtenDetailActivity.this,
                                getString(R.string.str_rstpl_ttp_noaccess),
                                MultiSchichtenDetailActivity.this.getString(R.string.str_readonly_nochanges),
                                MultiSchichtenDetailActivity.this.getString(R.string.str_btn_ok),
                                0,
                                true
                        );
                    }else{
                        if(openMode == 0){
                            // The value sent is the inverse of the stored flag: oApplied "0" sends
                            // "1". Any other text, including an empty string after a parse
                            // failure, sends "0".
                            String useIV = "1";
                            if(!oApplied.equals("0")){
                                useIV = "0";
                            }

                            // Without an id, nothing is sent and no message is shown.
                            if(!sID.equals("")){
                                sendSchichtRecognized(sID, useIV);
                            }
                        }else if(openMode == 1){
                            // Same inversion as mode 0, but this path first goes through
                            // confirmOffeneSchicht, which asks the user before posting.
                            String useIV = "1";
                            if(!oApplied.equals("0")){
                                useIV = "0";
                            }
                            if(!sID.equals("")){
                                confirmOffeneSchicht(sID, useIV);
                            }
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Final step of the recognize flow, called by sendSchichtRecognized's callback for every code
     * except -1. The spinner is dismissed first. The try/catch covers the case where it is already
     * null. On code 0 the button is disabled and changed is set, so going back reports RESULT_OK.
     */
    public void handleSchichtRecognized(DefaultResponseObj cResult){
        try{
            progressDialog.dismiss();
            progressDialog = null;
        }catch (Exception ex0){
        }

        // Wir pruefen die Response
        switch(cResult.Code){
            // Default Code (OK)
            case 0:
                actionButton.setEnabled(false);
                changed = true;
                break;
            // Default Code (-1) -> Fehler beim Request
            case -1:
                // Code -1 reaches this switch only if the callback passes it on. The callback
                // already handles -1 itself, so this is a fallback with a fixed message.
                AppUtils.showAlert(
                        MultiSchichtenDetailActivity.this,
                        "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
            // SessionID ungueltig
            case 600:
                // Code 600 means the session ID was rejected. Session, connection mode and tab
                // index are reset before the dialog appears, so the logout starts from a cleared
                // state.
                ThisApplication mApp = ((ThisApplication)getApplication());

                SharedPreferences settings = getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // wir loeschen die SessionID
                SessionUtils.clearSessionId(this);

                // wir loeschen den ConnectionMode
                editor.remove("ConnectionMode");
                // commit writes synchronously, so the removed ConnectionMode is already stored
                // before logoutAndRestart runs.
                editor.commit();

                // wir loeschen die SessionID
                SessionUtils.clearSessionId(this);

                // Resetting the tab index to 0 makes the restarted main screen open on its first
                // tab.
                mApp.sessionData.lastTabIndex = 0;

                // Wir zeigen die Meldung an
                AppUtils.showConfirmDialog(
                        MultiSchichtenDetailActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        false,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // wir melden uns ab
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();

                                // wir schliessen das MSG
                                dialog.cancel();
                            }
                        }
                );

                return;
            default:
                AppUtils.showAlert(
                        MultiSchichtenDetailActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
        }
    }

    /**
     * Fetches the workplace address for one assignment row. It returns at once while another
     * request's spinner is showing. Customer ID, target date and assignment ID are read with empty
     * defaults. The response goes to handleAddressResponse unless its code is -1.
     */
    public void loadEinsatzAdress(JSONObject assignmentData) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(MultiSchichtenDetailActivity.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        final ThisApplication mApp = ((ThisApplication)getApplicationContext());

        String sCustomerID = AppUtils.optString(assignmentData, "customer_id", "");
        String sShiftDate = AppUtils.optString(assignmentData, "targetdate", "");
        String sAssignmentID = AppUtils.optString(assignmentData, "assignment_id", "");
        AppUtils.optString(assignmentData, "aKundenName", "");

        // The server expects the date as yyyyMMdd, so the row's dd.MM.yyyy text is parsed and
        // reformatted: day, month and year are reordered into eight digits with no separators.
        Date filterDate = AppUtils.parseDate(sShiftDate, "dd.MM.yyyy");
        String formattedDate = AppUtils.formatDate(filterDate, "yyyyMMdd");

        cGetEinsatzAdressRequest requestObject = new cGetEinsatzAdressRequest(this);
        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.targetdate = formattedDate;
        requestObject.KundenID = sCustomerID;
        requestObject.EinsatzID = sAssignmentID;

        // The request fields are encrypted into form parameters before posting. The callback
        // always dismisses the spinner before branching, because handleAddressResponse does not
        // dismiss it.
        SessionUtils.postForm(
                this,
                "/Api/WebClient/getEinsatzAdress?",
                SessionUtils.buildEncryptedParams(this, requestObject),
                new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj resultObject) {
                        try{
                            progressDialog.dismiss();
                            progressDialog = null;
                        }catch (Exception ex0){
                        }
                        if(resultObject.Code == -1){
                            AppUtils.showAlert(
                                    MultiSchichtenDetailActivity.this,
                                    resultObject.ErrorText,
                                    getString(R.string.err_001_s),
                                    getString(R.string.str_btn_ok),
                                    0,
                                    true
                            );
                        }else{
                            handleAddressResponse(resultObject);
                        }
                    }
                }
        );
    }

    /** Starts the navigation app; where none is installed, an alert says so. */
    private void startNavigation(Intent navigation) {
        try {
            startActivity(navigation);
        } catch (ActivityNotFoundException ex) {
            AppUtils.showAlert(
                    MultiSchichtenDetailActivity.this,
                    "Navigation konnte nicht gestartet werden.",
                    getString(R.string.err_001_s),
                    getString(R.string.str_btn_ok),
                    0,
                    true
            );
        }
    }

    /**
     * Handles the address response by how many entries "List" holds. With none, the server text is
     * shown. With one, navigation starts directly. With more, the user picks by position. Codes
     * -1, 600 and others are handled as in the other handlers.
     */
    private void handleAddressResponse(DefaultResponseObj cResult){
        switch(cResult.Code){
            // Default Code (OK)
            case 0:

                JSONArray addressList = null;
                try {
                    // A missing "List" key throws JSONException and is treated as an empty list,
                    // which leads to the alert with the server's text.
                    addressList = (JSONArray) cResult.Obj.get("List");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(addressList==null){
                    addressList = new JSONArray();
                }
                if(addressList.length() == 0){
                    AppUtils.showAlert(
                            MultiSchichtenDetailActivity.this,
                            cResult.ErrorText,
                            getString(R.string.err_001_s),
                            getString(R.string.str_btn_ok),
                            0,
                            true
                    );
                } else if(addressList.length() == 1){
                    JSONObject cAddress = null;
                    try {
                        cAddress = addressList.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(cAddress == null){
                        AppUtils.showAlert(
                                MultiSchichtenDetailActivity.this,
                                getString(R.string.str_assignment_no_address),
                                getString(R.string.err_001_s),
                                getString(R.string.str_btn_ok),
                                0,
                                true
                        );
                    }else{
                        // Navigation needs both street with house number and ZIP code. If either
                        // is empty, the user sees the no-address alert instead.
                        String sStreet = AppUtils.optString(cAddress, "Einsatzort_Strasse_Nr", "");
                        String sZIP = AppUtils.optString(cAddress, "Einsatzort_PLZ", "");
                        // Wir starten die Navigation über Google Maps
                        if (sStreet.equals("") || sZIP.equals("")) {
                            AppUtils.showAlert(
                                    MultiSchichtenDetailActivity.this,
                                    getString(R.string.str_assignment_no_address),
                                    getString(R.string.err_001_s),
                                    getString(R.string.str_btn_ok),
                                    0,
                                    true
                            );
                        } else {
                            Intent navigation = new Intent(Intent.ACTION_VIEW);
                            // Spaces become plus signs, and street and ZIP are joined by a plus.
                            // For example, street "A Str 1" and ZIP "99" give q=A+Str+1+99
                            // followed by &navigate=yes.
                            navigation.setData(Uri.parse("google.navigation:?q=" + sStreet.replace(" ", "+") + "+" + sZIP.replace(" ", "+") + "&navigate=yes"));
                            startNavigation(navigation);

                        }

                    }

                }else{
                    // Several addresses: a themed list dialog with an empty title lets the user
                    // choose one by its Position label.
                    ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.dialog_style_meinrs );
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                    builder.setTitle("");

                    final JSONArray listCopy = addressList;
                    // positions and positionIndices run in parallel. Entries with no Position are
                    // left out, so each index maps a dialog row back to its array slot. For
                    // example, if entry 0 has no position but 1 and 2 have one, the rows are [p1,
                    // p2, abort] and the indices are [1, 2].
                    ArrayList<CharSequence> positions = new ArrayList<CharSequence>();
                    final ArrayList<Integer> positionIndices = new ArrayList<Integer>();
                    for(int i = 0; i < addressList.length(); i++){
                        JSONObject cAddress = null;
                        try {
                            cAddress = addressList.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(cAddress != null){
                            String sPosition = AppUtils.optString(cAddress, "Position", "");
                            if(!sPosition.equals("")){
                                positions.add(sPosition);
                                positionIndices.add(i);
                            }
                        }
                    }

                    // The abort label is always the last row and has no index entry. If no entry
                    // has a Position, the dialog shows only this row.
                    positions.add(getString(R.string.str_abort));
                    final ArrayList<CharSequence> listPositions = positions;

                    builder.setItems(positions.toArray(new CharSequence[positions.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The last row is abort. Returning here only closes the list, because
                            // a setItems dialog dismisses itself on any tap.
                            if(which == (listPositions.size() -1)){
                                return;
                            }

                            JSONObject cAddress = null;
                            try {
                                // Translates the tapped row to the address array slot through
                                // positionIndices, for example row 1 to slot 2 in the case above.
                                cAddress = listCopy.getJSONObject(positionIndices.get(which));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(cAddress == null){
                                AppUtils.showAlert(
                                        MultiSchichtenDetailActivity.this,
                                        "Navigation konnte nicht gestartet werden.",
                                        getString(R.string.err_001_s),
                                        getString(R.string.str_btn_ok),
                                        0,
                                        true
                                );
                            }else{
                                String sStreet = AppUtils.optString(cAddress, "Einsatzort_Strasse_Nr", "");
                                String sZIP = AppUtils.optString(cAddress, "Einsatzort_PLZ", "");
                                // Wir starten die Navigation über Google Maps
                                if (sStreet.equals("") || sZIP.equals("")) {
                                    AppUtils.showAlert(
                                            MultiSchichtenDetailActivity.this,
                                            "Navigation konnte nicht gestartet werden.",
                                            getString(R.string.err_001_s),
                                            getString(R.string.str_btn_ok),
                                            0,
                                            true
                                    );
                                } else {
                                    Intent navigation = new Intent(Intent.ACTION_VIEW);
                                    navigation.setData(Uri.parse("google.navigation:?q=" + sStreet.replace(" ", "+") + "+" + sZIP.replace(" ", "+") + "&navigate=yes"));
                                    startNavigation(navigation);
                                }
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            // Default Code (-1) -> Fehler beim Request
            case -1:
                AppUtils.showAlert(
                        MultiSchichtenDetailActivity.this,
                        "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
            );
            break;
            // SessionID ungueltig
            case 600:
                // Same session-reset sequence as in handleSchichtRecognized. Nothing needs
                // dismissing here, because the caller's callback has already closed the spinner.
                ThisApplication mApp = ((ThisApplication)getApplicationContext());

                SharedPreferences settings = getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // wir loeschen die SessionID
                SessionUtils.clearSessionId(this);

                // wir loeschen den ConnectionMode
                editor.remove("ConnectionMode");
                editor.commit();

                // wir loeschen die SessionID
                SessionUtils.clearSessionId(this);

                mApp.sessionData.lastTabIndex = 0;

                // Wir zeigen die Meldung an
                AppUtils.showConfirmDialog(
                        MultiSchichtenDetailActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        false,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // wir melden uns ab
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();

                                // wir schliessen das MSG
                                dialog.cancel();
                            }
                        }
                );

                return;
            default:
                AppUtils.showAlert(
                        MultiSchichtenDetailActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
        }
    }

    /**
     * Final step of the open-shift flow, called by sendOffeneSchichtStatus's callback for every
     * code except -1. It mirrors handleSchichtRecognized, but on success it also shows a
     * confirmation message. Its only button just closes that message.
     */
    public void handleOffeneSchichtStatus(DefaultResponseObj cResult){
        try{
            progressDialog.dismiss();
            progressDialog = null;
        }catch (Exception ex0){
        }

        // Wir pruefen die Response
        switch(cResult.Code){
            // Default Code (OK)
            case 0:
                actionButton.setEnabled(false);
                changed = true;
                // The confirmation appears after the button is disabled and changed is set, so
                // dismissing it leaves the screen in its updated state.
                AppUtils.showConfirmDialog(
                        MultiSchichtenDetailActivity.this,
                        getString(R.string.str_rstpl_detail_decisionTrmsg),
                        "",
                        getString(R.string.str_btn_ok),
                        0,
                        true,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // wir schliessen das MSG
                                dialog.dismiss();
                            }
                        }
                );
                break;
            // Default Code (-1) -> Fehler beim Request
            case -1:
                AppUtils.showAlert(
                        MultiSchichtenDetailActivity.this,
                        "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
            // SessionID ungueltig
            case 600:
                // Code 600: the same session clearing and forced logout as in the other two
                // handlers.
                ThisApplication mApp = ((ThisApplication)getApplication());

                SharedPreferences settings = getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // wir loeschen die SessionID
                SessionUtils.clearSessionId(this);

                // wir loeschen den ConnectionMode
                editor.remove("ConnectionMode");
                editor.commit();

                // wir loeschen die SessionID
                SessionUtils.clearSessionId(this);

                mApp.sessionData.lastTabIndex = 0;

                // Wir zeigen die Meldung an
                AppUtils.showConfirmDialog(
                        MultiSchichtenDetailActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        false,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // wir melden uns ab
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();

                                // wir schliessen das MSG
                                dialog.cancel();
                            }
                        }
                );

                return;
            default:
                AppUtils.showAlert(
                        MultiSchichtenDetailActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
        }
    }

    /**
     * Asks the user before applying for an open shift. OK sends the status with the given id and
     * state. The cancel button only closes the dialog. Here the click listener's int parameter is
     * named id and shadows the outer id, which is not used inside that listener.
     */
    public void confirmOffeneSchicht(final String id, final String state){
        AppUtils.showDialog(
            MultiSchichtenDetailActivity.this,
            getString(R.string.str_rstpl_detail_decisionT),
            MultiSchichtenDetailActivity.this.getString(R.string.str_readonly_nochanges),
            MultiSchichtenDetailActivity.this.getString(R.string.str_btn_ok),
            "Abbruch",
            0,
            false,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendOffeneSchichtStatus(id, state);
                    dialog.cancel();
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }
        );
    }

    /**
     * Posts the open-shift decision. It stops with an alert when there is no session token, and
     * silently when the spinner is already showing. sValue must be an integer string, because
     * Integer.parseInt throws on anything else. The only caller passes "0" or "1".
     */
    public void sendOffeneSchichtStatus(String sID, String sValue){
        final ThisApplication mApp = ((ThisApplication)getApplication());
        // Wir pruefen ob schon eine SessionID vorhanden ist
        if(ThisApplication.sessionData.getToken().equalsIgnoreCase("")){
            AppUtils.showAlert(
                    MultiSchichtenDetailActivity.this,
                    MultiSchichtenDetailActivity.this.getString(R.string.err_000_session),
                    MultiSchichtenDetailActivity.this.getString(R.string.err_001_s),
                    MultiSchichtenDetailActivity.this.getString(R.string.str_btn_ok),
                    0,
                    true
            );
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(MultiSchichtenDetailActivity.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cWCsetOffeneSchichtStatusV2Request requestObject = new cWCsetOffeneSchichtStatusV2Request(this);
        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.sID = sID;
        // The state travels as an int, so "1" becomes 1 and "0" becomes 0.
        requestObject.iV = Integer.parseInt(sValue);

        SessionUtils.postForm(
                this,
                "/Api/WebClient/setOffeneSchichtStatusV2",
                SessionUtils.buildEncryptedParams(this, requestObject),
                new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj resultObject) {
                        // Wir pruefen ob ein ErrorCode geliefert wurde
                        if (resultObject.Code == -1) {
                            try {
                                progressDialog.dismiss();
                                progressDialog = null;
                            } catch (Exception ex0) {
                            }
                            AppUtils.showAlert(
                                    MultiSchichtenDetailActivity.this,
                                    resultObject.ErrorText,
                                    getString(R.string.err_001_s),
                                    getString(R.string.str_btn_ok),
                                    0,
                                    true
                            );
                        } else {
                            handleOffeneSchichtStatus(resultObject);
                        }
                    }
                }
        );
    }

    /**
     * Posts the recognized flag for one shift. It has the same token check, spinner guard and
     * integer parsing as sendOffeneSchichtStatus, but a different endpoint and request class. Its
     * response goes to handleSchichtRecognized.
     */
    public void sendSchichtRecognized(String sId, String sValue){
        final ThisApplication mApp = ((ThisApplication)getApplication());
        // Wir pruefen ob schon eine SessionID vorhanden ist
        if(ThisApplication.sessionData.getToken().equalsIgnoreCase("")){
            AppUtils.showAlert(
                    MultiSchichtenDetailActivity.this,
                    MultiSchichtenDetailActivity.this.getString(R.string.err_000_session),
                    MultiSchichtenDetailActivity.this.getString(R.string.err_001_s),
                    MultiSchichtenDetailActivity.this.getString(R.string.str_btn_ok),
                    0,
                    true
            );
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(MultiSchichtenDetailActivity.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        cWCsetSchichtRecognizedV2Request requestObject = new cWCsetSchichtRecognizedV2Request(this);
        requestObject.SessionID = ThisApplication.sessionData.getToken();
        requestObject.sId = sId;
        requestObject.iV = Integer.parseInt(sValue);

        SessionUtils.postForm(
                this,
                "/Api/WebClient/setSchichtRecognizedV2",
                SessionUtils.buildEncryptedParams(this, requestObject),
                new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj resultObject) {
                        // Wir pruefen ob ein ErrorCode geliefert wurde
                        if (resultObject.Code == -1) {
                            try {
                                progressDialog.dismiss();
                                progressDialog = null;
                            } catch (Exception ex0) {
                            }
                            AppUtils.showAlert(
                                    MultiSchichtenDetailActivity.this,
                                    resultObject.ErrorText,
                                    getString(R.string.err_001_s),
                                    getString(R.string.str_btn_ok),
                                    0,
                                    true
                            );
                        } else {
                            handleSchichtRecognized(resultObject);
                        }
                    }
                }
        );
    }
}
