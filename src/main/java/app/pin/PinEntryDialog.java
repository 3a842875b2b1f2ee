/*
 * Runs a dialog that takes the user through choosing a four-digit PIN, repeating it and entering a
 * password, and then registers the PIN with the server. The step field drives the flow:
 * pinClickListener reads the four single-character digit boxes and calls setStep, which changes
 * the visible fields, the title and the keyboard focus for the next stage. Reaching FINALIZE calls
 * submitRegistration, which hands the PIN and password to a PinRegistrationTask; its
 * RegistrationResponseHandler later calls back into handleRegisterResponse. On success the
 * returned PinID is encrypted with the PIN and stored, and the host's PinResultListener is told.
 */
package app.pin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.picker.InputType;
import app.picker.VerificationStep;

import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host receives the result through getCallback, which handleRegisterResponse casts to
 * PinResultListener, so a non-null callback that does not implement that interface makes the cast
 * throw ClassCastException.
 */
public class PinEntryDialog extends KupDialogFragment {

    private ConstraintLayout rootLayout;
    private EditText digit1, digit2, digit3, digit4;
    private UIRSPTInput passwordInput;
    private TextView titleText;
    private UIRSPTButton confirmButton;
    private UIRSPTButton cancelButton;
    /**
     * Holds the four digits from the first entry; it is reset to empty whenever the flow returns
     * to FIRST_CHECK, and it is both the PIN sent to the server and the password used to encrypt
     * the returned PinID.
     */
    private String firstPin = "";
    private String secondPin = "";
    /**
     * Only setStep assigns this, and pinClickListener switches on it to decide what a press of the
     * confirm button does.
     */
    private VerificationStep step = VerificationStep.FIRST_CHECK;

    /**
     * In the shown code onPinResult is only ever called with true, after the encrypted PinID has
     * been saved; failures show an alert instead.
     */
    public interface PinResultListener {
        void onPinResult(boolean success);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches do not close the dialog, so only the cancel button or a
        // successful registration dismisses it.
        setCancelable(false);
        final View view = inflater.inflate(R.layout.fragment_pin_entry, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        titleText = view.findViewById(R.id.titleText);
        confirmButton = view.findViewById(R.id.confirmButton);
        // A single confirm button drives every stage; what it does depends on the current step.
        confirmButton.setOnClickListener(pinClickListener);
        cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        passwordInput = view.findViewById(R.id.passwordInput);
        passwordInput.initialize(mContext, "", true, true, InputType.SINGLELINE);

        digit1 = view.findViewById(R.id.digit1);
        digit2 = view.findViewById(R.id.digit2);
        digit3 = view.findViewById(R.id.digit3);
        digit4 = view.findViewById(R.id.digit4);
        // Must run after all four digit boxes are looked up, because it configures each one and
        // then focuses digit1.
        setupDigitFields();

        // Depends on titleText and passwordInput already being assigned above; it clears the
        // boxes, hides the password field and sets the first title.
        setStep(VerificationStep.FIRST_CHECK);

        ImageView iconView = view.findViewById(R.id.iconView);
        // The icon is resolved by resource name at runtime rather than by an R constant.
        int drawableId = AppUtils.getDrawableId("bio", mContext);
        iconView.setImageResource(drawableId);

        return view;
    }

