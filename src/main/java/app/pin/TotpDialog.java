/*
 * Runs a dialog that collects a six-digit one-time code and posts it, together with the user name,
 * password and push ID passed in its arguments, as an encrypted login request. A reply with code 0
 * goes to the host's TotpCallback and closes the dialog; other replies show the error text. The
 * three credentials are saved in onSaveInstanceState and read back in onCreateView when the dialog
 * is recreated. The lifecycle methods keep a loginActive flag in shared preferences: true from
 * onStart, false from onStop and onDestroy.
 */
package app.pin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.ReadyCallback;

import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cLoginRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class TotpDialog extends KupDialogFragment {
    private ConstraintLayout rootLayout;
    private UIRSPTButton submitButton;
    private UIRSPTButton cancelButton;
    private EditText codeInput;
    private TextView versionText;
    String userName = "";
    String password = "";
    String pushId = "";
    private int errorCount = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        final View view = inflater.inflate(R.layout.fragment_totp, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        codeInput = view.findViewById(R.id.codeInput);
        submitButton = view.findViewById(R.id.submitButton);
        cancelButton = view.findViewById(R.id.totpCancelButton);
        versionText = view.findViewById(R.id.versionText);
        versionText.setText("Version: 2734");

        // On first creation the arguments bundle is required, and a missing bundle throws
        // IllegalArgumentException; after recreation the values come from the saved state instead.
        if (savedInstanceState == null){
            Bundle args = getArguments();
            if (args == null){
                throw new IllegalArgumentException("Bundle args required");
            }
            try{
                // Missing keys fall back to empty strings rather than null.
                userName = args.getString("sUserName", "");
                password = args.getString("sPassword", "");
                pushId = args.getString("sPushID", "");
            }catch(Exception e){
            }
        } else{
            try{
                userName = savedInstanceState.getString("sUserName", "");
                password = savedInstanceState.getString("sPassword", "");
                pushId = savedInstanceState.getString("sPushID", "");
            }catch(Exception e){
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submits automatically once the sixth character is typed, so the submit button is
                // only needed for a retry.
                if(s.length() == 6){
                    submitCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    private void submitCode() {
        String OTPCode = codeInput.getText().toString();
        // Any other length shows an alert and empties the field; that empty text fires
        // onTextChanged with length 0, which does not submit.
        if(OTPCode.length() == 6){
            showProgressDialog();
            String DeviceID = AppUtils.getPreference(mContext, "DeviceID", "");
            String DeviceInfo = SessionUtils.buildUserAgent(mContext);
            ThisApplication application = (ThisApplication) ((Activity) mContext).getApplication();
            cLoginRequest logRequest = new cLoginRequest(mContext);
            logRequest.tp = 1;
            logRequest.TOTP = OTPCode;
            logRequest.UserName = userName;
            logRequest.Password = password;
            logRequest.DeviceID = DeviceID;
            logRequest.DeviceInfo = DeviceInfo;
            logRequest.PushId = pushId;
            logRequest.build = "2734";
            logRequest.isModif = 0;
            String postPayload = SessionUtils.buildEncryptedParams(mContext, logRequest);
            SessionUtils.postForm(mContext, "/Api/WebClient/RegisterWebclientUserV6?", postPayload, new ReadyCallback() {
                @Override
                public void readyCallback(DefaultResponseObj DerpingResponse) {
                    // The progress dialog is closed first and any exception from doing so is
                    // ignored.
                    try{dismissProgressDialog();}catch(Exception e){}
                    // The reply can arrive after the fragment is detached, and getString needs an
                    // attached fragment, so the callback stops here in that case.
                    if (!isAdded()) {
                        return;
                    }
                    if(DerpingResponse.Code == -1) {
                        AppUtils.showAlert(mContext, DerpingResponse.ErrorText, getString(R.string._fehler), getString(R.string._ok), 0, true);
                    }else{
                        handleLoginResponse(DerpingResponse);
                    }
                }
            });
        }else{
            AppUtils.showAlert(mContext,  mContext.getString(R.string._bitte_voll_standig_eingeben), getString(R.string._fehler), getString(R.string._ok), 0, true);
            codeInput.setText("");
            return;
        }

    }

    /**
     * Only code 0 counts as verified, and the dialog closes only when a callback is registered;
     * without one it stays open.
     */
    private void handleLoginResponse(DefaultResponseObj DerpingResponse) {
        if (!isAdded()) {
            return;
        }
        if (DerpingResponse.Code != 0) {
            AppUtils.showAlert(mContext, DerpingResponse.ErrorText, getString(R.string._fehler), getString(R.string._ok), 0, true);
            return;
        }

        // getCallback's result must implement TotpCallback, or the cast throws ClassCastException.
        TotpCallback cb = (TotpCallback) getCallback();
        if (cb != null) {
            cb.onVerified(DerpingResponse);
            dismiss();
        }
    }
    public interface TotpCallback {
        void onVerified(DefaultResponseObj response);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sUserName", userName);
        outState.putString("sPassword", password);
        outState.putString("sPushID", pushId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commit writes the preference synchronously before onDestroy returns.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is true only between onStart and onStop, so it tracks whether the dialog is
        // started.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loginActive", true);
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }
}
