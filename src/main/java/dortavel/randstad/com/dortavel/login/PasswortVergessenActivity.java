/*
 * Runs a password-reset flow over a ViewFlipper, using one next button that dispatches on the tag
 * of the displayed child. The user name goes to an info request. Its response supplies a hash, a
 * session id and a type: type 0 asks for a birth date, which is hashed into birthDateCode; type 1
 * shows a security code that the user must retype. Either path then sends a step-2 request with
 * the session id and a code. On success the flipper shows the server's message and the button is
 * relabeled. The shared progressDialog field blocks a second request while one is running.
 */
package dortavel.randstad.com.dortavel.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.callbacks.ReadyCallback;
import app.picker.InputType;
import app.util.AppUtils;
import app.util.SessionUtils;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.MultiStringPicker;
import dortavel.randstad.com.dortavel.view_components.MultiStringPickerItem;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonSerializer;

public class PasswortVergessenActivity extends AppCompatActivity implements MultiStringPicker.MultiStringPickCallback
{
    /**
     * A dialog that is non-null and showing means a request is in flight, and both request methods
     * return early in that case.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Comes from the info response and is sent back in step 2.
     */
    String sessionRequestId;
    /**
     * The server's "hsh" value: on type 1 it is shown to the user and also sent as the step-2
     * code.
     */
    String hash;
    /**
     * The SHA-256 hex of the picked birth date; it stays null until the picker returns a result.
     */
    String birthDateCode;
    ViewFlipper viewFlipper;
    UIRSPTButton nextButton;
    TextView birthDateView;
    private String userName = "";
    private Date birthDate = null;


