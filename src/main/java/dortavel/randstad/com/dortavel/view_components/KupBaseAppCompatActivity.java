/*
 * Base activity that hides its window from screenshots or the recents screen, checks for root on
 * creation, and runs the session lifecycle when the app returns to the foreground. onResume runs
 * checkLogoff once each time ThisApplication.started is set. checkLogoff then either logs out
 * (LogoutUser, then LogoutLocal, then StartLogin) or marks a login as required and calls
 * StartLogin, which shows a login dialog chosen by the login state. The flags bNewLogin and
 * bEnableAutoLogoff gate that check: LogoutUser sets the first so the next check is skipped, and
 * StartLogin clears the second so no later check runs until it is turned back on. The activity
 * also handles the results of the phone-call and storage permission requests.
 */
package dortavel.randstad.com.dortavel.view_components;

import absence.AbsenceDialogFragment;
import app.callbacks.ReadyCallback;
import app.chatbot.BaseFragment;
import login.LoginDialog;
import app.pin.BiometricLoginDialog;
import app.pin.BiometricLoginDialog2;
import app.pin.PinLoginDialog;
import security.RootDetector;
import app.util.SessionUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cUnregisterWebclientSessionV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.R;

public class KupBaseAppCompatActivity extends LocaleAwareCompatActivity implements PinLoginDialog.PinLoginCallback, BiometricLoginDialog.BiometricLoginListener {
    /**
     * Starts true. StartLogin sets it to false, after which checkLogoff does nothing until
     * setEnableAutoLogoff(true) is called.
     */
    private boolean bEnableAutoLogoff = true;
    /**
     * Set by LogoutUser so that the next checkLogoff only clears it and does not check the session
     * again.
     */
    public boolean bNewLogin = false;

    public ThisApplication myApp;
    /**
     * Request code that onRequestPermissionsResult matches to show the storage-permission sheet
     * when the permission is denied.
     */
    public static final int REQUEST_STORAGE = 555;

    /**
     * This class never registers the receiver; LogoutLocal only unregisters it.
     */
    public MainActivity.PushReceiver pushReciever;

    /**
     * A pending new-login flag is consumed and nothing else happens. Otherwise, with auto logoff
     * on, state 0 logs the user out unless sessionData.clearForeground() returns true; any other
     * state marks a login as required and shows the matching login dialog.
     */
    private void checkLogoff() {
        if (bNewLogin) setNewLogin(false);
        else {
            if (bEnableAutoLogoff) {
                int iLogoff = SessionUtils.getLoginState(this);
                if (iLogoff == 0) {
                    // A true result ends the check and keeps the session.
                    if (ThisApplication.sessionData.clearForeground()) return;
                    LogoutUser();
                } else {
                    ThisApplication.sessionData.loginRequired = true;
                    StartLogin();
                }
            }
        }
    }

    /**
     * Both login callbacks are empty here, so results that reach this activity change nothing.
     */
    @Override
    public void onPinAnmeldungResult(boolean bSuccess) {
    }