    /**
     * Makes each digit box hold one character with no cursor and chains them so that typing moves
     * focus forward. For example, typing 1, 2, 3, 4 into empty boxes moves focus from digit1 to
     * digit2, digit3 and digit4, and the digit in digit4 hides the keyboard.
     */
    private void setupDigitFields() {
        digit1.setCursorVisible(false);
        digit1.setTextSize(40);
        // The one-character limit means that a length of 1 in the watchers below always means that
        // the box is filled.
        digit1.setFilters(new android.text.InputFilter[]{ new android.text.InputFilter.LengthFilter(1) });
        digit2.setCursorVisible(false);
        digit2.setTextSize(40);
        digit2.setFilters(new android.text.InputFilter[]{ new android.text.InputFilter.LengthFilter(1) });
        digit3.setCursorVisible(false);
        digit3.setTextSize(40);
        digit3.setFilters(new android.text.InputFilter[]{ new android.text.InputFilter.LengthFilter(1) });
        digit4.setCursorVisible(false);
        digit4.setTextSize(40);
        digit4.setFilters(new android.text.InputFilter[]{ new android.text.InputFilter.LengthFilter(1) });
        // Gaining focus empties the box so that a new digit replaces the old one; the background
        // swaps between two drawables to mark the active box.
        digit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing here fires this box's afterTextChanged with length 0, which neither
                // branch acts on.
                if(hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_light_top));
                }
                else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_bottom));
                }
            }
        });
        digit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_light_top));
                }
                else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_bottom));
                }
            }
        });
        digit3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_light_top));
                }
                else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_bottom));
                }
            }
        });
        digit4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_light_top));
                }
                else {
                    v.setBackground(ContextCompat.getDrawable(mContext, R.drawable.textboxbg_bottom));
                }
            }
        });
        digit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus only moves on when the next box is empty, because giving focus to a filled
                // box would clear it through its focus listener; if the next box is filled, input
                // ends by hiding the keyboard instead.
                if (s.length() == 1 && digit2.getText().length() == 0) digit2.requestFocus();
                else if(s.length() == 1){
                    hideKeyboard();
                    digit1.clearFocus();
                }

            }
        });
        digit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1 && digit3.getText().length() == 0) digit3.requestFocus();
                else if (s.length() == 1) {
                    hideKeyboard();
                    digit2.clearFocus();
                }
            }
        });
        digit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1 && digit4.getText().length() == 0) digit4.requestFocus();
                else if (s.length() == 1) {
                    hideKeyboard();
                    digit3.clearFocus();
                }
            }
        });
        digit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The last box has no successor, so any digit entered here ends input.
                if (s.length() == 1) {
                    digit4.clearFocus();
                    hideKeyboard();
                }
            }
        });
        // Focuses the first box and opens the keyboard as soon as the dialog's view is built.
        digit1.requestFocus();
        showKeyboard(digit1);
    }

    private void showKeyboard(View view) {
        // mContext is cast to Activity, so the dialog must be attached to an Activity context or
        // this throws ClassCastException.
        InputMethodManager imm = (InputMethodManager) ((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0); // flags = 0
    }

    /**
     * Confirm-button handler: FIRST_CHECK stores the first entry, SECOND_CHECK compares the second
     * entry with it, and the password stage moves on to FINALIZE.
     */
    View.OnClickListener pinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(step){
                case FIRST_CHECK:
                    // Empty boxes add empty strings, so the length is 4 only when all four boxes
                    // hold a character; for example "1", "2", "", "4" gives "124", which has
                    // length 3 and raises the incomplete alert.
                    firstPin = digit1.getText().toString() + digit2.getText().toString()
                            + digit3.getText().toString() + digit4.getText().toString();
                    if(firstPin.length() != 4){
                        // Going back to FIRST_CHECK also clears the boxes, so the user starts over
                        // with empty fields.
                        setStep(VerificationStep.FIRST_CHECK);
                        firstPin = "";
                        secondPin = "";
                        AppUtils.showAlert(mContext, mContext.getString(R.string.pin_unvollstaendig), getString(R.string._fehler), getString(R.string._ok), 0, true);
                    }else{
                        setStep(VerificationStep.SECOND_CHECK);
                    }
                    break;
                case SECOND_CHECK:
                    secondPin = digit1.getText().toString() + digit2.getText().toString()
                            + digit3.getText().toString() + digit4.getText().toString();
                    // The second entry is not length-checked, but an incomplete one cannot equal
                    // the four-character firstPin. For example, "1234" followed by "1243" shows
                    // the mismatch alert and restarts from the first entry with both PINs cleared.
                    if(firstPin.equals(secondPin)){
                        setStep(VerificationStep.PASSWORD_CHECK);
                    }else{
                        AppUtils.showAlert(mContext, mContext.getString(R.string.bitte_gleichen_pin), getString(R.string._fehler), getString(R.string._ok), 0, true);
                        setStep(VerificationStep.FIRST_CHECK);
                        firstPin = "";
                        secondPin = "";
                    }
                    break;
                case PASSWORD_CHECK:
                // A press during the password stage, or any later press while in FINALIZE, calls
                // setStep(FINALIZE), and each such call runs submitRegistration again.
                case FINALIZE:
                    setStep(VerificationStep.FINALIZE);
                    break;
            }
        }
    };

    /**
     * Each setText fires the box's watcher with length 0, which does nothing, so clearing never
     * moves focus.
     */
    private void clearDigits() {
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root layout's window token, so the keyboard hides whichever view currently has
        // focus.
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    /**
     * The parameter shadows the field, so each case assigns this.step explicitly before it updates
     * the UI.
     */
    private void setStep(VerificationStep step){
        switch(step){
            case FIRST_CHECK:
                this.step = VerificationStep.FIRST_CHECK;
                clearDigits();
                passwordInput.setVisibility(View.GONE);
                titleText.setText(mContext.getString(R.string._pin_festlegen));
                break;
            case SECOND_CHECK:
                this.step = VerificationStep.SECOND_CHECK;
                passwordInput.setVisibility(View.GONE);
                clearDigits();
                // The digit boxes stay visible between the two PIN entries; only the title
                // changes, and the boxes are emptied.
                titleText.setText(mContext.getString(R.string._pin_wiederholen));
                digit1.requestFocus();
                showKeyboard(digit1);
                break;
            case PASSWORD_CHECK:
                this.step = VerificationStep.PASSWORD_CHECK;
                // From here on only the password field is shown, so the digit boxes no longer take
                // input.
                digit1.setVisibility(View.GONE);
                digit2.setVisibility(View.GONE);
                digit3.setVisibility(View.GONE);
                digit4.setVisibility(View.GONE);
                passwordInput.setVisibility(View.VISIBLE);
                passwordInput.requestFocus();
                showKeyboard(passwordInput);
                titleText.setText(mContext.getString(R.string._passwort_eingeben));
                break;
            case FINALIZE:
                this.step = VerificationStep.FINALIZE;
                // Sends firstPin and the text of passwordInput's inner EditText as the PIN and the
                // password.
                submitRegistration(firstPin, passwordInput.getEtField().getText().toString());
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed in RegistrationResponseHandler once the server
     * replies.
     */
    private void submitRegistration(String pin, String password){
        showProgressDialog();
        // The push token is fetched first; the PIN is registered once it is available
        SessionUtils.fetchFirebaseToken(new PinRegistrationTask(this, password, pin));
    }

    /**
     * Code 0 means success, -1 means the server could not be reached, and any other code shows the
     * server's ErrorText; RegistrationResponseHandler only calls this for codes other than -1.
     */
    public void handleRegisterResponse(DefaultResponseObj Response, String pin) {
        switch (Response.Code) {
            case 0:
                JSONObject obj = Response.Obj;
                try {
                    // A response without a PinID key throws JSONException and falls through to the
                    // failure alert.
                    String PinID = obj.getString("PinID");
                    // The PinID is stored only in encrypted form, keyed by the PIN the user just
                    // chose.
                    String encryptedPinID = CryptoUtil.encryptWithPassword(mContext, PinID, pin);
                    SessionUtils.savePinId(mContext, encryptedPinID);
                    PinResultListener listener = (PinResultListener) getCallback();
                    if (listener != null) {
                        listener.onPinResult(true);
                    }
                    // If any exception below is caught, the listener is not called and the dialog
                    // stays open with an alert.
                    dismiss();
                    // Returning here skips the failure alert, which runs only after one of the
                    // catch blocks below.
                    return;
                }catch(JSONException e){
                    e.printStackTrace();
                }catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }catch (BadPaddingException e) {
                    e.printStackTrace();
                }catch (InvalidKeyException e) {
                    e.printStackTrace();
                }catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                // Reached only when reading, encrypting or saving the PinID threw one of the
                // caught exceptions; the dialog stays open.
                AppUtils.showAlert(mContext, "PIN konnte nicht gespeichert werden.\nBitte versuchen Sie es erneut.", getString(R.string._fehler), getString(R.string._ok), 0, true);
                break;
            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string._fehler), getString(R.string._ok), 0, true);
                break;
            default:
                AppUtils.showAlert(mContext, Response.ErrorText, getString(R.string._fehler), getString(R.string._ok), 0, true);
                break;
        }
    }
}
