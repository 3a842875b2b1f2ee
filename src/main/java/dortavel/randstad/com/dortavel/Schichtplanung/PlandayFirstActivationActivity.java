/*
 * Shown at first activation. In onCreate it reports to the server that this notice was read, using
 * a GET request that carries the session token. It offers a close button and a shortcut to the
 * app's system settings page. The shortcut is hidden when notifications are already enabled. Back
 * is ignored, so the close button is the only way to leave.
 */
package dortavel.randstad.com.dortavel.Schichtplanung;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import locale.LocaleContextWrapper;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupBaseAppCompatActivity;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class PlandayFirstActivationActivity extends KupBaseAppCompatActivity {
    /**
     * Non-null while the mark-as-read request runs. It guards against a second request and is
     * cleared by whichever response path runs.
     */
    private ProgressDialog progressDialog = null;

    UIRSPTButton closeButton;
    UIRSPTButton settingsButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is wrapped here, before any view exists, so the screen's texts use the
        // wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_first_activation);
        closeButton = (UIRSPTButton)findViewById(R.id.closeButton);
        settingsButton = (UIRSPTButton)findViewById(R.id.settingsButton);

        closeButton.setOnClickListener(closeListener);
        settingsButton.setOnClickListener(settingsListener);

        // The notification check runs once, in onCreate. If the user enables notifications in
        // settings and comes back, the button stays visible.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getBaseContext());
        boolean isEnabled = notificationManager.areNotificationsEnabled();
        if(isEnabled){
            // INVISIBLE instead of GONE keeps the button's space, so the layout does not shift.
            settingsButton.setVisibility(View.INVISIBLE);
        }

        // The read mark is sent as soon as the screen is created, before the user taps anything.
        markFirstActivationRead();
    }

    /**
     * Swallowing back forces the user to leave through the close button.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    View.OnClickListener closeListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener settingsListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens this app's own details page in system settings. The package URI identifies
            // which app.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    };


    public void markFirstActivationRead() {
        // A second call while the spinner shows is ignored, so only one request is in flight.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(PlandayFirstActivationActivity.this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        final ThisApplication mApp = ((ThisApplication)getApplication());

        // The token goes in plain in the query string, not as encrypted form parameters.
        SessionUtils.getRequest(this,
                "/Api/WebClient/setFirstActivationRead",
                "?SessionID=" + ThisApplication.sessionData.getToken(),
                new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj resultObject) {
                        // Code -1 is handled here with the server text. Every other code goes to
                        // handleFirstActivationResponse, which dismisses the spinner itself.
                        if (resultObject.Code == -1) {
                            try{
                                progressDialog.dismiss();
                                progressDialog = null;
                            }catch (Exception ex0){
                            }
                            AppUtils.showAlert(
                                PlandayFirstActivationActivity.this,
                                resultObject.ErrorText,
                                getString(R.string.err_001_s),
                                getString(R.string.str_btn_ok),
                                0,
                                true
                            );
                        } else{
                            handleFirstActivationResponse(resultObject);
                        }
                    }
                }
        );
    }

    /**
     * The spinner is dismissed first. The try/catch covers the case where it is already null.
     * Success (0) shows nothing, -1 shows a fixed connection message, and any other code shows the
     * server text.
     */
    public void handleFirstActivationResponse(DefaultResponseObj cResult) {
        try{
            progressDialog.dismiss();
            progressDialog = null;
        }catch (Exception ex0){
        }

        switch(cResult.Code){
            // Default Code (OK)
            case 0:
                // rien!
                break;
            // Default Code (-1) -> Fehler beim Request
            case -1:
                AppUtils.showAlert(
                        PlandayFirstActivationActivity.this,
                        "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.",
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
            default:
                AppUtils.showAlert(
                        PlandayFirstActivationActivity.this,
                        cResult.ErrorText,
                        getString(R.string.err_001_s),
                        getString(R.string.str_btn_ok),
                        0,
                        true
                );
                break;
        }
    }
}