    @Override
    public void onBiometricAnmeldungResult(boolean bSuccess, boolean bLogoff) {
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That exception is swallowed, so the logout always goes on to StartLogin.
     */
    public void LogoutLocal() {
        SessionUtils.resetApplicationState((ThisApplication) getApplication());
        try {
            unregisterReceiver(pushReciever);
        } catch (Exception ex) {

        }
        StartLogin();
    }

    /**
     * Sets bNewLogin first so the next checkLogoff is skipped. The server unregister is sent only
     * when the token is non-empty. LogoutLocal runs at once, without waiting for the reply.
     */
    public void LogoutUser() {
        setNewLogin(true);
        ThisApplication sessionApp = (ThisApplication) getApplication();
        String sCurSessionId = ThisApplication.sessionData.getToken();
        if (sCurSessionId.length() > 0) {
            cUnregisterWebclientSessionV2Request request = new cUnregisterWebclientSessionV2Request(this);
            request.SessionID = sCurSessionId;
            // The body comes from buildEncryptedParams. The empty callback means a failed
            // unregister has no effect on the local logout.
            SessionUtils.postForm(this, "/Api/WebClient/UnregisterWebclientSessionV2?", SessionUtils.buildEncryptedParams(this, request), new ReadyCallback() {
                @Override
                public void readyCallback(DefaultResponseObj obj) {

                }
            });

        }
        LogoutLocal();
    }

    public void StartLogin() {
        // Auto logoff is turned off before any dialog is shown, so later checkLogoff calls do
        // nothing while the login is pending.
        setEnableAutoLogoff(false);
        ThisApplication app = (ThisApplication) getApplication();
        // The login state picks the dialog: 0 shows LoginDialog, 2 shows PinLoginDialog, 1
        // shows BiometricLoginDialog, and 3 shows BiometricLoginDialog2. Any other value shows
        // nothing. Every dialog is non-cancelable, so Back cannot skip the login.
        if (ThisApplication.sessionData.loginRequired) {
            int iLogoff = SessionUtils.getLoginState(this);
            switch (iLogoff) {
                case 0:
                    DialogFragment loginDialog = new LoginDialog();
                    loginDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                    loginDialog.setCancelable(false);
                    loginDialog.show(getSupportFragmentManager(), "");
                    break;
                case 2:
                    DialogFragment pinLoginDialog = new PinLoginDialog();
                    pinLoginDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                    pinLoginDialog.setCancelable(false);
                    pinLoginDialog.show(getSupportFragmentManager(), "");
                    break;
                case 1:
                    BiometricLoginDialog biometricLoginDialog = new BiometricLoginDialog();
                    biometricLoginDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                    biometricLoginDialog.setCancelable(false);
                    biometricLoginDialog.logoutOnClose = true;
                    biometricLoginDialog.show(getSupportFragmentManager(), "");
                    break;
                case 3:
                    BiometricLoginDialog2 biometricLoginDialog2 = new BiometricLoginDialog2();
                    biometricLoginDialog2.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                    biometricLoginDialog2.setCancelable(false);
                    biometricLoginDialog2.isLoggedIn = true;
                    biometricLoginDialog2.show(getSupportFragmentManager(), "");
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        myApp = (ThisApplication) this.getApplication();
        // From Android 13 (TIRAMISU) on, only the recents thumbnail is turned off. Older versions
        // use FLAG_SECURE, which also blocks screenshots of the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setRecentsScreenshotEnabled(false);
        } else {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception ex) {

            }
        }

        // A rooted device gets a full-screen dialog that cannot be cancelled. Any exception from
        // the check is ignored so the activity still finishes creating.
        try {
            RootDetector rootDetector = new RootDetector(this);
            boolean bRooted = rootDetector.isRooted();
            if (bRooted) {
                DialogFragment absDialog = new AbsenceDialogFragment();
                absDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.KupFullScreenDialog);
                absDialog.setCancelable(false);
                absDialog.show(this.getSupportFragmentManager(), "");
            }
        } catch (Exception ignore) {
           //Ignore
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The call request code: when granted, it starts a call to a fixed number. A denial does
        // nothing here.
        if (requestCode == BaseFragment.defaultValue) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "08001234567"));
                startActivity(intent);
            }
        }
        // Empty grant results, as when the request is interrupted, count as a denial. Any request
        // code other than REQUEST_STORAGE, the call code included, is also passed to super.
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission denied: explain it and offer a way to the app's settings page
                View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_storage_permission, null);

                final BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.setContentView(sheetView);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                // The sheet view has a parent only after setContentView. BottomSheetBehavior is
                // taken from that container and expanded, so the whole sheet shows at once rather
                // than at its peek height.
                View parentView = (View) sheetView.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(parentView);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                TextView bSettings = sheetView.findViewById(R.id.sheet_settings);
                bSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open the specific App Info page:
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI with this app's own package name selects this app's
                        // details page, not a general settings screen.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                TextView bCancel = sheetView.findViewById(R.id.sheet_cancel);
                bCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setEnableAutoLogoff(boolean bEnable) {
        bEnableAutoLogoff = bEnable;
    }

    public void setNewLogin(boolean bNew) {
        bNewLogin = bNew;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before checkLogoff runs, so the check runs once each time the flag
        // is set, not on every resume.
        if (ThisApplication.started) {
            ThisApplication.started = false;
            checkLogoff();
        }
    }
}
