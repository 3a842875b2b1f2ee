/*
 * Runs a biometric prompt and, once the user is recognised, posts an encrypted login request and
 * acts on the reply. Control flows from startAuthentication through onAuthenticationSucceeded to
 * performLogin. The server reply then goes through handleLoginResponse, which may first show a
 * server-supplied message, and ends in handleErrorResponse, which dispatches on the reply code.
 * The retry button and the fingerprint-dialog lookup let the prompt be restarted, while the shared
 * executor lives until onDestroy. The boolean "loginActive" preference is set while the dialog is
 * started and cleared on stop and destroy.
 */
package app.pin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.biometric.FingerprintDialogFragment;
import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cLoginRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that runs a BiometricPrompt and, once the user is recognised, sends the login request and
 * handles its reply. The outcome goes to getCallback() as a
 * BiometricLoginDialog.BiometricLoginListener: (false, true) after a successful login, (true,
 * false) after the user gives up or deletes the biometric login.
 */
@SuppressWarnings("deprecation")
public class BiometricLoginDialog2 extends KupDialogFragment {

    private ImageView fingerprintIcon;
    private UIRSPTButton logoutButton, retryButton;
    private ConstraintLayout contentLayout;
    private TextView versionText;
    /**
     * Single thread on which BiometricPrompt delivers its callbacks; it is created lazily and
     * replaced once shut down, so a dialog can start authentication again after onDestroy has shut
     * it down.
     */
    private ExecutorService executor;
    /**
     * Set by the caller before the dialog is shown; it decides whether the logout button just
     * closes the dialog or offers to delete the stored biometric login.
     */
    public boolean isLoggedIn = false;

