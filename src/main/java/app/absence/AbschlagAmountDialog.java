/*
 * Lets the user pick an amount from a fixed list and submit it to the server as a new Abschlag
 * request. A tap on the input field opens a StringPicker over a generated list of amount labels.
 * The picker sends the chosen index back through onSinglePickResult, which rebuilds the same list
 * to fill the field. The submit button checks that the field is filled; submitAmount then strips
 * the currency suffix, posts the encrypted request and routes the response either to an alert or
 * to showResult. The progressDialog field is shared by submitAmount, its callback and showResult,
 * and it blocks a second submit while it is showing.
 */
package app.absence;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.callbacks.ReadyCallback;
import app.picker.InputType;
import app.util.AppUtils;
import app.util.SessionUtils;
import json.JsonSerializer;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.AbschlagSetNewRequest;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.StringPicker;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

public class AbschlagAmountDialog extends KupDialogFragment implements StringPicker.StringPickCallback {
    /**
     * Tag passed to the picker and matched in onSinglePickResult; a pick result carrying any other
     * tag is ignored.
     */
    private static final String SU_TAG_ABSCHLAG = "suAbschlag";

    private UIRSPTInput inputField;
    private Button submitButton;
    private TextView hintText;
    private TextView amountText;
    /**
     * Created by submitAmount when a request starts and set back to null when the response
     * arrives; while it shows, further submits return at once.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Implemented by the host that wants to hear when the dialog closes after a successful submit.
     */
    public interface Callback {
        void onDialogClosed();
    }
    /**
     * Hides the soft keyboard first so it does not stay over the picker, then opens a
     * single-choice picker without search.
     */
    View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            ThisApplication app = (ThisApplication) mContext.getApplicationContext();
            String title = mContext.getString(R.string.absence_available_vacations);
            showPicker(buildAmountList(), title, SU_TAG_ABSCHLAG, true, false);
        }
    };
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty field means no amount has been picked yet, so the user gets an alert and no
            // request is sent.
            if (amountText.getText().length() == 0) {
                AppUtils.showAlert(mContext, mContext.getString(R.string.hint_missing_field), mContext.getString(R.string.attention), getString(R.string.button_ok), 0, true);
                return;
            }
            submitAmount();
        }
    };

    /**
     * Builds 23 labels in a fixed order: 10 to 100 in steps of 10 at indices 0 to 9, then 150 to
     * 750 in steps of 50 at indices 10 to 22, each followed by a space and the euro sign.
     * onSinglePickResult looks items up by index in a fresh copy of this list, so the order must
     * stay the same between the two calls.
     */
    private ArrayList buildAmountList() {
        ArrayList spi = new ArrayList();
        int idx = 0;
        for (int i=10; i<=100; i+=10) {
            spi.add(new StringPickerItem(i + " \u20AC", "", false, idx++, ""));
        }
        for (int i=150; i<=750; i+=50) {
            spi.add(new StringPickerItem(i + " \u20AC", "", false, idx++, ""));
        }
        return spi;
    }

    /**
     * Used by the success dialog in showResult: it notifies the Callback returned by getCallback,
     * if there is one, and then closes this dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Callback callback = (Callback) getCallback();
            if (callback != null)
                callback.onDialogClosed();

            dismiss();
        }
    };

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    private void hideKeyboard() {
        // Hide the keyboard if a view has focus:
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The back button closes the dialog without notifying the Callback.
     */
    private void setActionbar(View rootView) {
        ImageButton btn = (ImageButton) rootView.findViewById(R.id.dbtnBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.dtvCaption);
        title.setText(mContext.getString(R.string.absence_advance_dialog_caption));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.f_absence_new_advance_form, container, false);

        inputField = (UIRSPTInput) rootView.findViewById(R.id.su_advance_amount);
        inputField.initialize(mContext, mContext.getString(R.string.absence_advance_select_amount_label), false, false, InputType.SINGLELINE);
        inputField.setOnClickListener(pickerClickListener);

        // Keeps the input's edit field, whose text is the picked label; both the submit check and
        // the pick result work on it.
        amountText = inputField.getEtField();

        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(submitClickListener);
        hintText = (TextView) rootView.findViewById(R.id.hint);
        setActionbar(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the amount list and takes the label at the returned index, so the field holds
     * exactly the picked text. For example, index 10 yields the label for 150.
     */
    @Override
    public void onSinglePickResult(String tag, StringPickerItem stringPickerItem) {
        if (stringPickerItem != null) {
            int idx = stringPickerItem.getIndex();
            switch (tag) {
                case SU_TAG_ABSCHLAG:
                    amountText.setText(((StringPickerItem) buildAmountList().get(idx)).getText1());

                    // Clears the placeholder so it does not show next to the chosen amount.
                    inputField.setHint("");
                    hintText.setText(mContext.getString(R.string.absence_advance_selected_hint));
                    break;
            }
        }
    }

    /**
     * Closes the progress dialog and swallows the exception thrown when it is already null. It
     * then maps the response code: -1 shows a connection alert, 0 shows the server text in an info
     * dialog whose button runs dialogClickListener, and any other code shows the server's
     * ErrorText as an alert.
     */
    public void showResult(DefaultResponseObj result) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch (Exception ex) {}

        switch (result.Code) {
            case -1:
                AppUtils.showAlert(mContext, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", mContext.getString(R.string.attention), mContext.getString(R.string.button_ok), 0, true);
                break;
            case 0:
                AppUtils.showDialog(mContext, result.ErrorText, mContext.getString(R.string.title_info), mContext.getString(R.string.button_ok), "", 0, false, dialogClickListener, null);
                break;
            default:
                AppUtils.showAlert(mContext, result.ErrorText, mContext.getString(R.string.attention), mContext.getString(R.string.button_ok), 0, true);
                break;
        }
    }

    /**
     * Hands the list to the picker as a JSON string in its arguments, along with the tag, the
     * header and the choice and search flags. The picker calls back into this dialog through
     * setCallbackObject. setCancelable(false) stops back presses and outside taps from dismissing
     * it.
     */
    public void showPicker(ArrayList listData, String sHeader, String sTag, Boolean bSingleChoice, Boolean bSearchEnabled) {
        JsonSerializer serializer = new JsonSerializer();
        String data = serializer.toJson(listData);

        Bundle args = new Bundle();
        args.putString("sTag", sTag);
        args.putBoolean("bSingleChoice", bSingleChoice);
        args.putBoolean("bSearchEnabled", bSearchEnabled);
        args.putString("oData", data);
        args.putString("sHeader", sHeader);

        StringPicker sp = new StringPicker();
        sp.setArguments(args);
        sp.setCallbackObject(this);
        sp.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        sp.setCancelable(false);
        sp.show(this.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Returns at once while a previous submit still shows its progress dialog, so a double tap
     * sends only one request.
     */
    public void submitAmount() {
        if (progressDialog != null && progressDialog.isShowing())
            return;

        progressDialog = new ProgressDialog(mContext, R.style.KupProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Removes the suffix added in buildAmountList, so the label for 150 is sent as the plain
        // text 150.
        String amount = inputField.getEtField().getText().toString().replace(" \u20AC", "");
        AbschlagSetNewRequest request = new AbschlagSetNewRequest(mContext);
        ThisApplication app = (ThisApplication) mContext.getApplicationContext();
        request.SessionID = ThisApplication.sessionData.getToken();
        request.wert = amount;

        // The request, carrying the session token and the amount, is turned into encrypted form
        // parameters before it is posted.
        String params = SessionUtils.buildEncryptedParams(mContext, request);
        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                catch (Exception ex) {}

                // For code -1 the alert is skipped if the dialog is no longer attached, because
                // the fragment's getString needs an attached fragment. Every other code goes to
                // showResult.
                if (response.Code == -1) {
                    if (!isAdded())
                        return;
                    AppUtils.showAlert(mContext, response.ErrorText, getString(R.string.attention), getString(R.string.button_ok), 0, true);
                } else
                    showResult(response);
            }
        };

        SessionUtils.postForm(mContext, "/Api/WebClient/setAbschlag?", params, callback);
    }
}
