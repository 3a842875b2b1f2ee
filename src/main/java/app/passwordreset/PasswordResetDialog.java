/*
 * Walks a user through a password reset inside a non-cancelable dialog fragment built on a
 * ViewFlipper, where the tag of the displayed page decides what the shared continue button does.
 * The username request returns a session id, a hash and a type; the type opens either a birthday
 * page, whose picked date is hashed, or a page where the shown hash must be typed back. Either
 * value is sent with the step-2 request. Step 2 opens either a code-entry page with an attempt
 * counter or a finishing page. A matching code reveals the password fields, whose strength meter
 * follows the server's check level, and submit sends the new password with that code and the
 * username.
 */
package app.passwordreset;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callbacks.ReadyCallback;
import json.JsonSerializer;
import app.picker.InputType;
import app.util.AppUtils;
import app.util.SessionUtils;
import app.util.StyledText;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cPasswortSetzenV4Request;
import dortavel.randstad.com.dortavel.classes.cPasswortVergessenInfoRequest;
import dortavel.randstad.com.dortavel.classes.cPasswortVergessenStep2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.MultiStringPicker;
import dortavel.randstad.com.dortavel.view_components.MultiStringPickerItem;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that is also the result target of the MultiStringPicker it opens, so the picked
 * birthday comes back through onMultiPickResult.
 */
public class PasswordResetDialog extends KupDialogFragment implements MultiStringPicker.MultiStringPickCallback
{
    private ViewFlipper flipper;
    private TextView termsText;
    private TextView birthdayText;
    private TextView strengthLabel;
    private TextView messageText;
    private TextView hashText;
    private ImageView helpImage;
    private ProgressBar strengthBar;
    private UIRSPTInput usernameInput;
    private UIRSPTInput hashInput;
    private UIRSPTInput passwordInput;
    private UIRSPTInput passwordConfirmInput;
    private UIRSPTInput emailCodeInput;
    private UIRSPTButton primaryButton;
    private UIRSPTButton cancelButton;
    private UIRSPTButton hintButton;
    private UIRSPTButton helpButton;
    private UIRSPTButton submitButton;
    private RelativeLayout successLayout;
    private ImageButton closeButton;

    /**
     * Captured from the username page and reused as the user in both the step-2 request and the
     * password submit, so it must be set before either runs.
     */
    private String userName = "";
    /**
     * Session id from the info response, sent back with the step-2 request.
     */
    private String sessionId;
    /**
     * Hash returned by the info response; on the hash page the user must type it back before it is
     * sent to step 2.
     */
    private String hash;
    private Date birthDate = null;
    /**
     * Stays null until a birthday is picked; while null, the continue button on the birthday page
     * does nothing.
     */
    private String birthdayHash;
    /**
     * Code from the step-2 response, compared on the code page and later sent as keyfield with the
     * new password. An empty value stops the code page from accepting input.
     */
    private String verificationCode;
    /**
     * Taken from the step-2 response with 0 as the default; 0 selects the length-only strength
     * meter and any other value selects the full one.
     */
    private int checkLevel;
    /**
     * Number of wrong codes entered; reset to 0 each time step 2 opens the code page.
     */
    private int attempts = 0;


    /**
     * Notified through getCallback() when the reset finishes; in this class it is only called with
     * true, after the success dialog is confirmed.
     */
    public interface ResetCallback{
        public void onFinished(boolean success);
    }

