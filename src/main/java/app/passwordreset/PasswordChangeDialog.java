/*
 * Lets the user change their password by entering the old one and the new one twice, then posting
 * them to the PasswordWechselV2 endpoint. The response Code decides what happens next. 0 and 600
 * clear a stored failure counter and report to the Callback. Other codes raise that counter, and
 * at a count of 3 the user is offered PasswordResetDialog. That reset dialog targets this
 * fragment, so its onFinished comes back here, and the Help button opens the same dialog directly.
 * The bisManualChange argument switches between a skippable mode and a required mode that asks
 * before declining.
 */
package app.passwordreset;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.ReadyCallback;
import app.picker.InputType;
import app.util.AppUtils;
import app.util.SessionUtils;
import app.util.StyledText;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cPasswortWechselRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/**
 * Implements PasswordResetDialog.ResetCallback because each PasswordResetDialog opened here has
 * this fragment set as its target.
 */
public class PasswordChangeDialog extends KupDialogFragment implements PasswordResetDialog.ResetCallback {

    /**
     * Reported through getCallback(). canceled is false after code 0 or a finished reset. It is
     * true after code 600, or when the user declines in non-manual mode.
     */
    public interface Callback {
        void onResult(boolean canceled);
    }

    //Bundle extras
    private boolean bisManualChange = false;

    //controls
    private UIRSPTInput etOldPassword;
    private UIRSPTInput etNewPassword;
    private UIRSPTInput etNewPasswordAgain;
    private UIRSPTButton btnOK;
    private UIRSPTButton btnSave;
    private UIRSPTButton btnHelp;
    private TextView tvInfo;
    private ImageView ivInfo;

