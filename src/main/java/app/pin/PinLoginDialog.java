/*
 * Shows a non-cancelable four-digit PIN entry dialog, uses the PIN to decrypt a locally stored PIN
 * id, and sends a SHA-256 hash of id plus PIN to the server as a login request. Text watchers move
 * focus across four one-character fields, and the login button joins them and calls startLogin.
 * startLogin either fails locally, counting wrong PINs, or posts encrypted parameters whose
 * response goes through handleLoginResponse, which routes by the server's action code to message
 * dialogs, handleServerAction or handleErrorResponse. The result reaches the host through
 * PinLoginCallback: true when the stored PIN id was cleared, false after a successful login. The
 * lifecycle overrides keep a shared "loginActive" preference flag in step with whether the dialog
 * is started.
 */
package app.pin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cPortLoginRequestData;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on mContext, getCallback and the progress-dialog helpers of its base fragment; the host
 * must supply a PinLoginCallback for results to be delivered, since every callback use is
 * null-checked and otherwise only dismisses.
 */
public class PinLoginDialog extends KupDialogFragment {

    /**
     * Used only as the source of the window token in hideKeyboard, so the keyboard can be hidden
     * whichever field holds focus.
     */
    private ConstraintLayout rootLayout;
    private EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    private UIRSPTButton loginButton, forgotPinButton;
    private TextView versionText;
    /**
     * Counts local decryption failures for this dialog instance only; it is not persisted, so a
     * freshly created dialog starts again from zero.
     */
    private int wrongPinCount = 0;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // With cancel disabled, back and outside taps cannot close the dialog; it leaves only
        // through the dismiss calls that follow a callback report.
        this.setCancelable(false);
        View layout = paramLayoutInflater.inflate(R.layout.pin_login_dialog_new, paramViewGroup, false);

        rootLayout = layout.findViewById(R.id.pinRootLayout);
        pinDigit1 = layout.findViewById(R.id.pinDigit1);
        pinDigit2 = layout.findViewById(R.id.pinDigit2);
        pinDigit3 = layout.findViewById(R.id.pinDigit3);
        pinDigit4 = layout.findViewById(R.id.pinDigit4);
        loginButton = layout.findViewById(R.id.loginButton);
        forgotPinButton = layout.findViewById(R.id.forgotPinButton);
        versionText = layout.findViewById(R.id.versionText);

        // This label and the build field set in startLogin are separate literals, so changing one
        // does not change the other.
        versionText.setText("Version: 2734");