    /**
     * Hides the soft keyboard only when the activity has a focused view, because the window token
     * is taken from that view.
     */
    private void hideKeyboard(){
        View view = ((Activity)mContext).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)((Activity)mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Shared handler for the continue button. It reads the tag of the displayed flipper child, so
     * the action changes with the page and not with the button.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Throws if the displayed child has no tag, so every flipper page that can be active
            // when the button is pressed needs one.
            String cmd = flipper.getChildAt(flipper.getDisplayedChild()).getTag().toString();
            hideKeyboard();

            if(cmd.equals("benutzername")){
                userName = usernameInput.getEtField().getText().toString();
                requestPasswordInfo(userName);
            }
            else if(cmd.equals("geburtstag")){
                // Guard that keeps the step-2 request from being sent before a date has been
                // picked.
                if(birthdayHash == null)
                    return;
                requestStep2Verification(sessionId,birthdayHash);
            }
            else if(cmd.equals("hash")){
                UIRSPTInput input = (UIRSPTInput)flipper.getCurrentView().findViewById(R.id.hash_input);
                // The typed value is trimmed and compared case-insensitively. For example, " ab12
                // " matches a hash of "AB12", and the server's own hash, not the typed text, is
                // sent to step 2.
                String now = input.getEtField().getText().toString().trim();

                if(hash.equalsIgnoreCase(now))
                    requestStep2Verification(sessionId, hash);
                else
                    AppUtils.showAlert(mContext, getString(R.string.error_code_not_correct), getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
            }
            else if(cmd.equals("fertig")){
                dismiss();
            }
            else if(cmd.equals("codevonmail")){
                // After the last allowed attempt the code is cleared to empty, so any further
                // press ends here.
                if(verificationCode.isEmpty())
                    return;
                String now = emailCodeInput.getEtField().getText().toString().trim();
                if (now.isEmpty()) {
                    AppUtils.showAlert(mContext, getString(R.string.error_code_invalid), "", getString(R.string.alert_confirm), 0, true);
                    return;
                }
                // On a wrong code, attempts before the switch picks the message: 0, 1 and 2 each
                // clear the field and show a stronger warning, and the fourth wrong code (attempts
                // 3) reaches default. Either way the counter is incremented afterwards.
                if (!now.equalsIgnoreCase(verificationCode)) {
                    switch (attempts) {
                        case 0:
                            AppUtils.showAlert(mContext, getString(R.string.error_code_not_correct), "", getString(R.string.alert_confirm), 0, true);
                            emailCodeInput.getEtField().setText("");
                            break;
                        case 1:
                            AppUtils.showAlert(mContext, getString(R.string.error_code_repeat), "", getString(R.string.alert_confirm), 0, true);
                            emailCodeInput.getEtField().setText("");
                            break;
                        case 2:
                            AppUtils.showAlert(mContext, getString(R.string.error_code_repeat_last), "", getString(R.string.alert_confirm), 0, true);
                            emailCodeInput.getEtField().setText("");
                            break;
                        default:
                            // Clearing the code and rebinding the primary button to dismiss turns
                            // this page into a dead end, so the user can only close the dialog.
                            verificationCode = "";
                            TextView heading = (TextView)flipper.getCurrentView().findViewById(R.id.page_title);
                            primaryButton.setText(getString(R.string.title_again));
                            primaryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                            AppUtils.showAlert(mContext, getString(R.string.error_code_retry), "", getString(R.string.alert_confirm), 0, true);
                            break;
                    }
                    attempts++;
                }
                else{
                    // A matching code hides the flipper and the continue button and shows the
                    // success layout, which holds the password step.
                    flipper.setVisibility(View.GONE);
                    primaryButton.setVisibility(View.GONE);
                    messageText.setText("");
                    successLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Wires the password step: two inputs, a strength meter recomputed on every edit of the first
     * input, and cancel and submit buttons. The view is the root inflated in onCreateView.
     */
    private void setupPasswordView(View view) {
        messageText = (TextView)view.findViewById(R.id.page_message);
        strengthLabel = (TextView)view.findViewById(R.id.strength_label);
        passwordInput = (UIRSPTInput)view.findViewById(R.id.password_input);
        passwordInput.initialize(mContext, getString(R.string.password_label), true, false, InputType.SINGLELINE);
        passwordConfirmInput = (UIRSPTInput)view.findViewById(R.id.confirm_input);
        passwordConfirmInput.initialize(mContext, getString(R.string.password_label_repeat), true, false, InputType.SINGLELINE);
        strengthBar = (ProgressBar)view.findViewById(R.id.strength_bar);
        // Range 0 to 3 matches the four meter states: empty, bad, ok and good.
        strengthBar.setMax(3);
        strengthBar.setProgress(0);
        strengthLabel.setText("");
        passwordInput.getEtField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // checkLevel is read on each keystroke, so the value from the step-2 response
                // applies to anything typed after that response has arrived.
                if (checkLevel == 0)
                    updateSimplePasswordStrength();
                else
                    updatePasswordStrength();
            }
        });
        cancelButton = (UIRSPTButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton = (UIRSPTButton) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass1 = passwordInput.getEtField().getText().toString();
                String pass2 = passwordConfirmInput.getEtField().getText().toString();
                // Checks run in order: the two entries must match first, then the password must
                // pass AppUtils.isLatin1, and only then is it submitted.
                if (!pass1.equals(pass2)) {
                    AppUtils.showAlert(mContext, getString(R.string.error_password_repeat), getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                    return;
                }

                if(!AppUtils.isLatin1(pass1)){
                    AppUtils.showAlert(mContext, getString(R.string.error_password_special), getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                    return;
                }

                submitNewPassword(pass1);
            }
        });
    }


    /**
     * Builds three picker columns in year, month, day order; applyBirthday reads the result by
     * these same indexes.
     */
    private void showBirthdayPicker(TextView txt){
        ArrayList<ArrayList<StringPickerItem>> items = new ArrayList<ArrayList<StringPickerItem>>();
        for(int i=0;i < 3;i++){
            switch(i){
                case 0:
                    ArrayList<StringPickerItem> years = new ArrayList<>();
                    // Years descend from 2009 to 1935, which is 75 entries.
                    for(int year = 2009;year >= 1935;year--)
                        years.add(new StringPickerItem(year + "", "", false, year, ""));
                    items.add(years);
                    break;
                case 1:
                    ArrayList<StringPickerItem> months = new ArrayList<>();
                    for(int month = 0;month < 12;month++) {
                        String name = AppUtils.getLocalizedMonthName(month, mContext);
                        // Each month label is localized, while its JSON source holds the 1-based
                        // month number, for example "3" for the item with value 2.
                        months.add(new StringPickerItem(name, "", false, month,"" + (month+1)));
                    }
                    items.add(months);
                    break;
                case 2:
                    ArrayList<StringPickerItem> days = new ArrayList<>();
                    for(int day = 0;day < 31;day++)
                        days.add(new StringPickerItem( (day + 1) + ".", "", false, day,""));
                    items.add(days);
                    break;
            }
        }
        ArrayList<String> bars = new ArrayList<>();
        bars.add(getString(R.string.year));
        bars.add(getString(R.string.month));
        bars.add(getString(R.string.day));

        // Tag "geb" is passed along with the data, but onMultiPickResult does not check the tag.
        showPicker(new MultiStringPickerItem(items,bars), "geb", true);
    }


    /**
     * Opens the help dialog with this fragment as its target. It cannot be cancelled, so the user
     * must close it from within.
     */
    private void showHelpDialog(){
        HelpDialogFragment dialog = new HelpDialogFragment();
        dialog.setTargetFragment(this, 0);
        dialog.setStyle(0, R.style.AppTheme);
        dialog.setCancelable(false);
        FragmentActivity activity = (FragmentActivity) mContext;
        FragmentManager fm = activity.getSupportFragmentManager();
        dialog.show(fm, "");
    }


    /**
     * Turns the picked items into a date, a display string and the hash sent to step 2. For
     * example, year "1980", month source "3" and day "15." give "15.03.1980" on screen and
     * "1980!03&15c" as the hash input.
     */
    private void applyBirthday(String sTag, ArrayList oData){
        String day = ((StringPickerItem)oData.get(2)).getText1().replace(".","");
        String month = ((StringPickerItem)oData.get(1)).getJSONsource().replace(".","");
        String year = ((StringPickerItem)oData.get(0)).getText1();
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        c.set(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
        birthDate = c.getTime();
        // Day and month are zero-padded to two digits, so the hash input always has the same width
        // for any date.
        day = String.format(Locale.GERMAN, "%02d", Integer.valueOf(day));
        month = String.format(Locale.GERMAN, "%02d", Integer.valueOf(month));
        // the birthday is sent to the server only as a hash of this fixed format
        String hashInput = year + "!" + month + "&" + day + "c";
        String birthday =  day + "." + month + "." + year;
        birthdayHash = AppUtils.sha256Hex(hashInput);
        birthdayText.setText(birthday);
    }


    /**
     * Runs when the success dialog is confirmed. It reports success to the callback, if one is
     * set, and then closes this dialog.
     */
    DialogInterface.OnClickListener closeAfterSuccessListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            ResetCallback callback = (ResetCallback)getCallback();
            if(callback != null)
                callback.onFinished(true);
            dismiss();
        }
    };


