/*
 * Lets the user edit availability for one day, meaning a status and a from/to time, and saves it
 * to the setVerfuegbarkeitV3 endpoint. onCreate reads the day, status and times from intent extras
 * and fills three inputs. Tapping an input opens a StringPicker for the status or a time
 * DatePicker. Their results come back through onSinglePickResult and onDatePickerResult, overwrite
 * status, startTime or endTime, and refresh the inputs via updateFields. The save button posts
 * those fields; on code 0 the activity returns RESULT_OK with the day as a dd.MM.yyyy "date" extra
 * and closes.
 */
package dortavel.randstad.com.dortavel.Schichtplanung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.callbacks.ReadyCallback;
import app.picker.InputType;
import app.util.AppUtils;
import app.util.SessionUtils;

import json.JsonSerializer;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cSetPlandayVerfuegbarkeitV3Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.DatePicker;
import dortavel.randstad.com.dortavel.view_components.DatePickerType;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.StringPicker;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

public class MeineVerfuegbarkeitEditActivity extends KupBaseAppCompatActivity implements DatePicker.DatePickCallback, StringPicker.StringPickCallback {
    /**
     * Non-null and showing while a save is in flight. submitAvailability ignores further taps
     * during that time, and the callback dismisses and clears it.
     */
    ProgressDialog progressDialog = null;

    TextView dateLabel;
    UIRSPTInput statusInput;
    UIRSPTInput startTimeInput;
    UIRSPTInput endTimeInput;
    UIRSPTButton saveButton;
    /**
     * Current edit state. startTime and endTime come from sVon/sBis or a time picker, status is 1
     * for available and 0 for unavailable, and initialDate is the day being edited.
     * submitAvailability and updateFields read these fields directly.
     */
    Date startTime;
    Date endTime;
    int status;
    Date initialDate;

