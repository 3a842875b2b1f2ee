/*
 * Collects an absence request (a start and end date, a reason fetched from the server and,
 * depending on the reason's type, a free-text note or a pick from a fixed list) and posts it as a
 * serialized record. onCreateView reads the reason text from arguments or saved state, binds the
 * inputs and sets both dates to now. Tapping the reason field calls loadReasons, whose response
 * fills the shared reasonList and opens a StringPicker that answers through onSinglePickResult.
 * Submitting validates by the reason's GrundTyp, may ask to confirm a hint, then goes through
 * showSendOptions to saveAbsence. A successful save ends in doneClickListener, which notifies the
 * host and dismisses. The chosen reason is tracked as its index in reasonList, stored as
 * reasonText's tag, with -1 meaning none chosen.
 */
package app.absence;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.callbacks.ReadyCallback;
import app.picker.InputType;
import json.JsonSerializer;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.InteractiveScrollView;
import dortavel.randstad.com.dortavel.classes.cAbwesenheit;
import dortavel.randstad.com.dortavel.classes.cEditAbwesenheitenV2Request;
import dortavel.randstad.com.dortavel.classes.cWCgetAbwesenheitAntragsTypenV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.DatePicker;
import dortavel.randstad.com.dortavel.view_components.DatePickerType;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.StringPicker;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;
import app.util.AppUtils;
import app.util.SessionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenceDialog extends KupDialogFragment implements DialogInterface.OnDismissListener, StringPicker.StringPickCallback, DatePicker.DatePickCallback {
    /**
     * Compound inputs; onCreateView takes each one's inner text field through getEtField and keeps
     * it in the matching TextView or EditText field below.
     */
    private UIRSPTInput dateFromInput, dateToInput, reasonInput, noteInput, extraInput;
    private TextView titleText, dateFromText, dateToText, reasonText, extraText;
    private EditText noteEdit;
    private ImageButton closeButton;
    private InteractiveScrollView scrollView;
    private UIRSPTButton submitButton;

    /**
     * The three formats are used together by the date click listeners: year, month and day are
     * concatenated into an eight-digit yyyyMMdd string for the picker's "sDate" argument.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.GERMAN);
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.GERMAN);
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.GERMAN);

    /**
     * Static, so every instance of the dialog shares it; onCreateView clears it and refills it
     * with five fixed items whose indices 0 to 4 match their positions, which the "suGrund" branch
     * of onSinglePickResult relies on.
     */
    private static final ArrayList reasonItems = new ArrayList();
    /**
     * Static and replaced by handleReasonsResponse with the server's "List" array; the position
     * stored in reasonText's tag is an index into whichever list was loaded last.
     */
    private static JSONArray reasonList = new JSONArray();

    String message = "";
    /**
     * Both start as the current moment in onCreateView; onDatePickerResult keeps dateFrom from
     * ever being after dateTo.
     */
    Date dateFrom, dateTo;
    /**
     * Comes from the "sGrund" argument or saved state; a non-empty value makes setActionbar use
     * the edit wording, and onSaveInstanceState writes it back.
     */
    String reason = "";

    /**
     * Registered on the send-options bottom sheet; it clears focus in this fragment's own dialog
     * window, so no form input keeps focus once the sheet closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        final View view = getDialog().getWindow().getDecorView();
        if(view != null) {
            view.clearFocus();
        }
    }

    /**
     * The tag set by the click listeners chooses the end being changed: "dateVon" for the start,
     * "dateBis" for the end; any other tag leaves both dates as they are.
     */
    @Override
    public void onDatePickerResult(String from, Calendar c) {
        switch(from) {
            case "dateVon":
                // Rebuilds a Date from only the picked year, month and day.
                Date oldFrom = AppUtils.createDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // A start after the current end collapses both ends onto the new start so the
                // range never inverts, e.g. an end on the 3rd and a new start on the 7th give the
                // 7th to the 7th, and the end field is rewritten too.
                if(dateTo.compareTo(oldFrom) < 0) {
                    dateFrom = oldFrom;
                    dateTo = dateFrom;
                    dateToText.setText(AppUtils.formatDate(dateFrom, "EEE, dd.MM.yyyy"));
                } else {
                    dateFrom = oldFrom;
                }
                dateFromText.setText(AppUtils.formatDate(dateFrom, "EEE, dd.MM.yyyy"));
                break;
            case "dateBis":
                Date oldTo = AppUtils.createDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Mirror case: an end before the current start pulls the start down to it, e.g. a
                // start on the 10th and a new end on the 4th give the 4th to the 4th.
                if(oldTo.compareTo(dateFrom) < 0) {
                    dateFrom = oldTo;
                    dateTo = dateFrom;
                    dateFromText.setText(AppUtils.formatDate(dateFrom, "EEE, dd.MM.yyyy"));
                } else {
                    dateTo = oldTo;
                }
                // In both branches dateTo now holds the picked end (in the first one through
                // dateFrom), so this one update covers both.
                dateToText.setText(AppUtils.formatDate(dateTo, "EEE, dd.MM.yyyy"));
                break;
        }
    }

    /**
     * Receives results from both string pickers, told apart by the tag given to showStringPicker:
     * "grund" for server reasons, "suGrund" for the fixed extra list; a null selection changes
     * nothing.
     */
    @Override
    public void onSinglePickResult(String from, StringPickerItem selected) {
        // Fallbacks for an unreadable list entry: an empty name and type "0", which hides both
        // optional inputs.
        String webName = "", tag = "0";

        if(selected != null) {
            int position = selected.getIndex();

            switch(from) {
                case "grund":
                    try {
                        // The picker index works as an index into reasonList because
                        // handleReasonsResponse gives the item built from entry i the index i.
                        JSONObject element = reasonList.getJSONObject(position);
                        webName = AppUtils.optString(element, "eWebName", "");
                        tag = AppUtils.optString(element, "GrundTyp", "0");
                    } catch(JSONException e) {
                    }
                    // Setting the tag is what marks a reason as chosen; submitClickListener and
                    // saveAbsence read it back.
                    reasonText.setTag(position);
                    reasonText.setText(webName);
                    // A new reason clears any earlier note and extra pick, so input entered for
                    // the previous reason's type is not sent with the new one.
                    extraText.setText("");
                    noteEdit.setText("");

                    noteInput.setHint(mContext.getString(R.string.absence_additionally) + " " + webName);

                    // Unknown reason types leave the visibility unchanged
                    switch(Integer.valueOf(tag)) {
                        // GrundTyp 0 needs no extra input, 1 a free-text note and 2 a pick from
                        // reasonItems; submitClickListener and saveAbsence follow the same
                        // mapping.
                        case 0:
                            noteInput.setVisibility(View.GONE);
                            extraInput.setVisibility(View.GONE);
                            break;
                        case 1:
                            noteInput.setVisibility(View.VISIBLE);
                            extraInput.setVisibility(View.GONE);
                            break;
                        case 2:
                            noteInput.setVisibility(View.GONE);
                            extraInput.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case "suGrund":
                    // The index is a position in the static reasonItems list; its first text is
                    // shown and is the value saveAbsence sends for type 2.
                    extraText.setText(((StringPickerItem) reasonItems.get(position)).getText1());
                    break;
            }
        }
    }

    /**
     * Implemented by the object getCallback returns; doneClickListener casts to it and calls
     * onAbsenceSaved after a successful save.
     */
    public interface AbsenceCallback {
        void onAbsenceSaved();
    }

    /**
     * Opens the picker pre-set to the current start as yyyyMMdd, tagged "dateVon" so the result
     * updates the start.
     */
    View.OnClickListener dateFromClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            String sY = yearFormat.format(dateFrom);
            String sM = monthFormat.format(dateFrom);
            String sD = dayFormat.format(dateFrom);
            showDatePicker(v, sY + sM + sD, "", "dateVon", DatePickerType.DATE);
        }
    };

    /**
     * Same as the start field but with dateTo and the "dateBis" tag, so the result updates the
     * end.
     */
    View.OnClickListener dateToClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            String sY = yearFormat.format(dateTo);
            String sM = monthFormat.format(dateTo);
            String sD = dayFormat.format(dateTo);
            showDatePicker(v, sY + sM + sD, "", "dateBis", DatePickerType.DATE);
        }
    };

    /**
     * The reason list is requested from the server again on every tap; the picker opens only once
     * the response has arrived.
     */
    View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            loadReasons();
        }
    };

    /**
     * Shows the five fixed items under the "suGrund" tag; the field is only visible while a type 2
     * reason is chosen.
     */
    View.OnClickListener extraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            ThisApplication thisApplication = (ThisApplication) mContext.getApplicationContext();
            showStringPicker(reasonItems, "Grund", "suGrund", true);
        }
    };

    DialogInterface.OnClickListener emptyClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Checks run in order: a reason must be chosen, then type 1 needs a non-empty note and type 2
     * a non-empty extra pick; each failure shows an alert and returns before anything is sent.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds -1 from onCreateView until a reason is picked.
            int position = (int) reasonText.getTag();
            String tag = "0", hint = "";

            if(position == -1) {
                String dialogTitle = mContext.getString(R.string.no_reason_heading);
                String dialogText = mContext.getString(R.string.something_went_wrong);
                String dialogButton = mContext.getString(R.string.ok);

                AppUtils.showAlert(mContext, dialogTitle, dialogText, dialogButton, 0, false);
                return;
            } else {
                try {
                    JSONObject item = reasonList.getJSONObject(position);
                    tag = AppUtils.optString(item, "GrundTyp", "0");
                    hint = AppUtils.optString(item, "txtHinweis", "");
                } catch(JSONException e) {
                }

                // Type 0 and any other value need no extra input and pass straight on.
                switch(Integer.valueOf(tag)) {
                    case 1:
                        String note = noteEdit.getText().toString();
                        if(note.length() == 0) {
                            String dialogTitle = mContext.getString(R.string.no_note_heading);
                            String dialogText = mContext.getString(R.string.something_went_wrong);
                            String dialogButton = mContext.getString(R.string.ok);

                            AppUtils.showAlert(mContext, dialogTitle, dialogText, dialogButton, 0, false);
                            return;
                        }
                        break;
                    case 2:
                        String extra = extraText.getText().toString();
                        if(extra.length() == 0) {
                            String dialogTitle = mContext.getString(R.string.no_selection_heading);
                            String dialogText = mContext.getString(R.string.something_went_wrong);
                            String dialogButton = mContext.getString(R.string.ok);

                            AppUtils.showAlert(mContext, dialogTitle, dialogText, dialogButton, 0, false);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // A hint that mentions both "Kunden" and "informiert" is dropped, so sending goes
                // on without confirmation; any other non-empty hint becomes the title of a confirm
                // dialog whose send button goes through confirmClickListener.
                if(hint.contains("Kunden") && hint.contains("informiert")) {
                    hint = "";
                }
                if(hint.length() == 0) {
                    showSendOptions();
                } else {
                    String dialogTitle = hint;
                    String dialogText = mContext.getString(R.string.dialog_default_title);
                    String dialogButton = mContext.getString(R.string.send);

                    AppUtils.showDialog(mContext, dialogTitle, dialogText, dialogButton, mContext.getString(R.string.cancel), 0, true, confirmClickListener, null);
                }
            }
        }
    };

    /**
     * Positive button of the hint dialog; cancelling that dialog leaves the form open with its
     * values.
     */
    DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            showSendOptions();
        }
    };

    /**
     * With session state 1 the absence is saved at once with an empty send type. Otherwise a
     * bottom sheet that cannot be cancelled asks whether to send now or later, and the chosen
     * label becomes the send type that saveAbsence appends to the additional text.
     */
    private void showSendOptions() {
        ThisApplication thisApplication = (ThisApplication) mContext.getApplicationContext();
        if(ThisApplication.sessionData.state == 1) {
            saveAbsence("");
        } else {
            // Send type sheet
            LayoutInflater inflater = getLayoutInflater();
            final View modalView = inflater.inflate(R.layout.modal_dialog_absence, null);

            final BottomSheetDialog dialog = new BottomSheetDialog(mContext);
            dialog.setContentView(modalView);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View parent = (View) modalView.getParent();
            // The behaviour belongs to the sheet's parent container, which exists only after
            // setContentView; forcing STATE_EXPANDED shows all three options without dragging.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            modalView.findViewById(R.id.modalSendImmediately).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label for the choice is resolved through SessionUtils.getGermanString
                    // and passed as the send type; the sheet closes once the request has started.
                    saveAbsence(SessionUtils.getGermanString(mContext, R.string.absence_now));
                    dialog.dismiss();
                }
            });

            modalView.findViewById(R.id.modalSendLater).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAbsence(SessionUtils.getGermanString(mContext, R.string.absence_later));
                    dialog.dismiss();
                }
            });

            // Cancel only closes the sheet; the form keeps its values and can be submitted again.
            modalView.findViewById(R.id.modalSendCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            // Closing the sheet through any button runs this fragment's onDismiss.
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    /**
     * Button of the success dialog: notifies the host if a callback is set, then closes the form.
     */
    DialogInterface.OnClickListener doneClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AbsenceCallback callback = (AbsenceCallback) getCallback();
            if(callback != null) {
                callback.onAbsenceSaved();
            }
            dismiss();
        }
    };

    /**
     * Hides the soft keyboard for this dialog's window; runs before each picker opens and when the
     * note field loses focus or gets the done action. mContext must be an Activity, since it is
     * cast to one here.
     */
    private void hideKeyboard() {
        View view = getDialog().getWindow().getDecorView();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) ((Activity)mContext).getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
        // Shows the submit button whatever its state was before.
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Needs submitButton to be assigned already because it sets the button's label, which is why
     * onCreateView calls it last; a non-empty reason picks the edit wording for title and button.
     */
    private void setActionbar(View view) {
        closeButton = (ImageButton) view.findViewById(R.id.btnDialogPopupClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleText = (TextView) view.findViewById(R.id.tvDialogAbsenceTitle);
        if(!reason.equals("")) {
            titleText.setText(mContext.getString(R.string.absence_new_heading_edit));
            submitButton.setText(mContext.getString(R.string.send_changes));
        } else {
            titleText.setText(mContext.getString(R.string.absence_new_heading));
            submitButton.setText(mContext.getString(R.string.request_absence_submit));
        }
    }

    /**
     * Packs the request into DatePicker arguments: the view id, the yyyyMMdd date, msg as "sTime",
     * the type as "date", "time" or "datetime", and the tag as "sTag". A null tag is sent as an
     * empty string.
     */
    public void showDatePicker(View view, String date, String msg, String from, DatePickerType type) {
        if(from == null) {
            from = "";
        }

        String sType = "";
        switch(type) {
            case DATE:
                sType = "date";
                break;
            case TIME:
                sType = "time";
                break;
            case DATE_TIME:
                sType = "datetime";
                break;
        }

        Bundle args = new Bundle();
        args.putInt("viewID", view.getId());
        args.putString("sDate", date);
        args.putString("sTime", msg);
        args.putString("sType", sType);
        args.putString("sTag", from);

        DatePicker frag = new DatePicker();
        frag.setArguments(args);
        frag.setStyle(STYLE_NORMAL, R.style.DrawableTintDialogTheme);
        frag.setCancelable(false);
        // Making this fragment the target is how the picker finds where to deliver
        // onDatePickerResult.
        frag.setTargetFragment(this, 0);
        frag.show(((FragmentActivity)mContext).getSupportFragmentManager(), "");
    }

    /**
     * Serializes the items to JSON for "oData" and registers this fragment as the callback object,
     * so a selection arrives in onSinglePickResult under the given tag; search is always off and
     * hasSelect sets single choice.
     */
    public void showStringPicker(ArrayList data, String header, String from, Boolean hasSelect) {
        String strData = new JsonSerializer().toJson(data);
        Bundle args = new Bundle();
        args.putString("sTag", from);
        args.putBoolean("bSingleChoice", hasSelect);
        args.putBoolean("bSearchEnabled", false);
        args.putString("oData", strData);
        args.putString("sHeader", header);

        StringPicker frag = new StringPicker();
        frag.setArguments(args);
        frag.setCallbackObject(this);
        frag.setStyle(STYLE_NORMAL, R.style.DrawableTintDialogTheme);
        frag.setCancelable(false);
        frag.show(((FragmentActivity)mContext).getSupportFragmentManager(), "");
    }

    /**
     * Only the reason text is saved; when onCreateView runs again the dates are reset to now and
     * the chosen-reason tag to -1.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sGrund", reason);
    }

    /**
     * On recreation the reason comes from saved state, otherwise from the arguments, and missing
     * arguments throw IllegalArgumentException. Then the inputs are bound, listeners attached,
     * reasonItems refilled, both dates set to now and setActionbar applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_absence, container, false);
        Bundle bundle;

        if(savedInstanceState == null) {
            bundle = getArguments();
            if (bundle == null) {
                throw new IllegalArgumentException("Bundle args required");
            } else {
                try {
                    reason = bundle.getString("sGrund", "");
                } catch(Exception e) {
                    reason = "";
                }
            }
        } else {
            try {
                reason = savedInstanceState.getString("sGrund", "");
            } catch(Exception e) {
                reason = "";
            }
        }

        dateFromInput = (UIRSPTInput) view.findViewById(R.id.absenceDateFrom);
        dateToInput = (UIRSPTInput) view.findViewById(R.id.absenceDateTo);
        dateFromInput.initialize(mContext, mContext.getString(R.string.dialog_title_beginn), false, false, InputType.DATE);
        dateToInput.initialize(mContext, mContext.getString(R.string.dialog_title_ende), false, false, InputType.DATE);
        dateFromText = dateFromInput.getEtField();
        dateToText = dateToInput.getEtField();

        reasonInput = (UIRSPTInput) view.findViewById(R.id.absenceReason);
        reasonInput.initialize(mContext, mContext.getString(R.string.absence_label_grund), false, false, InputType.SINGLECHOICE);
        reasonText = reasonInput.getEtField();
        // -1 is the "no reason chosen" marker that submitClickListener tests for.
        reasonText.setTag(-1);

        noteInput = (UIRSPTInput) view.findViewById(R.id.absenceNote);
        noteInput.initialize(mContext, mContext.getString(R.string.absence_label_sonstiges), false, false, InputType.MULTILINE);
        noteEdit = noteInput.getEtField();

        extraInput = (UIRSPTInput) view.findViewById(R.id.absenceExtra);
        extraInput.initialize(mContext, mContext.getString(R.string.absence_label_selection), false, false, InputType.SINGLECHOICE);
        extraText = extraInput.getEtField();

        dateFromInput.setOnClickListener(dateFromClickListener);
        dateToInput.setOnClickListener(dateToClickListener);
        reasonInput.setOnClickListener(reasonClickListener);
        extraInput.setOnClickListener(extraClickListener);

        submitButton = (UIRSPTButton) view.findViewById(R.id.dialogAbsenceSubmit);
        submitButton.setOnClickListener(submitClickListener);

        scrollView = (InteractiveScrollView) view.findViewById(R.id.dialogAbsenceScrollView);

        // The note is single-line input that wraps over five lines, so the keyboard offers a Done
        // key instead of Enter; Done hides the keyboard.
        noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        noteEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        noteEdit.setSingleLine(true);
        noteEdit.setLines(5);
        noteEdit.setHorizontallyScrolling(false);
        noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        noteEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    submitButton.setVisibility(View.VISIBLE);
                    return(true);
                }

                return(false);
            }
        });
        noteEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Gaining focus forces the soft keyboard open and losing it hides it again.
        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard();
                } else {
                    InputMethodManager imm = (InputMethodManager) ((Activity)mContext).getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(noteEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // Clearing first matters because the list is static and refilled on every onCreateView;
        // without it the items would pile up and indices would no longer match positions.
        reasonItems.clear();
        reasonItems.add(new StringPickerItem(mContext.getString(R.string.absence_vacation), "", false, 0, ""));
        reasonItems.add(new StringPickerItem(mContext.getString(R.string.absence_sick), "", false, 1, ""));
        reasonItems.add(new StringPickerItem(mContext.getString(R.string.absence_excused), "", false, 2, ""));
        reasonItems.add(new StringPickerItem(mContext.getString(R.string.absence_time_off), "", false, 3, ""));
        reasonItems.add(new StringPickerItem(mContext.getString(R.string.absence_home_office), "", false, 4, ""));

        // Both ends start on the same moment, so the range is one day until the user changes it.
        dateFrom = new Date();
        dateTo = new Date();
        dateFromText.setText(AppUtils.formatDate(dateFrom, "EEE, dd.MM.yyyy"));
        dateToText.setText(AppUtils.formatDate(dateTo, "EEE, dd.MM.yyyy"));

        setActionbar(view);

        return view;
	}

    /**
     * Shows a progress dialog and posts the session token as encrypted params. A response with
     * code -1 hides progress and shows an alert here, and any other code goes to
     * handleReasonsResponse, which hides progress itself.
     */
    public void loadReasons() {
        showProgressDialog();

        ThisApplication thisApplication = (ThisApplication) mContext.getApplicationContext();

        cWCgetAbwesenheitAntragsTypenV2Request antragsTypenRequest = new cWCgetAbwesenheitAntragsTypenV2Request(mContext);
        antragsTypenRequest.SessionID = ThisApplication.sessionData.getToken();
        String params = SessionUtils.buildEncryptedParams(mContext, antragsTypenRequest);
        SessionUtils.postForm(mContext, "/Api/WebClient/V1/getAbwesenheitAntragsTypenV2", params, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                if(defaultResponseObj.Code == -1) {
                    dismissProgressDialog();
                    AppUtils.showAlert(mContext, defaultResponseObj.ErrorText, mContext.getString(R.string.something_went_wrong), mContext.getString(R.string.ok), 0, true);
                } else {
                    handleReasonsResponse(defaultResponseObj);
                }
            }
        });
    }

    /**
     * Code 0 replaces reasonList with the response's "List" and opens the reason picker; if "List"
     * cannot be read, the previously loaded list is shown instead. Other codes show an alert and
     * leave the form as it was.
     */
    public void handleReasonsResponse(DefaultResponseObj obj) {
        dismissProgressDialog();

        switch(obj.Code) {
            case -1:
                String dialogTitle = mContext.getString(R.string.something_went_wrong);
                String dialogText = "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.";
                String dialogButtonText = mContext.getString(R.string.ok);
                AppUtils.showAlert(mContext, dialogText, dialogTitle, dialogButtonText, 0, true);
                break;
            case 0:
                JSONObject item = obj.Obj;
                try {
                    reasonList = item.getJSONArray("List");
                } catch(JSONException e) {
                }
                ArrayList pickerReasons = new ArrayList();

                // An entry that cannot be read as an object is skipped, but the others keep index
                // i, so picker indices still match positions in reasonList.
                for(int i = 0; i < reasonList.length(); i++) {
                    try {
                        JSONObject element = reasonList.getJSONObject(i);
                        // Each item keeps its whole JSON element as its last argument, and its
                        // index i is the key back into reasonList.
                        pickerReasons.add(new StringPickerItem(AppUtils.optString(element, "eWebName", ""), "", false, i, element.toString()));
                    } catch(JSONException e){
                    }
                }

                ThisApplication thisApplication = (ThisApplication) mContext.getApplicationContext();
                showStringPicker(pickerReasons, mContext.getString(R.string.absence_reason_label), "grund", true);
                break;
            default:
                dialogTitle = mContext.getString(R.string.something_went_wrong);
                dialogText = obj.ErrorText;
                dialogButtonText = mContext.getString(R.string.ok);
                AppUtils.showAlert(mContext, dialogText, dialogTitle, dialogButtonText, 0, true);
                break;
        }
    }

    /**
     * Code 0 shows a success dialog whose button runs doneClickListener; other codes show an alert
     * with the server's error text, or a connection message for -1, and keep the form open for
     * another try.
     */
    public void handleSaveResponse(DefaultResponseObj obj) {
        dismissProgressDialog();

        switch(obj.Code) {
            case -1:
                String dialogTitle = mContext.getString(R.string.something_went_wrong);
                String dialogText = "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.";
                String dialogButtonText = mContext.getString(R.string.ok);
                AppUtils.showAlert(mContext, dialogText, dialogTitle, dialogButtonText, 0, true);
                break;
            case 0:
                dialogTitle = mContext.getResources().getString(R.string.dialog_edit_success);
                dialogText = mContext.getString(R.string.ok);
                dialogButtonText = "";
                AppUtils.showDialog(mContext, obj.ErrorText, dialogTitle, dialogText, dialogButtonText, 0, false, doneClickListener, null);
                break;
            default:
                dialogTitle = mContext.getString(R.string.something_went_wrong);
                dialogText = obj.ErrorText;
                dialogButtonText = mContext.getString(R.string.ok);
                AppUtils.showAlert(mContext, dialogText, dialogTitle, dialogButtonText, 0, true);
                break;
        }
    }

    /**
     * Builds a cAbwesenheit from the dates, the chosen reason and the extra text, serializes it to
     * JSON as the request's Data and posts it with the session token; type is the send-type label
     * from showSendOptions, or empty.
     */
    public void saveAbsence(String type) {
        showProgressDialog();

        // The fourteen-digit pattern includes hours, minutes and seconds, so whatever time of day
        // each Date holds is sent along with the day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
        int position = (int) reasonText.getTag();
        String tag = "0", id = "", reasonName = "", extraReasonText = "";

        try {
            JSONObject item = reasonList.getJSONObject(position);
            id = AppUtils.optString(item, "ID", "");
            reasonName = AppUtils.optString(item, "eWebName", "");
            tag = AppUtils.optString(item, "GrundTyp", "0");
        } catch(JSONException e) {
        }

        // The extra text follows the reason type: the picked item for 2, the note for 1, nothing
        // otherwise.
        switch(Integer.valueOf(tag)) {
            case 2:
                extraReasonText = extraText.getText().toString();
                break;
            case 1:
                extraReasonText = noteEdit.getText().toString();
                break;
            default:
                extraReasonText = "";
                break;
        }

        cAbwesenheit abwesenheit = new cAbwesenheit();
        abwesenheit.abwesenheitid = "";
        abwesenheit.von = sdf.format(dateFrom);
        abwesenheit.bis = sdf.format(dateTo);
        abwesenheit.grund_id = id;
        abwesenheit.grund_text = reasonName;
        // The extra text and the send type are joined by a newline, e.g. a type 0 reason saved
        // with an empty send type gives just "\n".
        abwesenheit.zusaetzlichertext = extraReasonText + "\n" + type;

        String string = new JsonSerializer().toJson(abwesenheit);

        ThisApplication thisApplication = (ThisApplication) mContext.getApplicationContext();

        cEditAbwesenheitenV2Request request = new cEditAbwesenheitenV2Request(mContext);
        request.Data = string;
        request.SessionID = ThisApplication.sessionData.getToken();

        String params = SessionUtils.buildEncryptedParams(mContext, request);
        // The response is handled as in loadReasons: code -1 is alerted here, and everything else
        // goes to handleSaveResponse.
        SessionUtils.postForm(mContext, "/Api/WebClient/editAbwesenheitenV2?", params, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj defaultResponseObj) {
                if(defaultResponseObj.Code == -1) {
                    dismissProgressDialog();

                    String dialogTitle = defaultResponseObj.ErrorText;
                    String dialogText = mContext.getString(R.string.something_went_wrong);
                    String dialogButtonText = mContext.getString(R.string.ok);
                    AppUtils.showAlert(mContext, dialogTitle, dialogText, dialogButtonText, 0, true);
                } else {
                    handleSaveResponse(defaultResponseObj);
                }
            }
        });
    }
}