        ImageView imgView = (ImageView) layout.findViewById(R.id.pin_login_icon);
        // The icon is looked up by resource name through AppUtils rather than by a compile-time
        // id.
        imgView.setImageResource(AppUtils.getDrawableId("bio",mContext));
        
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields add nothing to the string, so a partly filled entry such as 1, 2,
                // empty, empty yields "12", which startLogin receives without a length check.
                String pin = pinDigit1.getText().toString() + pinDigit2.getText().toString() + pinDigit3.getText().toString() + pinDigit4.getText().toString();
                startLogin(pin);
            }
        });

        forgotPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirming button clears the stored PIN id and reports true, meaning the PIN
                // login was abandoned; the other button does nothing, leaving the PIN dialog open.
                AppUtils.showDialog(mContext, mContext.getString(R.string.daten_reset_msg_txt),
                        mContext.getString(R.string.pin_deactivate_msg_title), getString(R.string.ausloggen),
                        getString(R.string.abbrechen), 0, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SessionUtils.clearPinId(mContext);
                                // The callback is cast on each use; with no callback set, the
                                // dialog still dismisses but nobody is told.
                                PinLoginCallback cb = (PinLoginCallback) getCallback();
                                if (cb != null)
                                cb.onPinAnmeldungResult(true);
                                dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });

        setupPinFields();

        return layout;
    }

    /**
     * Must run after the fields are bound in onCreateView, because it installs listeners on all
     * four and then focuses the first one.
     */
    private void setupPinFields() {
        // Hide the cursor and limit every field to a single digit
        pinDigit1.setCursorVisible(false);
        pinDigit1.setTextSize(40);
        // The one-character limit is what the watchers below depend on: they only act when a
        // field's length is exactly 1.
        pinDigit1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinDigit2.setCursorVisible(false);
        pinDigit2.setTextSize(40);
        pinDigit2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinDigit3.setCursorVisible(false);
        pinDigit3.setTextSize(40);
        pinDigit3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinDigit4.setCursorVisible(false);
        pinDigit4.setTextSize(40);
        pinDigit4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        pinDigit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing the field on focus lets a tap on a filled box retype that digit; the
                // resulting empty text reaches the watcher with length 0, so no focus jump happens
                // from the clear itself.
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box_focused));
                } else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box));
                }
            }
        });

        pinDigit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box_focused));
                } else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box));
                }
            }
        });

        pinDigit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box_focused));
                } else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box));
                }
            }
        });

        pinDigit4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box_focused));
                } else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_box));
                }
            }
        });

        // Add TextWatchers to move focus
        pinDigit1.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Moves on only when the next box is still empty. Example: all four boxes hold
                // digits, the user taps box one (cleared on focus) and types 7; box two is filled,
                // so the keyboard hides and focus drops instead of overwriting box two.
                if (s.length() == 1 && pinDigit2.getText().length() == 0) {
                    pinDigit2.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    pinDigit1.clearFocus();
                }
            }
        });

        pinDigit2.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Same rule as the first field, with box three as the target.
                if (s.length() == 1 && pinDigit3.getText().length() == 0) {
                    pinDigit3.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    pinDigit2.clearFocus();
                }
            }
        });

        pinDigit3.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Same rule again, with box four as the target.
                if (s.length() == 1 && pinDigit4.getText().length() == 0) {
                    pinDigit4.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    pinDigit3.clearFocus();
                }
            }
        });

        pinDigit4.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The last box never submits; after its digit the keyboard hides and the user must
                // press the login button.
                if (s.length() == 1) {
                    pinDigit4.clearFocus();
                    hideKeyboard();
                }
            }
        });

        // Requesting focus here also fires the first field's focus listener, which empties it and
        // applies the focused background.
        pinDigit1.requestFocus();
        showKeyboard(pinDigit1);
    }

    /**
     * Flag 0 asks for the soft keyboard with no extra show options.
     */
    private void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, 0);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                rootLayout.getWindowToken(),
                0
        );
    }

    /**
     * Each setText("") goes through the watchers with length 0, so clearing does not move focus
     * between boxes.
     */
    private void clearPinFields() {
        pinDigit1.setText("");
        pinDigit2.setText("");
        pinDigit3.setText("");
        pinDigit4.setText("");
    }

    /**
     * Flow: show progress, decrypt the stored PIN id with the PIN, hash, build and encrypt the
     * request, then post it; the progress dialog is dismissed either in the failure branch below
     * or in the network callback.
     */
    private void startLogin(String pin) {

        showProgressDialog();

        ThisApplication app = (ThisApplication) mContext.getApplicationContext();

        byte[] passwordHash;
        String pin_id = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The entered PIN is the password for the stored PIN id; any of the crypto exceptions
            // caught below is treated as a wrong PIN.
            pin_id = CryptoUtil.decryptWithPassword(mContext, SessionUtils.getPinId(mContext), pin);
            // SHA-256 over the decrypted id followed by the PIN, using the platform default
            // charset, always produces 32 bytes.
            passwordHash = md.digest((pin_id + pin).getBytes());
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException |
                 NoSuchPaddingException | BadPaddingException | InvalidKeySpecException |
                 IllegalBlockSizeException e) {
            // Dismissal failures are swallowed so the wrong-PIN handling below still runs.
            try {
                dismissProgressDialog();
            } catch (Exception e1) {

            }
            clearPinFields();
            AppUtils.showAlert(mContext, mContext.getString(R.string.wrong_pin), mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), 0, true);
            // The alert is shown before the count is checked, so on the third failure the alert
            // appears and the dialog also dismisses behind it.
            wrongPinCount++;
            // The third local decrypt failure clears the stored PIN id and ends the PIN login.
            if (wrongPinCount == 3) {
                SessionUtils.clearPinId(mContext);
                PinLoginCallback cb = (PinLoginCallback) getCallback();
                if (cb != null)
                cb.onPinAnmeldungResult(true);
                dismiss();
            }
            // Marks the local failure so the check below stops before any request is built.
            passwordHash = null;
        }

        if (passwordHash == null) {
            return;
        }


        cPortLoginRequestData requestData = new dortavel.randstad.com.dortavel.classes.cPortLoginRequestData(mContext);
        // The session and push fields are sent empty for this PIN-based login type.
        requestData.tp = 3;
        requestData.SessionID = "";
        // Base64.DEFAULT wraps lines and ends with a newline; the 32-byte hash encodes to 44
        // characters plus that trailing newline, which the replace removes so the value is a
        // single token.
        requestData.Pin = Base64.encodeToString(passwordHash, Base64.DEFAULT).replace("\n", "");
        requestData.PinID = pin_id;
        requestData.PushId = "";
        requestData.build = "2734";
        requestData.isModif = 0;
        // Fourteen digits, year through seconds, taken from the device clock at request time.
        requestData.RequestTime = AppUtils.formatDate(new Date(), "yyyyMMddHHmmss");
        requestData.packageName = mContext.getPackageName();

        // The whole request object is turned into one encrypted parameter string by SessionUtils,
        // which postForm then sends as the form body.
        String encData = SessionUtils.buildEncryptedParams(mContext, requestData);

        // Runs when the post completes; it dismisses progress first so any following alert is not
        // covered by it.
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj async) {

                try {
                    dismissProgressDialog();
                } catch (Exception e) {

                }
                if (async.Code == -1) {
                    // This one status value gets a retry dialog; any other Code -1 shows the
                    // server's error text with the status appended to the title.
                    if (async.HttpStatusCode.equals("500/3")) {
                        showConnectionError(pin);
                    } else {
                        AppUtils.showAlert(mContext, async.ErrorText, mContext.getString(R.string.fehler_txt) + async.HttpStatusCode, mContext.getString(R.string.ok), 0, true);
                    }
                } else { // Korrekte Rückgabe wurde erhalten, jetzt überprüfen wir, ob es sich dabei um ein Login handelt
                    // All codes other than -1 are handed on, including errors, since
                    // handleLoginResponse first checks for a server action before
                    // handleErrorResponse decides by code.
                    handleLoginResponse(async);
                }
            }
        };

        // The post is asynchronous: startLogin returns at once and the result arrives only through
        // readyCallback.
        SessionUtils.postForm(mContext, "/Api/WebClient/LoginWebClientUserV6?", encData, readyCallback);

    }

    /**
     * Builds its own alert because it needs two custom actions; it is non-cancelable so the user
     * must choose retry or reset.
     */
    private void showConnectionError(String pin) {

        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.RandstadAlert);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

        builder.setTitle(mContext.getString(R.string.fehler_txt));
        builder.setCancelable(false);
        builder.setMessage("Bitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.\n\nEs konnte keine Verbindung mit dem Server hergestellt werden.");
        builder.setPositiveButton(mContext.getString(R.string.wiederholen_start_from_scratch), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retrying re-runs the whole of startLogin with the same PIN, including
                // decryption, so a fresh timestamp and hash are sent and wrongPinCount is not
                // touched.
                startLogin(pin);
            }
        });
        // Reset is confirmed by a second dialog; only its confirming button clears the PIN id and
        // reports true, while cancel leaves the PIN dialog open as it was.
        builder.setNegativeButton(mContext.getString(R.string.zugangsdaten_zuruecksetzen_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.RandstadAlert);
                AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                builder.setTitle("");
                builder.setCancelable(false);
                builder.setMessage(mContext.getString(R.string.daten_reset_msg_txt));
                builder.setPositiveButton(mContext.getString(R.string.zuruecksetzen_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SessionUtils.clearPinId(mContext);
                        PinLoginCallback cb = (PinLoginCallback) getCallback();
                        if (cb != null)
                        cb.onPinAnmeldungResult(true);
                        dismiss();
                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog resetDialog = builder.create();
                resetDialog.show();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * mServerAction starts at 99 so that any response without a usable action falls to the default
     * branch and on to handleErrorResponse.
     */
    private void handleLoginResponse(DefaultResponseObj async) {
        int mServerAction = 99;
        String mAlertMsg = "", mAlertTitle = "";
        Boolean mStoreLink = false;
        try {
            // Antwort liegt in der JsonObj vor
            JSONObject json_res = async.Obj;
            // A missing body object skips action parsing entirely and is judged by its code alone.
            if (json_res == null) {
                handleErrorResponse(async);
                return;
            }
            // If "vc" is absent the exception message does not contain the text checked below, so
            // the catch does nothing and the action stays 99, ending in handleErrorResponse just
            // the same.
            JSONObject serverAction = json_res.getJSONObject("vc");
            if (serverAction != null) {
                try {
                    // Fields are read in order and the inner catch keeps what was read before a
                    // missing key. Example: Title and Text present but Action absent leaves the
                    // action at 99, while a missing StoreLinkAnzeigen leaves the parsed action
                    // with mStoreLink false.
                    mAlertTitle = serverAction.getString("Title");
                    mAlertMsg = serverAction.getString("Text");
                    mServerAction = serverAction.getInt("Action");
                    mStoreLink = serverAction.getBoolean("StoreLinkAnzeigen");
                } catch (JSONException jex) {

                }
            }

        } catch (JSONException e) {

            // Matches the message text of the JSON library's type-mismatch exception to detect
            // that "vc" exists but is not an object.
            if (e.toString().contains("cannot be converted to JSONObject")) {
                // "vc" ist kein JSONObject
                handleErrorResponse(async);
                return;
            }


        }
        ThisApplication app = (ThisApplication) this.mContext.getApplicationContext();
        // Actions 0 and 1 behave the same: a message first, then the response continues into
        // handleErrorResponse when the user closes it. Action 2 goes to handleServerAction and
        // does not continue, and every other value goes straight to handleErrorResponse.
        switch (mServerAction) {
            case 0:
                if (mStoreLink == true) {
                    // The store button only opens the store and does not carry on with the login;
                    // the second button continues with handleErrorResponse, where for example Code
                    // 0 still completes the login.
                    AppUtils.showDialog(mContext, mAlertMsg, mAlertTitle, mContext.getString(R.string.playStore), mContext.getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            // link mit Market
                            final String appPackageName = mContext.getPackageName();
                            try {
                                // Tries the store app scheme first and falls back to the web page
                                // when no activity can handle it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleErrorResponse(async);
                        }
                    });
                } else {
                    // Server Action 0 aber ohne Link zum G00gle Play S0re
                    AppUtils.showDialog(mContext, mAlertMsg, mAlertTitle, mContext.getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleErrorResponse(async);
                        }
                    }, null);

                }
                break;
            case 1:
                if (mStoreLink == true) {
                    AppUtils.showDialog(mContext, mAlertMsg, mAlertTitle, mContext.getString(R.string.playStore), mContext.getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            // link mit Market
                            final String appPackageName = mContext.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleErrorResponse(async);
                        }
                    });
                    break;
                } else {
                    // Server Action 1 aber ohne Link zum G00gle Play S0re
                    AppUtils.showDialog(mContext, mAlertMsg, mAlertTitle, mContext.getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleErrorResponse(async);
                        }
                    }, null);
                }
                break;
            case 2:
                // No handleErrorResponse follows here, so after an action 2 message the PIN dialog
                // stays open and no login result is reported.
                handleServerAction(mAlertTitle, mAlertMsg, mServerAction, mStoreLink);
                break;
            default:
                handleErrorResponse(async);
                break;
        }

    }

    /**
     * For action 2 the stored session id and connection mode are removed with a blocking commit,
     * and the in-memory token, device id and push token are blanked before the message is shown.
     */
    private void handleServerAction(String mAlertTitle, String mAlertMsg, int mServerAction, Boolean mStoreLink) {
        if (mServerAction == 2) {
            // SessionId, ConnectionMode und lokal die Session Daten löschen
            SharedPreferences.Editor preferenceEditor = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE).edit();
            preferenceEditor.remove("SessionID");
            preferenceEditor.remove("ConnectionMode");
            preferenceEditor.commit();
            ThisApplication app = (ThisApplication) this.mContext.getApplicationContext();
            app.sessionData.setToken("");
            app.sessionData.deviceId = "";
            app.sessionData.pushToken = "";
        }
        if (mStoreLink == true) {
            // With a store link, the dialog offers only the store button, so the user cannot
            // continue the login from it.
            AppUtils.showDialog(mContext, mAlertMsg, mAlertTitle, mContext.getString(R.string.playStore), "", 0, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    // link mit Market
                    final String appPackageName = mContext.getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                    }

                }
            }, null);
        } else {
            AppUtils.showAlert(mContext, mAlertMsg, mAlertTitle, mContext.getString(R.string.ok), 0, false);
        }
    }

    /**
     * Despite the name, this also completes a successful login: it dispatches on async.Code, and
     * Code 0 is the success path.
     */
    private void handleErrorResponse(DefaultResponseObj async) {
        SharedPreferences.Editor preferenceEditor;
        SharedPreferences sharedPreferences;
        ThisApplication app = (ThisApplication) this.mContext.getApplicationContext();
        // This editor is replaced in the 600 and default branches; only those branches commit
        // preference changes.
        preferenceEditor = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE).edit();
        // shared preferences Infos für falsche Logins
        switch (async.Code) {
            case -1: // -1 = Client : Server nicht erreichbar
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), 0, true);
                break;

            case 0: //0 = OK
                JSONObject json = async.Obj;
                // Login data from the response is stored through SessionUtils before the host
                // activity is registered and the callback fires.
                SessionUtils.applyLoginResponse(mContext, json, true);

                // Registers the hosting activity when none is recorded; if the host cannot be
                // cast, MainActivity is started instead.
                if (app.sessionData.mainActivity == null) {
                    try { // Bestehende MainActivity verwenden
                        MainActivity activity = (MainActivity) getActivity();
                        app.sessionData.mainActivity = activity;
                    } catch (Exception e) {
                        startActivity(new Intent(this.mContext, MainActivity.class));
                    }
                }
                // Reporting false tells the host the PIN login succeeded; dismiss follows so the
                // dialog closes either way.
                PinLoginCallback cb = (PinLoginCallback) getCallback();
                if (cb != null)
                cb.onPinAnmeldungResult(false);
                dismiss();

                break;

            case -2:
                // Shown with the login-error title; no preferences, counters or fields change for
                // this code.
                AppUtils.showAlert(mContext, async.ErrorText, mContext.getString(R.string.anmeldungs_fehler_txt), mContext.getString(R.string.ok), 0, true);
                break;

            // Ends the stored session (id, connection mode, token, last tab) and clears the PIN
            // fields, then records the failure in the persistent counter and time stamp.
            case 600:
                sharedPreferences = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE);
                preferenceEditor = sharedPreferences.edit();
                app.sessionData.lastTabIndex = 0;
                app.sessionData.setToken("");
                clearPinFields();
                preferenceEditor.remove("SessionID");
                preferenceEditor.remove("ConnectionMode");
                preferenceEditor.commit();
                AppUtils.showAlert(mContext, async.ErrorText, mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), 0, true);
                // Uhrzeit des falschen Logins ermitteln
                String dateString = AppUtils.formatDate(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");
                // Incremented from the stored value; nothing in this class ever resets
                // falseLoginCount, so it keeps growing across dialogs and app restarts.
                int falseLoginCount = sharedPreferences.getInt("falseLoginCount", 0);
                falseLoginCount++;
                preferenceEditor.putInt("falseLoginCount", falseLoginCount);
                preferenceEditor.putString("falseLoginTime", dateString);
                preferenceEditor.commit();
                break;

            default:
                sharedPreferences = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE);
                preferenceEditor = sharedPreferences.edit();
                // The stored count is read before incrementing. Example: stored values 0 to 3 give
                // a plain alert, stored 4 (the fifth failure) chains the deactivation notice after
                // OK and clears the fields, and the count is then written as 5.
                falseLoginCount = sharedPreferences.getInt("falseLoginCount", 0);
                if (falseLoginCount == 4) {
                    // Beim 5. falschen Login zusätzlich den Hinweis zur PIN-Deaktivierung anzeigen
                    AppUtils.showDialog(mContext, async.ErrorText, mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            AppUtils.showDialog(mContext, mContext.getString(R.string.pin_deactivated_message), mContext.getString(R.string.pin_deactivate_msg_title), mContext.getString(R.string.ok), "", 0, false, null, null);
                            clearPinFields();
                        }
                    }, null);
                } else {
                     // This branch leaves the entered digits in place, unlike the fifth-failure
                     // path, which clears them.
                     AppUtils.showAlert(mContext,async.ErrorText , mContext.getString(R.string.fehler_txt), mContext.getString(R.string.ok), 0, true);
                }
                // Uhrzeit des falschen Logins ermitteln
                dateString = AppUtils.formatDate(Calendar.getInstance(Locale.GERMAN).getTime(), "yyyyMMddHHmm");
                falseLoginCount++;
                preferenceEditor.putInt("falseLoginCount", falseLoginCount);
                preferenceEditor.putString("falseLoginTime", dateString);
                preferenceEditor.commit();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the flag is false even if onStop was skipped; commit
        // writes synchronously.
        SharedPreferences.Editor preferenceEditor = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean("loginActive", false);
        preferenceEditor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences.Editor preferenceEditor = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE).edit();
        // Set on every start, so the flag is true while the dialog is visible and false again
        // after onStop or onDestroy.
        preferenceEditor.putBoolean("loginActive", true);
        preferenceEditor.commit();

    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor preferenceEditor = mContext.getSharedPreferences("randstad.dortavel", mContext.MODE_PRIVATE).edit();
        preferenceEditor.putBoolean("loginActive", false);
        preferenceEditor.commit();
    }

    /**
     * zurueckGewiesen is true when the PIN path was abandoned and the stored PIN id cleared
     * (forgot PIN, third decrypt failure, reset confirmation), and false only after a Code 0
     * login.
     */
    public interface PinLoginCallback {
        void onPinAnmeldungResult(boolean zurueckGewiesen);
    }

}
