/*
 * Logs in with user name and password: the push token is fetched first, then an encrypted
 * registration request is posted. The reply's "vc" block may show a message, offer the store, or
 * end the session before the login result itself is handled. Code 0 finishes the login at once; a
 * reply flagged TOTP opens TotpDialog, whose onVerified finishes it the same way; any other reply
 * shows the server's error. loginDone applies the reply to the session, keeps a device id sent by
 * the server, records the main activity and reports to LoginResultCallback before dismissing.
 */
package login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.UUID;

import app.callbacks.ReadyCallback;
import app.passwordreset.PasswordResetDialog;
import app.pin.TotpDialog;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cLoginRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with user name and password (login state 0). The server answers a right user name and
 * password with Code 1 and Obj.TOTP, and the one-time code is then asked for in TotpDialog, which
 * reports back through onVerified. A login with Code 0 is applied to the session and reported to
 * LoginResultCallback with false.
 */
public class LoginDialog extends KupDialogFragment implements TotpDialog.TotpCallback, PasswordResetDialog.ResetCallback {

    private EditText userNameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgotPasswordButton;
    private TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With cancelling off, back and outside taps leave the dialog open; in this code it closes
        // only through dismiss in loginDone.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        userNameInput = view.findViewById(R.id.loginUserName);
        passwordInput = view.findViewById(R.id.loginPassword);
        loginButton = view.findViewById(R.id.loginSubmitButton);
        forgotPasswordButton = view.findViewById(R.id.loginForgotPassword);
        versionText = view.findViewById(R.id.loginVersionText);
        versionText.setText("Version: 2734");

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordResetDialog resetDialog = new PasswordResetDialog();
                resetDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_NoActionBar);
                resetDialog.setCancelable(false);
                // This dialog is the reset dialog's target, the fragment that implements
                // PasswordResetDialog.ResetCallback.
                resetDialog.setTargetFragment(LoginDialog.this, 0);
                resetDialog.show(getFragmentManager(), "");
            }
        });
        return view;
    }

    private void startLogin() {
        // Only the user name is trimmed; spaces in the password are sent as typed.
        final String userName = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // Either field empty shows an error alert, and nothing is sent.
        if (userName.isEmpty() || password.isEmpty()) {
            AppUtils.showAlert(mContext, mContext.getString(R.string.login_fields_missing), mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), 0, true);
            return;
        }
        // The progress dialog stays up through the token fetch and the request; the reply callback
        // dismisses it.
        showProgressDialog();
        SessionUtils.fetchFirebaseToken(new SessionUtils.TokenCallback() {
            @Override
            public void onToken(String token) {
                // An empty token gives an empty push id; any other token is sent URL-safe base64
                // encoded behind the "base64:" prefix.
                String pushId = token.isEmpty() ? "" : "base64:" + AppUtils.base64UrlEncode(token);
                sendLogin(userName, password, pushId);
            }
        });
    }

    /**
     * The device id is made once and kept in the preferences; every later login and request
     * sends it.
     */
    private String getDeviceId() {
        SharedPreferences prefs = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("DeviceID", "");
        // An empty stored value means no id was made yet; commit writes it synchronously, so it is
        // stored before the request reads it.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("DeviceID", deviceId).commit();
        }
        return deviceId;
    }

    private void sendLogin(final String userName, final String password, final String pushId) {
        cLoginRequest request = new cLoginRequest(mContext);
        request.tp = 1;
        request.UserName = userName;
        request.Password = password;
        request.DeviceID = getDeviceId();
        request.DeviceInfo = SessionUtils.buildUserAgent(mContext);
        request.PushId = pushId;
        // The build sent matches the number in the version text set in onCreateView.
        request.build = "2734";
        request.isModif = 0;
        // SessionUtils encrypts the request fields into the parameters; the reply arrives in
        // readyCallback.
        SessionUtils.postForm(mContext, "/Api/WebClient/RegisterWebclientUserV6?", SessionUtils.buildEncryptedParams(mContext, request), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    // The dismiss is wrapped so that an exception from it doesn't stop the reply
                    // from being handled.
                    dismissProgressDialog();
                } catch (Exception e) {
                }
                // When the fragment is no longer attached, the reply is dropped, because the
                // alerts and getFragmentManager need an attached fragment.
                if (!isAdded()) return;
                // Code -1 shows only the server's error text; no login step follows.
                if (response.Code == -1) {
                    AppUtils.showAlert(mContext, response.ErrorText, mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), 0, true);
                } else {
                    handleServerAction(response, userName, password, pushId);
                }
            }
        });
    }

    /**
     * The "vc" block is read as in the PIN login: action 0 and 1 show the message and go on with
     * the code, action 2 ends the session and stops.
     */
    private void handleServerAction(final DefaultResponseObj response, final String userName, final String password, final String pushId) {
        // Action 99 is kept when there is no Obj, no "vc" block, or "Action" can't be read, and it
        // leads straight to handleResponse. The fields are read in order, so with "Title" and
        // "Text" present but "Action" missing, the texts are read but no message is shown.
        int action = 99;
        String title = "", text = "";
        boolean storeLink = false;
        if (response.Obj != null) {
            JSONObject vc = response.Obj.optJSONObject("vc");
            if (vc != null) {
                try {
                    title = vc.getString("Title");
                    text = vc.getString("Text");
                    action = vc.getInt("Action");
                    storeLink = vc.getBoolean("StoreLinkAnzeigen");
                } catch (JSONException e) {
                }
            }
        }
        // A final copy, because the anonymous listener below can only use final locals.
        final boolean withStoreLink = storeLink;
        if (action == 0 || action == 1) {
            // With the store link, the positive button opens the store and then goes on, while the
            // negative "OK" only goes on; without it there is one OK button, since the negative
            // text is empty and its listener null. Either way handleResponse runs after the
            // message.
            AppUtils.showDialog(mContext, text, title, mContext.getString(storeLink ? R.string.playStore : R.string.ok), storeLink ? mContext.getString(R.string.ok) : "", 0, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (withStoreLink) openStore();
                    handleResponse(response, userName, password, pushId);
                }
            }, storeLink ? new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    handleResponse(response, userName, password, pushId);
                }
            } : null);
        } else if (action == 2) {
            // Action 2 removes the stored session id and connection mode and clears the token,
            // device id and push token; handleResponse is not called, so the login dialog stays
            // open.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit();
            editor.remove("SessionID");
            editor.remove("ConnectionMode");
            editor.commit();
            ThisApplication.sessionData.setToken("");
            ThisApplication.sessionData.deviceId = "";
            ThisApplication.sessionData.pushToken = "";
            AppUtils.showAlert(mContext, text, title, mContext.getString(R.string.ok), 0, false);
        } else {
            handleResponse(response, userName, password, pushId);
        }
    }

    private void openStore() {
        String appPackageName = mContext.getPackageName();
        try {
            // The same market-then-https fallback as the feedback page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void handleResponse(DefaultResponseObj response, String userName, String password, String pushId) {
        // Code -1 was handled before this point, so Code 0 finishes the login here and every other
        // code goes on to the TOTP check.
        if (response.Code == 0) {
            loginDone(response);
        } else if (response.Obj != null && response.Obj.optBoolean("TOTP", false)) {
            // Right user name and password: the one-time code completes the login.
            TotpDialog totpDialog = new TotpDialog();
            // TotpDialog gets the user name, password and push id as arguments.
            Bundle args = new Bundle();
            args.putString("sUserName", userName);
            args.putString("sPassword", password);
            args.putString("sPushID", pushId);
            totpDialog.setArguments(args);
            totpDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
            totpDialog.setCancelable(false);
            // TotpDialog targets this dialog, which receives its result in onVerified.
            totpDialog.setTargetFragment(this, 0);
            totpDialog.show(getFragmentManager(), "");
        } else {
            // A reply that is neither Code 0 nor flagged TOTP shows the server's error text under
            // the login error title.
            AppUtils.showAlert(mContext, response.ErrorText, mContext.getString(R.string.anmeldungs_fehler_txt), mContext.getString(R.string.ok), 0, true);
        }
    }

    @Override
    public void onVerified(DefaultResponseObj response) {
        // A verified one-time code ends exactly as a Code 0 login does.
        loginDone(response);
    }

    @Override
    public void onFinished(boolean success) {
        // After a password reset the user logs in here with the new password.
    }

    private void loginDone(DefaultResponseObj response) {
        SessionUtils.applyLoginResponse(mContext, response.Obj, true);
        // A device id sent by the server replaces the stored one, so getDeviceId returns it on
        // later logins.
        if (response.Obj != null && response.Obj.has("DeviceID")) {
            mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit()
                    .putString("DeviceID", response.Obj.optString("DeviceID")).commit();
        }
        // The host is recorded as the main activity only when none is set and the host is a
        // MainActivity.
        if (ThisApplication.sessionData.mainActivity == null && getActivity() instanceof MainActivity) {
            ThisApplication.sessionData.mainActivity = (MainActivity) getActivity();
        }
        // The callback may be absent; when it is present, false reports a successful login.
        LoginResultCallback cb = (LoginResultCallback) getCallback();
        if (cb != null) cb.onResult(false);
        // Dismissing comes last, after the session data and the callback are done.
        dismiss();
    }

    public interface LoginResultCallback {
        /**
         * logout is true when the login ended the session; false after a successful login.
         */
        void onResult(boolean logout);
    }
}