    /**
     * Casts mContext to FragmentActivity to reach its fragment manager, so this only works when
     * the dialog's context is a FragmentActivity.
     */
    private void showHelpDialog() {
        HelpDialogFragment helpDialog = new HelpDialogFragment();
        helpDialog.setTargetFragment(this, 0);
        helpDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        helpDialog.setCancelable(false);
        helpDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "");
    }

    /**
     * Shows the progress dialog first, and readyCallback dismisses it before doing anything else.
     * This keeps the spinner from outliving the request.
     */
    private void submitPasswordChange() {
        showProgressDialog();

        ThisApplication application = (ThisApplication)mContext.getApplicationContext();
        cPasswortWechselRequest request = new cPasswortWechselRequest(mContext);

        request.SessionID = ThisApplication.sessionData.getToken();
        // The old password, the new one and its repeat are each base64Url-encoded separately, then
        // sent together with the session token.
        request.oldPassword = AppUtils.base64UrlEncode(etOldPassword.getEtField().getText().toString());
        request.newPassword = AppUtils.base64UrlEncode(etNewPassword.getEtField().getText().toString());
        request.newPasswordConfirm = AppUtils.base64UrlEncode(etNewPasswordAgain.getEtField().getText().toString());

        // The request object becomes the POST body through buildEncryptedParams, and that string
        // is what postForm sends below.
        String sPostdata = SessionUtils.buildEncryptedParams(mContext, request);

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj responseObj) {

                // Dismissing is wrapped so that a failure to close the spinner cannot keep the
                // response from being shown.
                try {
                    dismissProgressDialog();
                } catch (Exception ignored) {
                }

                // Code -1 is reported here, with the HTTP status code appended to the alert title,
                // and never reaches handleResponse. Every other code is passed on.
                if (responseObj.Code == -1) {
                    AppUtils.showAlert(mContext, responseObj.ErrorText, mContext.getString(R.string.Service) + " " + responseObj.HttpStatusCode, mContext.getString(R.string.ok), 0, true);
                } else {
                    handleResponse(responseObj);
                }
            }
        };

        SessionUtils.postForm(mContext, "/Api/WebClient/PasswortWechselV2?", sPostdata, readyCallback);
    }

    /**
     * Every branch that is not an error resets or updates the stored "passwortWechselError"
     * counter. This keeps the reset offer tied to consecutive failures since the last success or
     * code 600.
     */
    private void handleResponse(DefaultResponseObj responseObj) {
        switch (responseObj.Code) {
            case -2: {
                AppUtils.showAlert(mContext, responseObj.ErrorText, mContext.getString(R.string.Fehler), mContext.getString(R.string.ok), 0, true);

                break;
            }
            case -1: {
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", mContext.getString(R.string.Service), mContext.getString(R.string.ok), 0, true);
                break;
            }
            // Success. The counter goes back to 0 so that earlier failures do not count toward the
            // reset offer. The dialog stays open until the user confirms the notice, and only then
            // reports onResult(false) and dismisses.
            case 0: {
                SharedPreferences sharedPref = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("passwortWechselError", 0);
                // commit() writes synchronously, so the cleared counter is stored before the
                // notice appears.
                editor.commit();

                AppUtils.showConfirmDialog(mContext, responseObj.ErrorText, mContext.getString(R.string.Hinweis), mContext.getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Callback callback = (Callback) getCallback();
                        if (callback != null) { callback.onResult(false); }
                        dismiss();
                    }
                });

                break;
            }
            // Handled like success for the counter, but the notice is titled with the Service
            // string and reports onResult(true).
            case 600: {
                SharedPreferences sharedPref = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("passwortWechselError", 0);
                editor.commit();

                AppUtils.showConfirmDialog(mContext, responseObj.ErrorText, mContext.getString(R.string.Service), mContext.getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Callback callback = (Callback) getCallback();
                        if (callback != null) { callback.onResult(true); }
                        dismiss();
                    }
                });

                break;
            }
            default: {
                SharedPreferences sharedPref = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Read before this failure is counted. A missing key counts as 0.
                int innerloveCount = sharedPref.getInt("passwortWechselError", 0);


                // The check is for exactly 3, so the offer appears on the fourth failure in a row.
                // With stored values 0, 1 and 2, a plain alert is shown and the value rises to 1,
                // 2 and 3. At 3 the chained dialogs appear and 4 is stored. Later failures get a
                // plain alert until code 0 or 600 resets the counter.
                if (innerloveCount == 3) {
                    // after repeated failures, offer a password reset
                    AppUtils.showDialog(mContext, responseObj.ErrorText, mContext.getString(R.string.Service), mContext.getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The second dialog's positive button opens PasswordResetDialog. The
                            // negative button has no listener, so choosing it just leaves this
                            // dialog as it was.
                            AppUtils.showDialog(mContext, mContext.getString(R.string.pw_reset), mContext.getString(R.string.Hinweis), mContext.getString(R.string.pw_reset_title), mContext.getString(R.string.Nein), 0, false, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PasswordResetDialog passwordResetDialog = new PasswordResetDialog();
                                            passwordResetDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_NoActionBar);
                                            passwordResetDialog.setCancelable(false);
                                            passwordResetDialog.setTargetFragment(PasswordChangeDialog.this, 0);
                                            passwordResetDialog.show(getFragmentManager(), "");
                                        }
                                    },
                                    null);
                        }
                    }, null);
                } else {
                    AppUtils.showAlert(mContext, responseObj.ErrorText, mContext.getString(R.string.Service), mContext.getString(R.string.ok), 0, true);
                }

                // Increments after the branch on both paths, so the dialogs shown above use the
                // count from before this failure.
                innerloveCount++;
                editor.putInt("passwortWechselError", innerloveCount);

                editor.commit();

                break;
            }
        }
    }

    /**
     * The flag is saved so that onCreateView can read it back from savedInstanceState when the
     * fragment is recreated, instead of from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bisManualChange", bisManualChange);
    }

    /**
     * success is not consulted here. Any finished reset reports onResult(false) and closes this
     * dialog as well.
     */
    @Override
    public void onFinished(boolean success) {
        PasswordChangeDialog.Callback callback = (PasswordChangeDialog.Callback) getCallback();
        if (callback != null) { callback.onResult(false); }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cancel is off so the dialog can only be left through its own buttons or through a
        // response that dismisses it.
        setCancelable(false);

        View rootView;

        Bundle bundle;
        rootView = inflater.inflate(R.layout.activity_change_pwd, container, false);

        etOldPassword = (UIRSPTInput)rootView.findViewById(R.id.etOldPassword);
        etNewPassword = (UIRSPTInput)rootView.findViewById(R.id.etNewPassword);
        etNewPasswordAgain = (UIRSPTInput)rootView.findViewById(R.id.etNewPasswordAgain);

        etOldPassword.initialize(mContext, mContext.getString(R.string.cur_password), true, true, InputType.SINGLELINE);
        etNewPassword.initialize(mContext, mContext.getString(R.string.new_password), true, true, InputType.SINGLELINE);
        etNewPasswordAgain.initialize(mContext, mContext.getString(R.string.new_repass), true, true, InputType.SINGLELINE);

        btnOK = (UIRSPTButton)rootView.findViewById(R.id.btnOK);
        btnSave = (UIRSPTButton)rootView.findViewById(R.id.btnSave);
        btnHelp = (UIRSPTButton)rootView.findViewById(R.id.btnHelp);
        ImageView backgroundImageView = (ImageView)rootView.findViewById(R.id.backgroundImage);

        backgroundImageView.setImageResource(AppUtils.getDrawableId("bio", mContext));

        // On first creation the flag comes from the arguments. After recreation it comes from the
        // saved state written by onSaveInstanceState.
        if(savedInstanceState == null) {
            bundle = getArguments();
            // A fresh instance needs an arguments Bundle. Without one, creation fails with
            // IllegalArgumentException. A Bundle without the key leaves the flag false.
            if(bundle == null) { throw new IllegalArgumentException("Bundle args required"); }
            try {
                bisManualChange = bundle.getBoolean("bisManualChange", false);
            } catch (Exception e) { }
        }
        else {
            bundle = savedInstanceState;
            try {
                bisManualChange = bundle.getBoolean("bisManualChange", false);
            } catch (Exception e) {}
        }

        // In manual mode the left button is relabeled and the header message is replaced. The
        // button's click handler below also skips the confirmation.
        if(bisManualChange) {
            btnOK.setText(getString(R.string.Nein));
            ((TextView)rootView.findViewById(R.id.message)).setText(getString(R.string.change_pass));
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual mode closes without calling the Callback at all. The caller gets no
                // onResult for this exit.
                if(bisManualChange) { dismiss(); return; }

                // Outside manual mode, declining needs confirmation. The positive choice reports
                // onResult(true) and dismisses. The negative listener is empty, so the form stays
                // open with its input kept.
                AppUtils.showDialog(mContext, mContext.getString(R.string.no_changePassword), mContext.getString(R.string.Hinweis), mContext.getString(R.string.janein), mContext.getString(R.string.neinnee), 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Callback callback = (Callback) getCallback();
                        if (callback != null) { callback.onResult(true); }
                        dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        // Each tap sends a new request. There is no local check of the fields first.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });

        // Opens the same PasswordResetDialog that the failure path offers, targeting this fragment
        // so that onFinished is called on completion.
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordResetDialog passwordResetDialog = new PasswordResetDialog();
                passwordResetDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_NoActionBar);
                passwordResetDialog.setCancelable(false);
                passwordResetDialog.setTargetFragment(PasswordChangeDialog.this, 0);
                passwordResetDialog.show(getFragmentManager(), "");
            }
        });

        tvInfo = (TextView)rootView.findViewById(R.id.tvAlertMessage);
        // Starts from the text already in the layout's TextView and appends the password_hint
        // message in gray. The message is given an action that opens the help dialog.
        StyledText styledText = new StyledText(mContext, tvInfo.getText().toString());
        styledText.addInfoMessage(StyledText.createInfoMessage(mContext.getString(R.string.password_hint), -2)
            .setColor(mContext.getResources().getColor(R.color.randstad_gray))
            .setAction(new StyledText.InfoMessageAction() {
                @Override
                public void onAction() {
                    showHelpDialog();
                }
            })
        );

        tvInfo.setText(styledText.build(), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets taps reach the clickable span that StyledText builds. Without it
        // the hint's action would not fire.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

        ivInfo = (ImageView)rootView.findViewById(R.id.ivInfo);
        // The info icon is a second way to open the same help dialog as the hint text.
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        return rootView;
    }

}
