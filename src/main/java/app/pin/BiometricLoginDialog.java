/*
 * A dialog fragment that recovers or stores a session token through a biometric prompt and then
 * runs a login request. The prompt is restarted on resume, on taps of the background and on most
 * manager messages. The manager's onCancel callback supplies a cipher that either decrypts the
 * stored ev2 value into the session token or encrypts the current token into ev2, and then login()
 * runs on the UI thread. login fetches a push token, posts an encrypted request and passes the
 * reply through handleLoginResponse and handleErrorResponse. Each outcome reaches the listener
 * from getCallback as a BiometricLoginListener call, and the "loginActive" preference tracks
 * whether the fragment is started.
 */
package app.pin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.DialogActionListener;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.KsaCache;
import app.util.SessionUtils;

import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cLoginRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.MyBiometricManager;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This dialog handles the biometric login and needs a callback to its creator of type
 * {@link BiometricLoginListener}.
 */
public class BiometricLoginDialog extends KupDialogFragment implements DialogActionListener {
    /**
     * Appended to "/Api/WebClient/" in login() to form the endpoint path.
     */
    private static final String LOGIN_TAG = "LoginWebClientUserV6?";
    /**
     * Created in onCreateView, recreated in onResume if missing, and has its executor shut down in
     * onDestroy.
     */
    private MyBiometricManager biometricManager;
    private UIRSPTButton loginButton;
    private ConstraintLayout rootLayout;
    private TextView versionText;
    /**
     * Must be set before onCreateView, because the button label is chosen there. When true, the
     * button clears both stored biometric values and reports a user cancel. When false, it is
     * relabelled to cancel and only dismisses.
     */
    public boolean logoutOnClose = false;