    /**
     * Scores up to 3 points: one for length 8 or more, one for having both lowercase and uppercase
     * ASCII letters, and one for having both a digit and a non-word character. For example,
     * "abcDEF12" scores 2 and shows ok, while "abcDEF1!" scores 3 and shows good.
     */
    private void updatePasswordStrength(){
        String password = passwordInput.getEtField().getText().toString();
        long strength = 0;
        if(password.length() >= 8)
            strength++;

        Pattern lowercase = Pattern.compile("[a-z]");
        Pattern uppercase = Pattern.compile("[A-Z]");
        Matcher lowerMatcher = lowercase.matcher(password);
        Matcher uppercaseMatcher = uppercase.matcher(password);
        if ((lowerMatcher.find()) && (uppercaseMatcher.find()))
            strength++;

        Pattern digit = Pattern.compile("[0-9]");
        // \W matches any character that is not a letter, digit or underscore, so "_" does not
        // count as a symbol here.
        Pattern symbol = Pattern.compile("\\W");
        Matcher digitMatcher = digit.matcher(password);
        Matcher symbolMatcher = symbol.matcher(password);
        if ((digitMatcher.find()) && (symbolMatcher.find()))
            strength++;
        // An empty field resets the bar and clears the label, whatever the score.
        if(password.length() == 0) {
            strengthBar.setProgress(0);
            strengthLabel.setText("");
        }
        else if(strength == 0){
            strengthBar.setProgress(1);
            strengthBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progressbar_red, null));
            strengthLabel.setText(getString(R.string.password_bad));
        }
        else if((strength > 0) & (strength <= 2)){
            strengthBar.setProgress(2);
            strengthBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progressbar_yellow, null));
            strengthLabel.setText(getString(R.string.password_ok));
        }
        else{
            strengthBar.setProgress(3);
            strengthBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progressbar_green, null));
            strengthLabel.setText(getString(R.string.password_good));
        }
    }

    /**
     * Length-only meter used when checkLevel is 0: 1 to 5 characters show bad, and 6 or more jump
     * straight to good with no ok state.
     */
    private void updateSimplePasswordStrength(){
        String password = passwordInput.getEtField().getText().toString();
        long strength = 0;
        if(password.length() >= 6)
            strength++;

        if(password.length() == 0) {
            strengthBar.setProgress(0);
            strengthLabel.setText("");
        }
        else if(strength == 0){
            strengthBar.setProgress(1);
            strengthBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progressbar_red, null));
            strengthLabel.setText(getString(R.string.password_bad));
        }
        else{
            strengthBar.setProgress(3);
            strengthBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progressbar_green, null));
            strengthLabel.setText(getString(R.string.password_good));
        }
    }


    /**
     * Passes the picker items as a JSON string in the fragment arguments, under the keys sTag,
     * bSingleChoice and oData. The picker reports back to this fragment through setCallbackObject.
     */
    public void showPicker(MultiStringPickerItem items, String sTag, Boolean bSingleChoice){
        JsonSerializer serializer = new JsonSerializer();
        String data = serializer.toJson(items);
        Bundle args = new Bundle();
        args.putString("sTag", sTag);
        args.putBoolean("bSingleChoice", bSingleChoice);
        args.putString("oData",data);
        MultiStringPicker dialog = new MultiStringPicker();
        dialog.setArguments(args);
        dialog.setCallbackObject(this);
        dialog.setStyle(0, R.style.AppTheme);
        dialog.setCancelable(false);
        FragmentActivity activity = (FragmentActivity) mContext;
        FragmentManager fm = activity.getSupportFragmentManager();
        dialog.show(fm, "");
    }

    @Override
    public void onMultiPickResult(String sTag, ArrayList oData) {
        if(oData == null)
            return;
        applyBirthday(sTag, oData);
    }


    /**
     * Inflates the layout, sets up the three inputs and the buttons, starts on the first flipper
     * child and wires the password step last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Makes the dialog non-cancelable, so it closes only through the explicit dismiss paths.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
        flipper = (ViewFlipper)view.findViewById(R.id.content_flipper);
        usernameInput = (UIRSPTInput)view.findViewById(R.id.username_input);
        usernameInput.initialize(mContext, getString(R.string.login_username_hint), false, false, InputType.SINGLELINE);

        hashText = (TextView)view.findViewById(R.id.hash_description);
        hashInput = (UIRSPTInput)view.findViewById(R.id.hash_input);
        hashInput.initialize(mContext, getString(R.string.hintcode_hint), false, false, InputType.SINGLELINE);

        emailCodeInput = (UIRSPTInput)view.findViewById(R.id.emailcode_input);
        emailCodeInput.initialize(mContext, getString(R.string.otp_hint), false, false, InputType.SINGLELINE);

        successLayout = (RelativeLayout)view.findViewById(R.id.success_layout);
        successLayout.setVisibility(View.GONE);
        flipper.setVisibility(View.VISIBLE);

        // Looks the flipper up again and forces child 0, so the username page is always the one
        // shown first.
        flipper = (ViewFlipper)view.findViewById(R.id.content_flipper);
        flipper.setVisibility(View.INVISIBLE);
        flipper.setDisplayedChild(0);
        flipper.setVisibility(View.VISIBLE);
        hintButton = (UIRSPTButton)view.findViewById(R.id.btn_hint);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlert(mContext, getString(R.string.hint_message), "", getString(R.string.alert_confirm), 0, true);
            }
        });

        helpButton = (UIRSPTButton)view.findViewById(R.id.btn_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlert(mContext, getString(R.string.hint_message2), "", getString(R.string.alert_confirm), 0, true);
            }
        });
        primaryButton = (UIRSPTButton)view.findViewById(R.id.btn_continue);
        primaryButton.setOnClickListener(buttonClickListener);
        closeButton = (ImageButton)view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        termsText = (TextView)view.findViewById(R.id.terms_agree);
        StyledText text = new StyledText(mContext,termsText.getText().toString());
        // Appends a tappable, colored span to the terms text that opens the help dialog. The
        // LinkMovementMethod set below is what lets the span receive taps.
        text.append(StyledText.span(mContext.getString(R.string.terms_again), -2).setColor(mContext.getResources().getColor(R.color.orange)).setAction(new StyledText.InfoMessageAction() {
            @Override
            public void onAction() {
                showHelpDialog();
            }
        }));
        termsText.setText(text.build(), TextView.BufferType.SPANNABLE);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        helpImage = (ImageView)view.findViewById(R.id.agree_help);
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        setupPasswordView(view);
        return view;
    }


    /**
     * First step: shows progress and posts the username as encrypted form parameters. The reply
     * goes to the callback below.
     */
    public void requestPasswordInfo(String user){
        showProgressDialog();
        ThisApplication app = (ThisApplication)mContext.getApplicationContext();
        cPasswortVergessenInfoRequest request = new cPasswortVergessenInfoRequest(mContext);
        request.UserName = user;

        String params = SessionUtils.buildEncryptedParams(mContext, request);
        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // A -1 code is handled here and never reaches handleInfoResponse from this
                // callback. The isAdded check stops getString from running on a fragment that is
                // no longer attached.
                if(response.Code == -1)
                {
                    dismissProgressDialog();
                    if(!isAdded())
                        return;
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                }
                else
                    handleInfoResponse(response);
            }
        };
        SessionUtils.postForm(mContext, "/Api/WebClient/getPasswortVergessenInfoV2?", params, callback);
    }


    /**
     * Handles the info reply. Code 0 stores the hash and session id and opens a verification page
     * chosen by typ. Error codes show an alert and clear the username field so the user can start
     * over.
     */
    public void handleInfoResponse(DefaultResponseObj response){
        dismissProgressDialog();
        switch (response.Code) {
            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                usernameInput.getEtField().setText("");
                break;
            case -2:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_info), getString(R.string.alert_confirm), 0, true);
                usernameInput.getEtField().setText("");
                break;
            case 0:
                JSONObject data = response.Obj;
                try {
                    // If any key is missing, the JSONException is swallowed: values read before
                    // the failure stay set and the displayed page does not change.
                    hash = data.getString("hsh");
                    sessionId = data.getString("SessionRequestID");
                    int type = data.getInt("typ");

                    // Hashcode Eingabe
                    if(type == 1) {
                        // Type 1 shows the hash page, displays the server's hash for the user to
                        // copy, and re-initializes the input with a different hint.
                        flipper.setDisplayedChild(2);
                        hashText.setText(hash);
                        hashInput.initialize(mContext, getString(R.string.hashcode_hint), false, false, InputType.SINGLELINE);

                    }
                    //Geburtstag Auswahl
                    else if(type == 0){
                        flipper.setDisplayedChild(1);
                        // The birthday text is looked up on the page that is now displayed, so
                        // this must happen after setDisplayedChild(1).
                        birthdayText = (TextView)flipper.getCurrentView().findViewById(R.id.birthday_text);
                        birthdayText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showBirthdayPicker(birthdayText);
                            }
                        });
                    }

                } catch (JSONException e) {
                }
                break;
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                usernameInput.getEtField().setText("");
                break;
        }
    }


    /**
     * Handles the password-set reply. Only code 0 uses closeAfterSuccessListener, so only there
     * does confirming the message close the dialog and report success. Other codes show an alert
     * and leave the password fields for another try.
     */
    public void handleResetResponse(DefaultResponseObj response){
        dismissProgressDialog();
        ThisApplication app = (ThisApplication)mContext.getApplicationContext();
        switch (response.Code) {
            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                break;
            case 0:
                // The server's ErrorText is used as the success message body.
                AppUtils.showDialog(mContext, response.ErrorText,  getString(R.string.status_message), getString(R.string.alert_confirm), "", 0, false, closeAfterSuccessListener, null);
                break;
            case -2:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_info), getString(R.string.alert_confirm), 0, true);
                break;
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                break;
        }
    }


    /**
     * Handles the step-2 reply. On code 0 the typ field chooses the next page, and a missing or
     * unknown typ leaves the current page unchanged.
     */
    public void handleStep2Response(DefaultResponseObj response){
        dismissProgressDialog();
        ThisApplication app = (ThisApplication)mContext.getApplicationContext();
        switch (response.Code) {
            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                break;
            case 0:
                JSONObject data = response.Obj;
                int intent = AppUtils.optInt(data,"typ", 0);
                switch (intent) {
                    case 1:
                        flipper.setDisplayedChild(4);
                        TextView info = (TextView)flipper.getCurrentView().findViewById(R.id.page_info);
                        info.setText(response.ErrorText);
                        // A missing BestCode defaults to empty, which makes the code page ignore
                        // the continue button.
                        verificationCode = AppUtils.optString(data,"BestCode", "");
                        checkLevel = AppUtils.optInt(data,"CheckLevel", 0);
                        // Resetting the counter gives each newly opened code page the full set of
                        // attempts.
                        attempts = 0;
                        break;
                    case 2:
                        // Finishing page: the server text becomes the heading, and the continue
                        // button, now showing "Fertigstellen", is meant for the page tag that
                        // dismisses the dialog.
                        flipper.setDisplayedChild(3);
                        TextView heading = (TextView)flipper.getCurrentView().findViewById(R.id.page_title);
                        heading.setText(response.ErrorText);
                        primaryButton.setText("Fertigstellen");
                        break;
                    default:
                        break;
                }
                break;
            case -2:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_info), getString(R.string.alert_confirm), 0, true);
                break;
            default:
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                break;
        }
    }


    /**
     * Sends the new password as base64url together with the verification code and the username
     * from the first step. The reply is routed to handleResetResponse.
     */
    public void submitNewPassword(String password){
        showProgressDialog();
        cPasswortSetzenV4Request request = new cPasswortSetzenV4Request(mContext);
        request.keyfield = verificationCode;
        request.pwd = AppUtils.base64UrlEncode(password);
        request.usr = userName;
        String params = SessionUtils.buildEncryptedParams(mContext, request);
        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                if(response.Code == -1)
                {
                    dismissProgressDialog();
                    if(!isAdded())
                        return;
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                }
                else
                    handleResetResponse(response);
            }
        };
        SessionUtils.postForm(mContext, "/Api/WebClient/PasswortSetzenV4?", params, callback);
    }


    /**
     * The hashInput parameter is either the birthday hash or the server hash retyped by the user,
     * depending on the page that sent it. It is sent with the session id and username from the
     * first step.
     */
    public void requestStep2Verification(String session,String hashInput){
        showProgressDialog();
        ThisApplication app = (ThisApplication)mContext.getApplicationContext();
        cPasswortVergessenStep2Request request = new cPasswortVergessenStep2Request(mContext);
        request.SessionID = session;
        request.hsh = hashInput;
        request.usr = userName;
        String params = SessionUtils.buildEncryptedParams(mContext, request);
        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // Same handling of code -1 as in the other requests: it closes the progress dialog
                // and skips the alert if the fragment is detached.
                if(response.Code == -1)
                {
                    dismissProgressDialog();
                    if(!isAdded())
                        return;
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.alert_title_error), getString(R.string.alert_confirm), 0, true);
                }
                else
                    handleStep2Response(response);
            }
        };
        SessionUtils.postForm(mContext, "/Api/WebClient/PasswortVergessenStep2V4?", params, callback);
    }
}