    /**
     * Builds a fresh prompt bound to the hosting FragmentActivity and shows it; mContext must be a
     * FragmentActivity or the casts below fail.
     */
    private void startAuthentication() {

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The callbacks run on this executor's thread, not the main thread, so every view or
        // dialog call below goes through runOnUiThread. A new prompt is made on each call; the
        // executor is shared and shut down in onDestroy.
        final BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity)mContext, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // Every error branch re-arms the retry button, which retryClickListener disarmed,
                // so the user can always start a new prompt; the branches differ only in which
                // alert is shown.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_LOCKOUT:
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                retryButton.setOnClickListener(retryClickListener);
                                retryButton.setEnabled(true);
                                AppUtils.showAlert(mContext, mContext.getString(R.string.biometric_lockout), getString(R.string.string_app_title), getString(R.string.string_ok), 0, false);
                            }
                        });
                        break;

                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                retryButton.setOnClickListener(retryClickListener);
                                retryButton.setEnabled(true);
                                AppUtils.showAlert(mContext, mContext.getString(R.string.biometric_lockout_permanent), getString(R.string.string_app_title), getString(R.string.string_ok), 0, false);
                            }
                        });
                        break;

                    // A cancel or a tap on the negative button is a deliberate choice, so no alert
                    // is shown, only the retry button is restored.
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                retryButton.setOnClickListener(retryClickListener);
                                retryButton.setEnabled(true);
                            }
                        });
                        break;

                    case BiometricPrompt.ERROR_NO_BIOMETRICS:
                    case BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL:
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                retryButton.setOnClickListener(retryClickListener);
                                retryButton.setEnabled(true);
                                AppUtils.showAlert(mContext, mContext.getString(R.string.biometric_no_enrolment), getString(R.string.string_app_title), getString(R.string.string_ok), 0, false);
                            }
                        });
                        break;

                    case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                    case BiometricPrompt.ERROR_UNABLE_TO_PROCESS:
                    case BiometricPrompt.ERROR_VENDOR:
                    case BiometricPrompt.ERROR_HW_NOT_PRESENT:
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                retryButton.setOnClickListener(retryClickListener);
                                retryButton.setEnabled(true);
                                // The numeric error code is placed between a prefix and a suffix
                                // string, so the alert shows the raw library code the user can
                                // report.
                                AppUtils.showAlert(mContext, mContext.getString(R.string.biometric_error_prefix) + errorCode + mContext.getString(R.string.biometric_error_suffix), getString(R.string.string_app_title), getString(R.string.string_ok), 0, false);
                            }
                        });
                        break;

                    default:
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                retryButton.setOnClickListener(retryClickListener);
                                retryButton.setEnabled(true);
                                AppUtils.showAlert(mContext, mContext.getString(R.string.biometric_error_code) + errorCode, getString(R.string.string_app_title), getString(R.string.string_ok), 0, false);
                            }
                        });
                        break;
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                ThisApplication app = (ThisApplication)mContext.getApplicationContext();

                // With no token in the session, the one kept through SessionUtils.getBioEv3 is
                // restored before logging in; with a token present, that token is saved through
                // saveBioEv3 so a later biometric login can reuse it. Both paths then log in on
                // the UI thread.
                if (app.sessionData.getToken().equals("")) {
                    String bioEv3 = SessionUtils.getBioEv3(mContext);
                    app.sessionData.setToken(bioEv3);

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            performLogin();
                        }
                    });

                } else {
                    String bioEvelope2 = app.sessionData.getToken();
                    SessionUtils.saveBioEv3(mContext, bioEvelope2);

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            performLogin();
                        }
                    });
                }
            }

        });

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(mContext.getString(R.string.string_authentication_title))
                .setSubtitle(mContext.getString(R.string.string_authenticate_to_login))
                .setNegativeButtonText(getString(R.string.string_abort))
                .build();

        //startup the dialog
        Handler handler = new Handler();
        // Posting with zero delay defers authenticate until the current main-thread work, such as
        // onCreateView returning the root view, has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                biometricPrompt.authenticate(promptInfo);
            }
        }, 0);
    }

    /**
     *
     * @return BiometricPrompt dialog or null of it does not exist
     */
    private FingerprintDialogFragment findFingerprintDialog() {
        // Looks the system fingerprint dialog up by its fragment tag; any failure, such as a host
        // that is not a FragmentActivity or a fragment of another type, yields null instead of an
        // exception.
        try {
            if (mContext != null) {
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                if (fragmentManager != null) {
                    return (FingerprintDialogFragment) fragmentManager.findFragmentByTag("FingerprintDialogFragment");
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Non-cancelable alert offering either a new login attempt or offline use; AlertDialog buttons
     * close the dialog they belong to before their listener runs.
     */
    private void showConnectionErrorDialog() {
    	String strTitle = "Bitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.\n\nEs konnte keine Verbindung mit dem Server hergestellt werden.";

        String strMessage = "";

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(mContext, R.style.AlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
		builder.setTitle(getString(R.string.string_app_title));
    	builder.setCancelable(false);
    	builder.setMessage(strTitle);

    	strMessage = mContext.getString(R.string.string_apps_check_again);
		builder.setPositiveButton(strMessage, new DialogInterface.OnClickListener() {
    			
				public void onClick(DialogInterface dialog, int which) {
    			    // Retries the whole request with the same session token and device id, and
    			    // shows a new progress dialog.
    			    performLogin();
    			}
    	});

    	strMessage = mContext.getString(R.string.button_continue_offline);
    	builder.setNegativeButton(strMessage, new DialogInterface.OnClickListener() {
    			
    			// Offline use needs a second confirmation dialog before any state is reset.
    			public void onClick(DialogInterface dialog, int which) {
    				
    				ContextThemeWrapper themeWrapper = new ContextThemeWrapper(mContext, R.style.AlertDialogTheme);
    				AlertDialog.Builder myBuilder = new AlertDialog.Builder(themeWrapper);
    				
    				myBuilder.setTitle("");
    				myBuilder.setCancelable(false);
    				myBuilder.setMessage(mContext.getString(R.string.t_offline_zwangs));
    				
    				final String strOK = mContext.getString(R.string.button_understood);
    				myBuilder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
    						
						public void onClick(DialogInterface dialog, int which) {
							
		        			ThisApplication app = (ThisApplication)mContext.getApplicationContext();
		        			// Resets the application state, then reports a cancel (true, false) to
		        			// the listener and closes this dialog.
		        			SessionUtils.resetApplicationState(app);

							BiometricLoginDialog.BiometricLoginListener callback = ((BiometricLoginDialog.BiometricLoginListener)getCallback());
		                	if(callback != null)
		                		callback.onBiometricAnmeldungResult(true, false);
                			
                			dismiss();							
						}
    				});

    				final String strAbort = getString(R.string.string_abort);
    				myBuilder.setNegativeButton(strAbort, new DialogInterface.OnClickListener() {
    						
    					// Both alerts are already closed at this point, so the user is back on the
    					// biometric dialog.
    					public void onClick(DialogInterface dialog, int which) {
    						
    						//do nothing
    					}
    				});
    				
    				AlertDialog myAlertDialog = myBuilder.create();
    				myAlertDialog.show();
    			}
    		});
    	
    	AlertDialog myAlertDialog = builder.create();
    	myAlertDialog.show();
    
    }
    
    /**
     * Checks the reply for an optional "vc" object carrying a title, text, action code and
     * store-link flag. Any reply without one goes straight to handleErrorResponse, and so does a
     * reply whose body is not a JSON object.
     */
    private void handleLoginResponse(DefaultResponseObj obj) {

        String vcMessage = "", vcTitle = "";
        int iVcAction = 99;
        boolean bVcFound = false;
        Boolean vcstoreLinkAnzeigen = false;

        JSONObject vcObj = null;
        JSONObject lokalerObj = null;

        try{

            vcObj = obj.Obj;

            if (vcObj == null){
                handleErrorResponse(obj);
                return;
            }

            // A missing key and an explicit JSON null are treated the same: no message to show.
            if (vcObj.has("vc") && !vcObj.isNull("vc")) {
                lokalerObj = vcObj.getJSONObject("vc");
                if (lokalerObj != null) {
                    bVcFound = true;
                    vcTitle = lokalerObj.getString("Title");
                    vcMessage = lokalerObj.getString("Text");
                    iVcAction = lokalerObj.getInt("Action");
                    vcstoreLinkAnzeigen = lokalerObj.getBoolean("StoreLinkAnzeigen");
                }

            } else {
                bVcFound = false;
            }

        } catch (JSONException e) {
            // Other JSON errors fall through with whatever was read so far; for example, a "vc"
            // lacking "Action" leaves bVcFound true and iVcAction at 99, so the unknown-action
            // branch below still hands the reply on.
            String str = e.toString();
            if (str.contains("cannot be converted to JSONObject")) {
                handleErrorResponse(obj);
                return;
            }
        }

        if (bVcFound == false) {
            handleErrorResponse(obj);
            return;
        } else {

            ThisApplication app = (ThisApplication)mContext.getApplicationContext();

            // Mitteilung anzeigen und dann die Antwort weiter verarbeiten
            if (iVcAction == 0 || iVcAction == 1) {
                // Actions 0 and 1 show the message first and continue with the normal reply only
                // when the user presses OK. With a store link, pressing "update now" opens the
                // store instead and the reply is not processed further.
                if (vcstoreLinkAnzeigen == true) {
                    AppUtils.showDialog(mContext, vcMessage, vcTitle, mContext.getString(R.string.string_update_now), getString(R.string.string_ok), 0, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { // Google Store Link
                                    final String appPackageName = mContext.getPackageName();
                                    try {
                                        // The market: URI needs an installed store app; without
                                        // one, ActivityNotFoundException triggers the web URL for
                                        // the same package.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    }

                                    catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK in the store variant resumes normal processing, exactly
                                    // as the plain variant does.
                                    handleErrorResponse(obj);
                                }
                            });

                } else {
                    AppUtils.showDialog(mContext, vcMessage, vcTitle,  getString(R.string.string_ok), "", 0, false,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { // OK
                                    handleErrorResponse(obj);
                                }
                            },
                            null);
                }


                // Sitzung zurücksetzen und Mitteilung anzeigen
            } else if (iVcAction == 2) {
                // Action 2 clears the session and only shows the message; the login reply itself
                // is not processed, so the dialog stays open.
                showLoginMessage(vcTitle, vcMessage, iVcAction, vcstoreLinkAnzeigen);

            } else

            // unbekannte vcAction, Antwort normal verarbeiten
            {
                // An unknown action code, including the default 99, ignores the message and
                // processes the reply normally.
                handleErrorResponse(obj);
            }
        }
    }

    /**
     * For action 2 it removes the stored session id and the "ConnectionMode" preference and blanks
     * the device id and push token in the session data. For any action it then shows the message,
     * with a store button alone when the flag is set, otherwise as a plain alert.
     */
    private void showLoginMessage(String vcTitle, String vcMessage, int iVcAction, Boolean vcstoreLinkAnzeigen) {

        // Löschen der SessionId erzwingen
        if (iVcAction == 2) {
            Context context = mContext;
            SharedPreferences mPrefs = context.getSharedPreferences("randstad.dortavel", 0);
            SharedPreferences.Editor ed = mPrefs.edit();

            SessionUtils.clearSessionId(mContext);
            ed.remove("ConnectionMode");
            ed.commit();

            ThisApplication app = (ThisApplication)mContext.getApplicationContext();
            SessionUtils.clearSessionId(mContext);
            ThisApplication.sessionData.deviceId = "";
            ThisApplication.sessionData.pushToken = "";
        }

        // The store variant passes no negative text and a null listener, so its only button leads
        // to the store.
        if(vcstoreLinkAnzeigen == true) {
            AppUtils.showDialog(mContext, vcMessage, vcTitle, mContext.getString(R.string.string_update_now), "", 0, false,
              new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { // Google Store Link
                        final String appPackageName = mContext.getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        }
                        catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }
                ,
                null
            );

        }
        else
            AppUtils.showAlert(mContext, vcMessage, vcTitle, getString(R.string.string_ok), 0, false);
    }
    
	/**
	 * Central dispatcher for every reply code, including success; it always removes the progress
	 * dialog first. Codes -1 and -2 show an alert, 0 completes the login, and 600 clears the
	 * session and counts the failure.
	 */
	private void handleErrorResponse(DefaultResponseObj obj) {
   
		dismissProgressDialog();
		
    	JSONObject json = obj.Obj;

    	ThisApplication app = (ThisApplication)mContext.getApplicationContext();

        Context context = mContext;
		SharedPreferences mPrefs = context.getSharedPreferences("randstad.dortavel", 0);
		SharedPreferences.Editor ed = mPrefs.edit();

    	// Error
    	// 	Error 	-1: lokaler Fehler: z.B. Server nicht erreichbar 
    	// 			-2: Serverfehler
    	// 	 		 0: kein Fehler
        //          600: fehlgeschlagene Anmeldung, Sitzung wird gelöscht
    	int iError = obj.Code;
    	String vcErrorText = "";

		switch (iError) {

			// Error
            // 	Error 	-1: lokaler Fehler: z.B. Server nicht erreichbar
			case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.string_app_title), getString(R.string.string_ok), 0, true);
				break;

				// Error 	-2: Serverfehler
			case -2:

				vcErrorText =  obj.ErrorText;
                AppUtils.showAlert(mContext, vcErrorText, getString(R.string.string_error), getString(R.string.string_ok), 0, true);
                break;

			// Error
	    	// 	 		 0: kein Fehler
			case 0:

				// Code 0 stores the login data from the reply and, if no main activity is
				// registered yet, records the hosting activity.
				SessionUtils.applyLoginResponse(mContext, json, true);
				if(ThisApplication.sessionData.mainActivity == null) {
                    try {
                        // A host that is not a MainActivity throws ClassCastException here, and
                        // MainActivity is started instead.
                        ThisApplication.sessionData.mainActivity = (MainActivity) getActivity();
                    } catch(Exception e) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    }
                }

                // Success is reported as (false, true), and only then is this dialog dismissed.
                BiometricLoginDialog.BiometricLoginListener callback = ((BiometricLoginDialog.BiometricLoginListener)getCallback());
                if(callback != null)
                	callback.onBiometricAnmeldungResult(false, true);

                dismiss();

	        	// Login erfolgreich

				break;

            case 600:

                // Code 600 means a rejected login: the token, stored session id and connection
                // mode are dropped, so the next biometric success must fall back to the saved
                // token.
                SharedPreferences prefs = mContext.getSharedPreferences("randstad.dortavel", 0);

                SharedPreferences.Editor loginEditor = prefs.edit();

                ThisApplication.sessionData.lastTabIndex = 0;
                ThisApplication.sessionData.setToken("");
                loginEditor.remove("SessionID");
                loginEditor.remove("ConnectionMode");
                loginEditor.commit();
                AppUtils.showAlert(mContext, obj.ErrorText, getString(R.string.string_app_title), getString(R.string.string_ok), 0, true);
                Calendar cal = Calendar.getInstance(Locale.GERMAN);
                Date date = cal.getTime();

                String vcLoginTime = AppUtils.formatDate(date, "yyyyMMddHHmm");

                // The failed-login counter is incremented and stamped with the current time as
                // yyyyMMddHHmm; for example, a stored count of 2 becomes 3.
                String vcLoginNo = String.valueOf(prefs.getInt("falseLoginCount", 0) + 1);
                loginEditor.putInt("falseLoginCount", Integer.valueOf(vcLoginNo));
                loginEditor.putString("falseLoginTime", vcLoginTime);
                loginEditor.commit();

                break;

            default:
                // Any other code does nothing further: no callback is made and the dialog stays
                // open.
                break;
			}
	}

    /**
     * Sends the login request asynchronously. It shows a progress dialog, waits for a push token,
     * builds and encrypts a cLoginRequest, posts it, and routes the reply to the handlers above.
     */
    private void performLogin() {

        // A finishing activity cannot host the progress or alert dialogs, so no request is sent.
        if(((Activity)mContext).isFinishing()) {
            return;
        }

        showProgressDialog();

        ThisApplication app = (ThisApplication)mContext.getApplicationContext();
        SharedPreferences mPrefs = mContext.getSharedPreferences("randstad.dortavel", 0);

        // SessionId und DeviceId
        final String sessionId = ThisApplication.sessionData.getToken();
        final String deviceId = mPrefs.getString("DeviceID", "");

        // The session token and DeviceID are read before the asynchronous token fetch, so a change
        // made while it runs does not affect this request.
        SessionUtils.fetchFirebaseToken(new SessionUtils.TokenCallback() {
            @Override
            public void onToken(String vcToken) {

                // PushId
                String pushId = vcToken;
                // An empty push token is sent as it is; otherwise it is URL-safe base64 encoded
                // and marked with a "base64:" prefix.
                if (!pushId.isEmpty())
                    pushId = "base64:" + AppUtils.base64UrlEncode(pushId);

                // The same build number is hard-coded into the version text in onCreateView, so
                // the two must be changed together.
                String build = "2734";

                //Request
                cLoginRequest params = new cLoginRequest(mContext);
                params.tp = 2;
                params.SessionID = sessionId;
                params.DeviceID = deviceId;
                params.PushId = pushId;
                params.build = build;
                params.isModif = 2;

                Calendar cal = Calendar.getInstance(Locale.GERMAN);
                Date requestTime = cal.getTime();
                // The request time is sent as yyyyMMddHHmmss, to the second, unlike the
                // minute-precision failure stamp.
                params.RequestTime = AppUtils.formatDate(requestTime, "yyyyMMddHHmmss");

                params.packageName = mContext.getPackageName();

                // All request fields, including the request time, are encrypted together, so every
                // field must be set before this call.
                String encParams = SessionUtils.buildEncryptedParams(mContext, params);
                String command = "/Api/WebClient/LoginWebClientUserV6?";

                //Request
                final ReadyCallback callback = new ReadyCallback() {
                    @Override
                    public void readyCallback(DefaultResponseObj arg) {

                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {
                        }

                        // Code -1 is a local transport failure, handled here rather than in
                        // handleErrorResponse.
                        if (arg.Code == -1) {

                            // A detached fragment cannot call getString or show dialogs, so the
                            // reply is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            // Only the "500/3" status gets the retry/offline dialog; other
                            // transport failures get a plain alert with the error text.
                            if (arg.HttpStatusCode.equals("500/3")) {
                                showConnectionErrorDialog();
                            } else {
                                AppUtils.showAlert(mContext, arg.ErrorText, getString(R.string.string_app_title), getString(R.string.string_ok), 0, true);
                            }
                        } else {
                            handleLoginResponse(arg);
                        }
                    }
                };
                SessionUtils.postForm(mContext, command, encParams, callback);
            }
        });

    }

    public BiometricLoginDialog2() {
        super();
    }

    public void dismissFingerprintDialog() {

        // The lookup is repeated after the showing check, because that check only reports whether
        // a fragment is resumed.
        if (isFingerprintDialogShowing()) {
            DialogFragment dialogFragment = findFingerprintDialog();
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * Counts as showing only when the fragment exists and is resumed; a fragment that is still
     * attached but paused returns false.
     */
    public boolean isFingerprintDialogShowing() {
        Fragment fingerprintFragment = findFingerprintDialog();
        if (fingerprintFragment == null) {
            return false;
        } else {
            return fingerprintFragment.isResumed();
        }
    }

    /**
     * Closes any resumed system prompt, then starts a new one only if none is still resumed, so
     * two prompts are not stacked.
     */
    public void restartAuthentication() {
        dismissFingerprintDialog();
        if (!isFingerprintDialogShowing()) {
            startAuthentication();
        }
    }

    /**
     * Tapping the content area restarts authentication without touching the retry button's state.
     */
    View.OnClickListener layoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            restartAuthentication();

        }
    };

    /**
     * Disarms and disables the retry button before restarting, so repeated taps cannot start
     * overlapping prompts; an error callback re-arms it.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            retryButton.setOnClickListener(null);
            retryButton.setEnabled(false);
            restartAuthentication();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The dialog cannot be dismissed by back or outside taps; closing goes only through the
        // logout button or the login outcome.
        setCancelable(false);
        View rootView = inflater.inflate(
                R.layout.dialog_login_biometric, container, false);

        ThisApplication app = (ThisApplication)mContext.getApplicationContext();

        logoutButton = rootView.findViewById(R.id.bio_logout);
        retryButton = rootView.findViewById(R.id.bio_retry);
        contentLayout = rootView.findViewById(R.id.clLayout);
        contentLayout.setOnClickListener(layoutClickListener);
        fingerprintIcon = rootView.findViewById(R.id.iv_bio);
        fingerprintIcon.setImageResource(AppUtils.getDrawableId("bio", mContext));
        versionText = (TextView)rootView.findViewById(R.id.tv_version);
        versionText.setText("Version: 2734");

        // When not logged in, the logout button works as a plain abort that dismisses the dialog
        // without calling the listener.
        if(!isLoggedIn)
            logoutButton.setText(getString(R.string.string_abort));

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When logged in, a confirmation dialog either deletes the stored biometric login
                // and reports (true, false), or restarts the prompt on "go back".
                if(isLoggedIn) {
                    AppUtils.showDialog(mContext, mContext.getString(R.string.t_offline_zwangs), getString(R.string.t_anmeldemethode_loeschen_titel), getString(R.string.string_delete), getString(R.string.string_go_back),
                            0, false, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    SessionUtils.clearBioEv2(mContext);
                                    SessionUtils.clearBioEv3(mContext);

                                    BiometricLoginDialog.BiometricLoginListener callback = ((BiometricLoginDialog.BiometricLoginListener)getCallback());
                                    if(callback != null)
                                        callback.onBiometricAnmeldungResult(true, false);

                                    dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    restartAuthentication();
                                }
                            });
                } else
                    dismiss();

            }
        });

        // The prompt starts as soon as the view is built; the deferred authenticate call in
        // startAuthentication runs after this method returns.
        retryButton.setOnClickListener(retryClickListener);
        restartAuthentication();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Shutting down lets pending callbacks finish but accepts no new ones; startAuthentication
        // replaces a shut-down executor.
        if (executor != null) {
            executor.shutdown();
        }

        Context context = mContext;
        SharedPreferences mPrefs = context.getSharedPreferences("randstad.dortavel", 0);
        SharedPreferences.Editor ed = mPrefs.edit();
        // Cleared here as well as in onStop, so the flag ends false however the dialog goes away.
        ed.putBoolean("loginActive", false);
        ed.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        Context context = mContext;
        SharedPreferences mPrefs = context.getSharedPreferences("randstad.dortavel", 0);
        SharedPreferences.Editor ed = mPrefs.edit();
        // Marks a login dialog as visible for as long as the fragment is started.
        ed.putBoolean("loginActive", true);
        ed.commit();
    }

    @Override
    public void onStop() {
        super.onStop();

        Context context = mContext;
        SharedPreferences mPrefs = context.getSharedPreferences("randstad.dortavel", 0);
        SharedPreferences.Editor ed = mPrefs.edit();
        // Cleared whenever the dialog leaves the screen, including when the app goes to the
        // background.
        ed.putBoolean("loginActive", false);
        ed.commit();
    }

}