    /**
     * Restarts only when the manager reports no prompt showing, so a tap does not stack a second
     * prompt.
     */
    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!biometricManager.isDialogShowing()){
                restartBiometric();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfirm() {

    }


    /**
     * Passes restartDialog whether the session token is empty, which is the same test onCancel
     * uses to choose between decrypting ev2 and encrypting the token. Any exception from the
     * manager is ignored, so the dialog stays open without a prompt until the next trigger.
     */
    private void restartBiometric() {
        ThisApplication app = ((ThisApplication)mContext.getApplicationContext());
        if(biometricManager.isDialogShowing()) {
        }

        // getToken() must return a non-null value here, since calling equals on null throws.
        boolean tokenEmpty = ThisApplication.sessionData.getToken().equals("");
        try {
            if (tokenEmpty) {
                biometricManager.restartDialog(this, true);
            } else {
                biometricManager.restartDialog(this, false);
            }
        } catch (Exception exc) {}
    }

    /**
     * Reached from onCancel when ev2 cannot be decrypted. Clearing both stored values keeps the
     * next attempt from reusing the same data. The UI work is posted through runOnUiThread, which
     * needs mContext to be an Activity; it then reports (true, false) and dismisses.
     */
    private void handleUndecryptableToken() {
        SessionUtils.clearBioEv2(mContext);
        SessionUtils.clearBioEv3(mContext);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The German notice says the biometric login is no longer valid and asks for a new
                // login.
                AppUtils.showAlert(mContext, "Die biometrische Anmeldung ist nicht mehr gültig. Bitte melden Sie sich erneut an.", getString(R.string.databreach_title), getString(R.string.databreach_mnu_ok), 0, false);
                BiometricLoginListener callback = (BiometricLoginListener) getCallback();
                if (callback != null) {
                    callback.onBiometricAnmeldungResult(true, false);
                }
                dismiss();
            }
        });
    }

    /**
     * Shown for a -1 reply whose HttpStatusCode is "500/3". The alert cannot be cancelled, so the
     * user must pick retry or logout.
     */
    private void showConnectionError(){

        int style = R.style.DialogTheme;
        ContextThemeWrapper ctw = new ContextThemeWrapper( mContext, style);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctw);
        alertBuilder.setTitle(getString(R.string.databreach_title));
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage("Bitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.\n\nEs konnte keine Verbindung mit dem Server hergestellt werden.");
        alertBuilder.setPositiveButton("Anmeldevorgang wiederholen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Retry sends login() again with the current session token, and login() shows the
                // progress dialog again.
                login();
            }
        });

        // Logout asks for confirmation first in a second non-cancellable dialog; only its positive
        // button clears anything.
        alertBuilder.setNegativeButton("Abmelden", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int style = R.style.DialogTheme;
                ContextThemeWrapper ctw = new ContextThemeWrapper( mContext, style);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctw);
                alertBuilder.setTitle("");
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage("Wollen Sie sich wirklich abmelden?");
                alertBuilder.setPositiveButton("Wirklich abmelden", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the same clean-up as handleUndecryptableToken and the logout
                        // button: clear ev2 and ev3, report (true, false), then dismiss.
                        SessionUtils.clearBioEv2(mContext);
                        SessionUtils.clearBioEv3(mContext);
                        BiometricLoginListener callback = (BiometricLoginListener) getCallback();
                        if (callback != null) {
                            callback.onBiometricAnmeldungResult(true, false);
                        }
                        dismiss();
                    }
                });

                // Cancel only closes the confirmation and leaves the biometric dialog in place.
                alertBuilder.setNegativeButton(getString(R.string.sts_databreach_mnu_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alert = alertBuilder.create();
                alert.show();

            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Only action 2 triggers the reset, which clears the session id, removes "ConnectionMode" and
     * blanks the device and push ids in sessionData before the message appears. storeLink chooses
     * between a dialog with a store button and a plain alert.
     */
    private void showStoreOrRetry(String title, String text, int action, Boolean storeLink){
        if (action == 2) {
            SharedPreferences settings = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            SessionUtils.clearSessionId(mContext);
            editor.remove("ConnectionMode");
            // commit() writes synchronously, so the removal is stored before the dialog appears.
            editor.commit();

            ThisApplication app = ((ThisApplication)mContext.getApplicationContext());
            SessionUtils.clearSessionId(mContext);
            ThisApplication.sessionData.deviceId = "";
            ThisApplication.sessionData.pushToken = "";
        }

        if (storeLink)
        {
            AppUtils.showDialog(mContext, text, title, "Play Store öffnen", "", 0, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final String appPackageName = mContext.getPackageName();

                    try {
                        // The market scheme opens the store app. If no activity handles it, the
                        // ActivityNotFoundException falls back to the web listing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }, null);
        }
        else
        {
            AppUtils.showAlert(mContext, text, title, getString(R.string.databreach_mnu_ok), 0, false);
        }
    }

    /**
     * Looks in response.Obj for a "vc" object with Title, Text, Action and StoreLinkAnzeigen. With
     * no Obj or no vc, the code-based handling runs directly. Actions 0 and 1 show the message and
     * run the code-based handling after OK. Action 2 goes only to showStoreOrRetry, and other
     * values go straight to handleErrorResponse.
     */
    private void handleLoginResponse(DefaultResponseObj response) {
        JSONObject addInfo = response.Obj;
        // Check for message
        boolean hasValidationCode = false;
        // 99 matches no case, so a vc with a missing Action falls to the default branch.
        int validationCodeAction = 99;
        String validationCodeTitle = "";
        String validationCodeText = "";
        Boolean validationCodeStoreLink = false;
        try {
            // Replies without Obj, for example many error codes, skip the vc check entirely.
            if (addInfo == null) {
                handleErrorResponse(response);
                return;
            } else if (addInfo.has("vc") && !addInfo.isNull("vc")) {
                // getJSONObject throws a JSONException when vc is present but not an object, and
                // the catch below handles that case.
                JSONObject vc = addInfo.getJSONObject("vc");
                if (vc != null) {
                    hasValidationCode = true;
                    validationCodeTitle = vc.getString("Title");
                    validationCodeText = vc.getString("Text");
                    // A missing key throws after hasValidationCode is already true, so the fields
                    // read so far are kept. For example, Title present and Text missing gives an
                    // empty text, Action 99 and a default-branch handleErrorResponse.
                    validationCodeAction = vc.getInt("Action");
                    validationCodeStoreLink = vc.getBoolean("StoreLinkAnzeigen");
                }
            }
        } catch (JSONException jex) {
            String err = jex.toString();
            // Only a vc that cannot be converted to an object short-circuits here. Other JSON
            // errors fall through to the hasValidationCode check.
            if (err.contains("cannot be converted to JSONObject")) {
                handleErrorResponse(response);
                return;
            }
        }

        // Without a vc block, the reply code alone decides the outcome.
        if (!hasValidationCode) {
            handleErrorResponse(response);
            return;
        }

        ThisApplication app = ((ThisApplication)mContext.getApplicationContext());

        switch (validationCodeAction) {
            case 0:
                // Action 0 is handled exactly like action 1 below. The store button, when present,
                // is added next to OK.
                if (validationCodeStoreLink)
                {
                    AppUtils.showDialog(mContext, validationCodeText, validationCodeTitle, "Play Store öffnen", getString(R.string.databreach_mnu_ok), 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String appPackageName = mContext.getPackageName();

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reply code is still processed after the notice, so a success
                            // code logs in once OK is pressed.
                            handleErrorResponse(response);
                        }
                    });
                }
                else
                {
                    AppUtils.showDialog(mContext, validationCodeText, validationCodeTitle, getString(R.string.databreach_mnu_ok), "", 0, false , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handleErrorResponse(response);
                        }
                    }, null);
                }
                break;
            case 1:
                // This branch is identical to case 0.
                if (validationCodeStoreLink)
                {
                    AppUtils.showDialog(mContext, validationCodeText, validationCodeTitle, "Play Store öffnen", getString(R.string.databreach_mnu_ok), 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String appPackageName = mContext.getPackageName();

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleErrorResponse(response);
                        }
                    });
                }
                else
                {
                    AppUtils.showDialog(mContext, validationCodeText, validationCodeTitle, getString(R.string.databreach_mnu_ok), "", 0, false , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // OK hands the reply to handleErrorResponse, just as in case 0.
                            handleErrorResponse(response);
                        }
                    }, null);
                }
                break;
            case 2:
                // Action 2 never reaches handleErrorResponse, so even a success code is not
                // applied and the dialog stays open.
                showStoreOrRetry(validationCodeTitle, validationCodeText, validationCodeAction, validationCodeStoreLink);
                break;
            default:
                handleErrorResponse(response);
        }
    }

    /**
     * Dismisses the progress dialog first, then acts on response.Code. Codes -2 and -1 show
     * alerts, 0 applies the login, and 600 drops the token and records a failed attempt. Any other
     * code does nothing further.
     */
    private void handleErrorResponse(DefaultResponseObj response) {
        dismissProgressDialog();
        ThisApplication app = ((ThisApplication)mContext.getApplicationContext());
        SharedPreferences settings = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        switch (response.Code) {
            case -2:
                // Code -2 shows the server's ErrorText under the critical title.
                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.databreach_ql_critical), getString(R.string.databreach_mnu_ok), 0, true );
                break;

            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\n" +
                        "Bitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.databreach_title), getString(R.string.databreach_mnu_ok), 0, true );
                break;

            case 0: // Success
                JSONObject json = response.Obj;

                // Stores the login result from Obj before the listener is told, so the listener
                // sees the new session.
                SessionUtils.applyLoginResponse(this.mContext, json, true);

                // Set Main-Activity
                if (ThisApplication.sessionData.mainActivity == null) {
                    // A host that is not a MainActivity throws ClassCastException, and
                    // MainActivity is started instead. A null activity casts without error and
                    // leaves mainActivity null.
                    try {
                        MainActivity act = (MainActivity)getActivity();
                        ThisApplication.sessionData.mainActivity = act;
                    } catch (Exception exc) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    }
                }

                BiometricLoginListener callback = (BiometricLoginListener) getCallback();
                if (callback != null) {
                    // (false, true) means not cancelled and successful, and it is the only success
                    // report in this class.
                    callback.onBiometricAnmeldungResult(false, true);
                }

                dismiss();
                break;


            // Clearing the token means the next restartBiometric and onCancel take the ev2
            // decryption path again. The attempt counter is raised by one, for example 2 becomes
            // 3, and the time is stored as yyyyMMddHHmm.
            case 600:
                SharedPreferences settings2 = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = settings2.edit();
                ThisApplication.sessionData.lastTabIndex = 0;
                ThisApplication.sessionData.setToken("");
                editor2.remove("SessionID");
                editor2.remove("ConnectionMode");
                // The first commit persists the removals before the alert; the second commit
                // stores the counter and time.
                editor2.commit();

                AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.databreach_title), getString(R.string.databreach_mnu_ok), 0, true);

                String falseLoginDateStr = AppUtils.formatDate(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");

                int falseLoginCount = settings2.getInt("falseLoginCount", 0);
                editor2.putInt("falseLoginCount", ++ falseLoginCount);
                editor2.putString("falseLoginTime", falseLoginDateStr);
                editor2.commit();
                break;

            default: // Undefined return code
                break;
        }
    }

    /**
     * Nothing is sent if the hosting activity is finishing. The token comes from sessionData,
     * possibly just set by onCancel, and DeviceID from preferences, defaulting to empty. The
     * request is built only inside the asynchronous push-token callback.
     */
    private void login() {
        if(((Activity)mContext).isFinishing()){
            return;
        }

        showProgressDialog();

        ThisApplication app = ((ThisApplication)mContext.getApplicationContext());
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);

        final String token = ThisApplication.sessionData.getToken();
        final String deviceId = sharedPreferences.getString("DeviceID", "");

        // Get push token
        SessionUtils.fetchFirebaseToken(new SessionUtils.TokenCallback() {
            @Override
            public void onToken(String firebaseToken) {
                String pushToken = "";

                // A non-empty push token is sent as "base64:" plus its base64UrlEncode form. An
                // empty one is sent as is.
                if (!firebaseToken.isEmpty())
                {
                    pushToken = "base64:" + AppUtils.base64UrlEncode(firebaseToken);
                }
                else
                {
                    pushToken = firebaseToken;
                }

                // Request and response-handler
                cLoginRequest loginRequest = new cLoginRequest(BiometricLoginDialog.this.mContext);
                loginRequest.tp = 2;
                // SessionID carries the session token captured before the push-token fetch
                // started.
                loginRequest.SessionID = token;
                loginRequest.DeviceID = deviceId;
                loginRequest.PushId = pushToken;
                // This value is the same one shown as the version text in onCreateView.
                loginRequest.build = "2734";
                loginRequest.isModif = 2;
                // Local time down to seconds, in the form yyyyMMddHHmmss.
                loginRequest.RequestTime = AppUtils.formatDate(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmmss");

                String params = SessionUtils.buildEncryptedParams(BiometricLoginDialog.this.mContext, loginRequest);
                ReadyCallback rc = new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj response) {
                        // A failure while dismissing the progress dialog is ignored, so the reply
                        // is still handled.
                        try {
                            dismissProgressDialog ();
                        } catch (Exception exc) {

                        }
                        // Code -1 is handled here instead of in handleErrorResponse. The isAdded
                        // check matters because getString throws when the fragment is no longer
                        // attached.
                        if (response.Code == -1) {

                            if (!isAdded()) {
                                return;
                            }
                            // Only "500/3" gets the retry and logout dialog; every other -1 shows
                            // ErrorText in a plain alert. HttpStatusCode must not be null.
                            if (response.HttpStatusCode.equals("500/3")) {
                                showConnectionError();

                            } else {
                                AppUtils.showAlert(mContext, response.ErrorText , getString(R.string.databreach_title), getString(R.string.databreach_mnu_ok), 0, true );
                            }
                        } else {
                            handleLoginResponse(response);
                        }

                    }
                };

                // The reply arrives in rc, which routes it as described above.
                SessionUtils.postForm(mContext, "/Api/WebClient/" + LOGIN_TAG, params, rc);
            }
        });
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel() {
        // Both branches need the cipher from the biometric manager; when it is null nothing
        // happens and no login starts. With no session token, the stored ev2 value is decrypted
        // with the cipher to recover the token, which is then also saved as ev3. With a token
        // present, the token is encrypted and saved as ev2. A padding or block-size failure while
        // decrypting clears the stored values and ends the biometric login with a message. While
        // encrypting it is only printed, so login is not attempted and the dialog stays open.
        ThisApplication app = ((ThisApplication)mContext.getApplicationContext());
        Cipher cipher = biometricManager.getCipher();


        if(ThisApplication.sessionData.getToken().equals("")) { //ev2

            if(cipher != null) {

                try {
                    String ev2 = SessionUtils.getBioEv2(mContext);
                    // The decrypted value replaces the empty session token before anything is
                    // stored or sent.
                    ThisApplication.sessionData.setToken(CryptoUtil.decryptWith(ev2,cipher));

                    SessionUtils.saveBioEv3(mContext,ThisApplication.sessionData.getToken());
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // login() is posted to the UI thread because it checks isFinishing and
                            // shows the progress dialog.
                            login();
                        }
                    });
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                    handleUndecryptableToken();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    handleUndecryptableToken();
                }
            }

        } else { //ev3
            if(cipher != null) {

                try {
                    // The current token is encrypted with the prompt's cipher and stored as ev2
                    // before login runs.
                    SessionUtils.saveBioEv2(mContext,CryptoUtil.encryptWith(ThisApplication.sessionData.getToken(),cipher));
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            login();
                        }
                    });
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReset() {
        try {
            // Any exception from KsaCache is ignored so the notice is still shown.
            KsaCache.setKsa(mContext, 3);
        } catch (Exception exc) {}

        // The German notice says at least one fingerprint must be enrolled. OK dismisses without
        // notifying the listener.
        AppUtils.showDialog(mContext, "Sie müssen mindestens einen Fingerabdruck hinterlegt haben, um diese Funktion nutzen zu können.", getString(R.string.databreach_title), getString(R.string.databreach_mnu_ok), "", 0, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        }, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-cancellable dialog cannot be closed by back or outside taps; only the button and
        // the result flows close it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_biometric_dialog, container, false);
        ThisApplication app = ((ThisApplication)mContext.getApplicationContext());
        biometricManager = new MyBiometricManager(mContext);
        loginButton = view.findViewById(R.id.biometricBtnHome);
        rootLayout = view.findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(layoutClickListener);
        versionText = (TextView) view.findViewById(R.id.versionsNr);
        // The version is hard-coded and matches the build value sent in login().
        versionText.setText("Version: 2734");
        // The label is replaced only for the plain-cancel case. With logoutOnClose set, the
        // layout's own text stays.
        if(!logoutOnClose) {
            loginButton.setText(getString(R.string.sts_databreach_mnu_cancel));
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(logoutOnClose){
                    SessionUtils.clearBioEv2(mContext);
                    SessionUtils.clearBioEv3(mContext);
                    BiometricLoginListener callback = (BiometricLoginListener) getCallback();
                    if (callback != null) {
                        callback.onBiometricAnmeldungResult(true, false);
                    }
                }
                dismiss();
            }
        });

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager can be null if no view was ever created.
        if (biometricManager != null) {
            biometricManager.shutdownExecutor();
        }
        SharedPreferences settings = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // "loginActive" is reset on destroy as well as on stop, so it ends false however the
        // fragment goes away.
        editor.putBoolean("loginActive", false);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing manager is recreated so the restart below has one to use.
        if(biometricManager == null) {
            biometricManager = new MyBiometricManager(mContext);
        }

            // Restarting on every resume shows the prompt again after the user returns to the app.
            restartBiometric();

    }
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences settings = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // "loginActive" is true only between onStart and onStop or onDestroy.
        editor.putBoolean("loginActive", true);
        editor.commit();
    }
    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences settings = mContext.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("loginActive", false);
        editor.commit();
    }
    /**
     * Every call in this class passes either (true, false) for a login ended by the user or
     * invalidated, or (false, true) for success.
     */
    public interface BiometricLoginListener {
        void onBiometricAnmeldungResult(boolean canceledByUser, boolean success);
    }

    @Override
    public void onMessage(int messageId, CharSequence information) {
        // Message ids 7 and 13 are ignored. Every other id restarts the prompt.
        switch (messageId) {
            case 7:
            case 13:
                break;
            default:
                restartBiometric();
                break;
        }
    }
}