    /**
     * Closes the soft keyboard using the decor view's window token; each input's click listener
     * calls it before a picker opens.
     */
    private void hideKeyboard() {
        View view = getWindow().getDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void submitAvailability() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) return;
        }
        progressDialog = new ProgressDialog(MeineVerfuegbarkeitEditActivity.this, com.google.android.material.R.style.Base_Animation_AppCompat_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication global = (ThisApplication) getApplicationContext();

        // Params
        cSetPlandayVerfuegbarkeitV3Request request = new cSetPlandayVerfuegbarkeitV3Request(MeineVerfuegbarkeitEditActivity.this);
        request.SessionID = ThisApplication.sessionData.getToken();
        // dt is the day as yyyyMMdd. von and bis are the results of AppUtils.combineDateAndTime
        // for initialDate with each chosen time, sent as yyyyMMddHHmm, which is twelve digits down
        // to the minute. iV carries status as it was last set by the intent or the picker.
        request.dt = AppUtils.formatDate(initialDate, "yyyyMMdd");
        request.von = AppUtils.formatDate(AppUtils.combineDateAndTime(initialDate, startTime), "yyyyMMddHHmm");
        request.bis = AppUtils.formatDate(AppUtils.combineDateAndTime(initialDate, endTime), "yyyyMMddHHmm");
        request.iV = status;

        // Build request parameters and call API
        SessionUtils.postForm(this, "/Api/WebClient/setVerfuegbarkeitV3?", SessionUtils.buildEncryptedParams(MeineVerfuegbarkeitEditActivity.this, request), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // Dismiss failures are swallowed so the response is still handled. Code -1 shows
                // ErrorText directly, and every other code goes to handleSaveResult.
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ex) { }

                if (response.Code == -1) {
                    AppUtils.showAlert(MeineVerfuegbarkeitEditActivity.this, response.ErrorText, getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                } else {
                    // Switch error codes
                    handleSaveResult(response);
                }
            }
        });
    }

    /**
     * Only code 0 counts as success. The caller then gets RESULT_OK with the edited day under
     * "date" in dd.MM.yyyy, the same format it passed as sInitialDate, and the activity finishes.
     * Any other code leaves the form open with the server's ErrorText shown, so the user can save
     * again.
     */
    private void handleSaveResult(DefaultResponseObj response) {
        switch (response.Code) {
            case 0: // success
                Intent returnIntent = new Intent();
                returnIntent.putExtra("date", AppUtils.formatDate(initialDate, "dd.MM.yyyy"));
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
                break;
            default: // general error
                AppUtils.showAlert(MeineVerfuegbarkeitEditActivity.this, response.ErrorText, getString(R.string.L_GLOBAL_TITLE), getString(R.string.L_GLOBAL_OK), 0, true);
                break;
        }
    }

    /**
     * Builds the two picker entries whose source strings "1" and "0" are the status codes read
     * back in onSinglePickResult. The entry matching the current status is pre-checked; a status
     * other than 0 or 1 leaves both unchecked.
     */
    private ArrayList buildStatusItems() {
        ArrayList items = new ArrayList();

        StringPickerItem item1 = new StringPickerItem();
        item1.setSource("1");
        if (this.status == 1) {
            item1.setChecked(true);
        } else {
            item1.setChecked(false);
        }
        item1.setText1(getString(R.string.L_AVAILABLE));
        items.add(item1);

        StringPickerItem item2 = new StringPickerItem();
        item2.setSource("0");
        if (this.status == 0) {
            item2.setChecked(true);
        } else {
            item2.setChecked(false);
        }
        item2.setText1(getString(R.string.L_UNAVAILABLE));
        items.add(item2);

        return items;
    }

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
            textView.setText(getString(R.string.L_AVAILABILITY_TITLE));

            //back button
            ImageView image = actionBar.getCustomView().findViewById(R.id.imgBack);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeineVerfuegbarkeitEditActivity.this.finish();
                }
            });
        }
    }

    /**
     * Writes the current state into the inputs. Status 1 shows the available label and any other
     * value shows the unavailable one; both times are shown as HH:mm. It must run after every
     * change to status, startTime or endTime, because in this activity the input text is set only
     * here.
     */
    private void updateFields() {
        if (this.status == 1) {
            this.statusInput.getEtField().setText(getString(R.string.L_AVAILABLE));
        } else {
            this.statusInput.getEtField().setText(getString(R.string.L_UNAVAILABLE));
        }

        this.startTimeInput.getEtField().setText(AppUtils.formatDate(this.startTime, "HH:mm"));
        this.endTimeInput.getEtField().setText(AppUtils.formatDate(this.endTime, "HH:mm"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_h2h_availabilityform);
        setupActionBar();

        this.dateLabel = (TextView) findViewById(R.id.lblDate);
        this.statusInput = (UIRSPTInput) findViewById(R.id.rsptinput_0);
        this.startTimeInput = (UIRSPTInput) findViewById(R.id.rsptinput_1);
        this.endTimeInput = (UIRSPTInput) findViewById(R.id.rsptinput_2);
        this.saveButton = (UIRSPTButton) findViewById(R.id.btnSave);

        // All three inputs are set up with InputType.SINGLECHOICE; their values change through the
        // picker listeners attached below.
        this.statusInput.initialize(MeineVerfuegbarkeitEditActivity.this, getString(R.string.L_STATUS), Boolean.FALSE, Boolean.FALSE, InputType.SINGLECHOICE);
        this.startTimeInput.initialize(MeineVerfuegbarkeitEditActivity.this, getString(R.string.L_FROM), Boolean.FALSE, Boolean.FALSE, InputType.SINGLECHOICE);
        this.endTimeInput.initialize(MeineVerfuegbarkeitEditActivity.this, getString(R.string.L_TO), Boolean.FALSE, Boolean.FALSE, InputType.SINGLECHOICE);

        // Get intent params
        Intent intent = getIntent();
        // If reading or parsing the extras throws, the activity ends with RESULT_CANCELED before
        // any listener is attached. sInitialDate is read as dd.MM.yyyy and sVon/sBis as
        // yyyyMMddHHmm, and a missing iStatus defaults to 0, the unavailable code.
        try {
            this.initialDate = AppUtils.parseDate(intent.getStringExtra("sInitialDate"), "dd.MM.yyyy");
            this.status = intent.getIntExtra("iStatus", 0);
            this.startTime = AppUtils.parseDate(intent.getStringExtra("sVon"), "yyyyMMddHHmm");
            this.endTime = AppUtils.parseDate(intent.getStringExtra("sBis"), "yyyyMMddHHmm");
        } catch (Exception ex) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // EEEE gives the full weekday name, so the label reads the weekday followed by
        // day.month.year.
        this.dateLabel.setText(AppUtils.formatDate(this.initialDate, "EEEE dd.MM.yyyy"));

        // Fill the fields with the initial values
        updateFields();

        this.statusInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The tag spStatus routes the selection back into onSinglePickResult. Single
                // choice is on and search is off.
                showStringPicker(buildStatusItems(), getString(R.string.L_ANZEIGE_EINSATZ_STATUS), "spStatus", true, false);
            }
        });

        this.startTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The current start time is passed as separate yyyyMMdd and HHmm strings, so the
                // picker starts from it. The tag dpVon marks the result as the start time; the end
                // input below uses dpBis the same way.
                showDatePicker(v, AppUtils.formatDate(MeineVerfuegbarkeitEditActivity.this.startTime, "yyyyMMdd"), AppUtils.formatDate(MeineVerfuegbarkeitEditActivity.this.startTime, "HHmm"), "dpVon", DatePickerType.TIME);
            }
        });

        this.endTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker(v, AppUtils.formatDate(MeineVerfuegbarkeitEditActivity.this.endTime, "yyyyMMdd"), AppUtils.formatDate(MeineVerfuegbarkeitEditActivity.this.endTime, "HHmm"), "dpBis", DatePickerType.TIME);
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAvailability();
            }
        });
    }

    @Override
    public void onDatePickerResult(String sTag, Calendar calendar) {
        // The tag decides which field the picked calendar's Date replaces. An unknown tag changes
        // nothing but still refreshes the inputs.
        if (sTag.equals("dpVon")) {
            this.startTime = calendar.getTime();
        }

        if (sTag.equals("dpBis")) {
            this.endTime = calendar.getTime();
        }

        updateFields();
    }

    @Override
    public void onSinglePickResult(String sTag, StringPickerItem oStringPickerItem) {
        if (sTag.equals("spStatus")) {
            // getSource holds the "1" or "0" set in buildStatusItems, so parseInt turns it back
            // into the status code.
            this.status = Integer.parseInt(oStringPickerItem.getSource().toString());
            updateFields();
        }
    }

    /**
     * Maps the enum to the "date", "time" or "datetime" string passed as sType, and adds the
     * clicked view's id and the start values. The picker is shown non-cancelable, so back presses
     * and outside taps do not dismiss it.
     */
    public void showDatePicker(View v, String sDate, String sTime, String sTag, DatePickerType oType) {
        // Resolve picker type
        if (sTag == null) sTag = "";
        String sType = "";
        switch (oType) {
            case DATE:
                sType = "date";
                break;
            case TIME:
                sType = "time";
                break;
            case DATE_TIME:
                sType = "datetime";
                break;
        }

        // Build arguments
        Bundle args = new Bundle();
        args.putInt("viewID", v.getId());
        args.putString("sDate", sDate);
        args.putString("sTime", sTime);
        args.putString("sType", sType);
        args.putString("sTag", sTag);

        // Create and show dialog
        DatePicker fragment = new DatePicker();
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_DatePickerDialog);
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "");
    }

    /**
     * The item list is serialized to JSON and passed as the oData argument. This activity is
     * registered as the callback object, which is how a pick reaches onSinglePickResult. Like the
     * date picker, this dialog is non-cancelable.
     */
    public void showStringPicker(ArrayList oData, String sHeader, String sTag, Boolean bSingleChoice, Boolean bSearchEnabled) {
        // Serialize data objects
        JsonSerializer oSerializerData = new JsonSerializer();
        String sData = oSerializerData.toJson(oData);

        // Build arguments
        Bundle args = new Bundle();
        args.putString("sTag", sTag);
        args.putBoolean("bSingleChoice", bSingleChoice);
        args.putBoolean("bSearchEnabled", bSearchEnabled);
        args.putString("oData", sData);
        args.putString("sHeader", sHeader);

        // Create and show dialog
        StringPicker fragment = new StringPicker();
        fragment.setArguments(args);
        fragment.setCallbackObject(this);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_DatePickerDialog);
        fragment.setCancelable(false);
        fragment.show(getSupportFragmentManager(), "");
    }
}