    /**
     * Builds three picker columns (year, month, day) and opens them as a single-choice picker
     * tagged "geb"; the choice comes back through onMultiPickResult.
     */
    private void showBirthdayPicker(TextView datumView) {
        ArrayList<ArrayList<StringPickerItem>> pickItems = new ArrayList<ArrayList<StringPickerItem>>();

        for (int i = 0; i < 3; i++){
            ArrayList<StringPickerItem> pickerRow = new ArrayList<StringPickerItem>();
            switch (i) {
                case 0:
                    // Years run downward from 2009 to 1949, which gives 61 entries.
                    for (int j = 2009; j >= 1949; j--){
                        pickerRow.add(new StringPickerItem(j+"", "", false, j, ""));
                    }
                    pickItems.add(pickerRow);
                    break;
                case 1:
                    for (int j = 0; j < 12; j++){
                        // The fifth argument holds the 1-based month number as text (j=0 gives
                        // "1"); onMultiPickResult reads it back through getJSONsource.
                        pickerRow.add(new StringPickerItem(AppUtils.getGermanMonthName(j), "", false, j, (j+1)+""));
                    }
                    pickItems.add(pickerRow);
                    break;
                case 2:
                    for (int j=0; j < 31; j++){
                        // Day labels carry a trailing dot, such as "1.", which onMultiPickResult
                        // strips before parsing.
                        pickerRow.add(new StringPickerItem((j+1)+".", "", false, j, ""));
                    }
                    pickItems.add(pickerRow);
                    break;
                default:
                    break;
            }
        }
        // The titles must stay in the same order as the columns: year, month, day.
        ArrayList<String> cats = new ArrayList<String>();
        cats.add("Geburtsjahr");
        cats.add("Geburtsmonat");
        cats.add("Geburtstag");
        MultiStringPickerItem pickerItem = new MultiStringPickerItem(pickItems, cats);
        ThisApplication cApp = ((ThisApplication)getApplication());
        showMultiPicker(pickerItem, "geb", true);
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Setz den Action-Bar Farbwert auf RSPT Rot
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.rspt_actionbar_red)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_std);
            // Replaces the option flags set above, leaving only the custom-view option on.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            tv.setText("Passwort vergessen");
            final ImageView homeIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.home_icon);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The activity's resources resolve through the context returned by LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }
    /**
     * Shows a spinner the user cannot cancel, then sends the user name as a query parameter. On
     * code -1 the callback closes the spinner and shows the server's error text; every other code
     * goes to handleInfoResponse.
     */
    public void requestPasswordInfo(String userName)
    {
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        ThisApplication cApp = ((ThisApplication)getApplication());
        SessionUtils.getRequest(this, "/Api/WebClient/V1/getPasswortVergessenInfo", "?UserName=" + userName, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj responseObj) {
                if (responseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    AppUtils.showAlert(PasswortVergessenActivity.this, responseObj.ErrorText, PasswortVergessenActivity.this.getString(R.string.oops), PasswortVergessenActivity.this.getString(R.string.tryagain), 0, true);
                }
                else
                    handleInfoResponse(responseObj);
            }
        });
    }
    /**
     * Closes the spinner, then acts on the response code. Code 0 reads the hash, session id and
     * type and switches the flipper. A type other than 0 or 1 leaves the current view in place.
     * Code -2 uses the "wrong" title, and any other code shows the server's error text.
     */
    public void handleInfoResponse(DefaultResponseObj responseObj)
    {
        try {
            // The dialog may already be null; the catch absorbs the resulting exception.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {
        }
        switch (responseObj.Code)
        {
            case 0:
                JSONObject data = responseObj.Obj;
                try
                {
                    // The keys are read in order. If a later key is missing, the fields assigned
                    // before it keep their new values and the view does not change.
                    hash = data.getString("hsh");
                    sessionRequestId = data.getString("SessionRequestID");
                    int pwsType = data.getInt("typ");
                    if (pwsType == 1)
                    {
                        // Child 2 is the one whose R.id.vhsh view shows the code the user must
                        // retype.
                        viewFlipper.setDisplayedChild(2);
                        TextView hashView = (TextView) viewFlipper.getCurrentView().findViewById(R.id.vhsh);
                        hashView.setText(hash);
                    }
                    else if (pwsType == 0)
                    {
                        viewFlipper.setDisplayedChild(1);
                        final TextView datumView = (TextView)viewFlipper.getCurrentView().findViewById(R.id.vgtg);
                        // Kept so that onMultiPickResult can write the formatted date into this
                        // view.
                        birthDateView = datumView;
                        datumView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBirthdayPicker(datumView);
                            }
                        });
                    }
                }
                catch (JSONException jex) {}
                break;
            case -1:
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.oops), getString(R.string.tryagain), 0, true);
                break;
            case -2:
                AppUtils.showAlert(this, responseObj.ErrorText, getString(R.string.wrong), getString(R.string.tryagain), 0, true);
                break;
            default:
                AppUtils.showAlert(this, responseObj.ErrorText, getString(R.string.oops), getString(R.string.tryagain), 0, true);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait. The flipper stays hidden while its first child is
        // selected and the user-name input is set up.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.vgw);
        setupActionBar();
        viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);
        viewFlipper.setVisibility(View.INVISIBLE);
        viewFlipper.setDisplayedChild(0);
        final UIRSPTInput userNameInput = (UIRSPTInput)viewFlipper.getCurrentView().findViewById(R.id.vbnm);
        userNameInput.initialize(this, "Benutzername", false, false, InputType.SINGLELINE);
        viewFlipper.setVisibility(View.VISIBLE);
        nextButton = (UIRSPTButton)findViewById(R.id.colorBtnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cView = viewFlipper.getDisplayedChild();
                // Every flipper child needs a tag, because toString on a null tag throws.
                String tag = viewFlipper.getChildAt(cView).getTag().toString();
                if (tag.equals("benutzername"))
                {
                    userName = userNameInput.getEtField().getText().toString();
                    requestPasswordInfo(userName);
                }
                else if (tag.equals("geburtstag"))
                {
                    // Sends whatever birthDateCode holds, so the date should be picked first.
                    requestPasswordStep2(sessionRequestId, birthDateCode);
                }
                else if (tag.equals("hash"))
                {
                    TextView hashView = (TextView) viewFlipper.getCurrentView().findViewById(R.id.vhsh);
                    UIRSPTInput viewInput = (UIRSPTInput) viewFlipper.getCurrentView().findViewById(R.id.scd);
                    viewInput.initialize(PasswortVergessenActivity.this, "Sicherheitscode", false, false, InputType.SINGLELINE);
                    String hView = hashView.getText().toString();
                    String vi = viewInput.getEtField().getText().toString();
                    // Both values are trimmed so that surrounding spaces do not cause a mismatch;
                    // the comparison stays case-sensitive.
                    hView = hView.trim();
                    vi = vi.trim();
                    if (hView.equals(vi))
                    {
                        // On a match, the server's own hash is sent as the code.
                        requestPasswordStep2(sessionRequestId, hash);
                    }
                    else
                    {
                        AppUtils.showAlert(PasswortVergessenActivity.this, "Sicherheitscodes stimmen nicht überein.", PasswortVergessenActivity.this.getString(R.string.oops), PasswortVergessenActivity.this.getString(R.string.tryagain), 0, true);
                    }
                }
                else if (tag.equals("fertig"))
                {
                    PasswortVergessenActivity.this.finish();
                }
            }
        });
    }

    /**
     * A null result is ignored. Entries 0, 1 and 2 are year, month and day, in the same order the
     * columns were built.
     */
    @Override
    public void onMultiPickResult(String tag, ArrayList multiPickResult)
    {
        if (multiPickResult != null)
        {
            String day = ((StringPickerItem) multiPickResult.get(2)).getText1().replace(".", "");
            // The month is the 1-based number from the item's JSON source, not its German name.
            String month = ((StringPickerItem) multiPickResult.get(1)).getJSONsource().replace(".", "");
            String year = ((StringPickerItem) multiPickResult.get(0)).getText1();
            Locale loc = java.util.Locale.GERMAN;
            Calendar c = Calendar.getInstance(loc);
            c.set(Integer.valueOf(year).intValue(), Integer.valueOf(month).intValue(), Integer.valueOf(day).intValue());
            birthDate = c.getTime();
            // The displayed text is two-digit day, dot, two-digit month, dot, year, so day 7 and
            // month 3 become "07" and "03".
            String datum = String.format(loc, "%02d", Integer.valueOf(day)) + "." + String.format(loc, "%02d", Integer.valueOf(month)) + "." + year;
            // The input to the hash is year, "!", two-digit month, "&", two-digit day, "c", for
            // example YYYY!03&07c.
            String Hash = year + "!" + String.format(loc, "%02d", Integer.valueOf(month)) + "&" + String.format(loc, "%02d", Integer.valueOf(day)) + "c";
            birthDateCode = AppUtils.sha256Hex(Hash);
            birthDateView.setText(datum);
        }
    }
    /**
     * Closes the spinner. On code 0 it shows child 3 with the server's ErrorText as the message
     * and relabels the button "Fertigstellen". Other codes raise the same alerts as
     * handleInfoResponse.
     */
    public void handleStep2Response(DefaultResponseObj responseObj)
    {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception ex){}
        ThisApplication cApp = ((ThisApplication)getApplication());
        switch (responseObj.Code)
        {
            case 0:
                viewFlipper.setDisplayedChild(3);
                TextView hashView = (TextView) viewFlipper.getCurrentView().findViewById(R.id.txnfo);
                hashView.setText(responseObj.ErrorText);
                nextButton.setText("Fertigstellen");
                break;
            case -1:
                AppUtils.showAlert(this, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.oops), getString(R.string.tryagain), 0, true);
                break;
            case -2:
                AppUtils.showAlert(this, responseObj.ErrorText, getString(R.string.wrong), getString(R.string.tryagain), 0, true);
                break;
            default:
                AppUtils.showAlert(this, responseObj.ErrorText, getString(R.string.oops), getString(R.string.tryagain), 0, true);
                break;
        }
    }
    /**
     * Uses the same in-flight guard and spinner as requestPasswordInfo, and sends the session id
     * and code as query parameters. Code -1 shows the server's error text; any other code goes to
     * handleStep2Response.
     */
    public void requestPasswordStep2(String sessionRequestId, String hcode)
    {
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        ThisApplication cApp = ((ThisApplication)getApplication());
        SessionUtils.getRequest(this, "/Api/WebClient/V1/PasswortVergessenStep2", "?SessionID=" + sessionRequestId + "&hsh=" + hcode, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj responseObj) {
                if (responseObj.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    AppUtils.showAlert(PasswortVergessenActivity.this, responseObj.ErrorText, PasswortVergessenActivity.this.getString(R.string.oops), PasswortVergessenActivity.this.getString(R.string.tryagain), 0, true);
                }
                else
                    handleStep2Response(responseObj);
            }
        });
    }
    /**
     * Serializes the picker item to JSON and passes it, together with the tag and the
     * single-choice flag, in the dialog's arguments. The dialog cannot be cancelled and reports
     * back to this activity through onMultiPickResult.
     */
    public void showMultiPicker(MultiStringPickerItem multiStringPickerItem, String tag, Boolean single)
    {
        JsonSerializer ser = new JsonSerializer();
        String oData = ser.toJson(multiStringPickerItem);
        Bundle bundle = new Bundle();
        bundle.putString("sTag", tag);
        bundle.putBoolean("bSingleChoice", single.booleanValue());
        bundle.putString("oData", oData);
        MultiStringPicker dialog = new MultiStringPicker();
        dialog.setArguments(bundle);
        dialog.setCallbackObject(this);
        dialog.setStyle(0, R.style.Theme_Storepicker);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");
    }
}
