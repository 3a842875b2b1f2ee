/*
 * Backs a two-group expandable form for one time entry, where every child row is an input whose
 * tag names a key in a JSONObject, and its text is read from and written back to that key. The
 * first group holds the Kommt and Geht date-times, the Zieldatum date, two single-choice rows, the
 * read-only Bereich_text row and pause 1. The second group holds pauses 2 to 8 as start/duration
 * pairs. A click opens one of three pickers: a DatePicker fragment, a StringPicker fragment, or a
 * NumberPicker dialog for pause minutes. The clicked field is kept in activeField so the matching
 * callback can fill it and update the JSON. setInflater and setFormData must run before the list
 * draws, and getData hands back the same JSON object the caller passed in, now edited.
 */
package app.adapters2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.picker.InputType;
import json.JsonSerializer;
import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.DatePicker;
import dortavel.randstad.com.dortavel.view_components.DatePickerType;
import dortavel.randstad.com.dortavel.view_components.StringPicker;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: OnDismissListener for the pause-minutes dialog, and DatePickCallback
 * and StringPickCallback, which the picker fragments call with the tag given to showDatePicker or
 * showStringPicker.
 */
public class TimeEntryAdapter extends BaseExpandableListAdapter implements DialogInterface.OnDismissListener, DatePicker.DatePickCallback, StringPicker.StringPickCallback {
    private Context context;
    /**
     * NumberPicker of the pause dialog shown last; dialogClickListener reads its value when OK is
     * pressed.
     */
    private NumberPicker pausePicker;
    /**
     * Starts as a plain Dialog that is never shown, so isShowing() is false on the first pause
     * click; each pause click replaces it with the new AlertDialog.
     */
    private Dialog pauseDialog;
    /**
     * Holds the two header strings added in the constructor; its size is the group count.
     */
    private ArrayList groupTitles;
    private LayoutInflater inflater;

    /**
     * Form state keyed by the same strings used as row tags; setFormData replaces it with the
     * caller's object.
     */
    private JSONObject data;

    /**
     * A value of 0 disables the matching single-choice row, and pickClickListener then returns
     * early; both flags are unboxed, so setFormData must supply them before group 0 is drawn.
     */
    private Integer schichtFlag;
    private Integer bestellFlag;
    private ProgressDialog progressDialog = null;
    /**
     * Objects read by position in pickClickListener and onSinglePickResult; the keys used are
     * aName, ID and nummer.
     */
    private JSONArray bestellRefs = new JSONArray();
    /**
     * Objects read by position like bestellRefs; the keys used are aName and id.
     */
    private JSONArray schichtCodes = new JSONArray();
    private JSONArray pendingArray = new JSONArray();

    /**
     * Split a Date into the pieces showDatePicker expects, joined as yyyyMMdd for the date and
     * HHmm for the time.
     */
    private SimpleDateFormat
            yearFormat = new SimpleDateFormat("yyyy", Locale.GERMAN),
            monthFormat = new SimpleDateFormat("MM", Locale.GERMAN),
            dayFormat = new SimpleDateFormat("dd", Locale.GERMAN),
            hourFormat = new SimpleDateFormat("HH", Locale.GERMAN),
            minuteFormat = new SimpleDateFormat("mm", Locale.GERMAN);

    /**
     * Field last clicked; every picker callback writes its result into it, so it must be set
     * before a picker can report back.
     */
    private EditText activeField;
    /**
     * Open flags stop a second picker from being stacked on a running one; each is cleared only in
     * its result callback.
     */
    private Boolean stringPickerOpen = false;
    private Boolean datePickerOpen = false;

    /**
     * Data stays an empty JSONObject and the flags stay null until setFormData is called.
     */
    public TimeEntryAdapter(Context context) {
        this.context = context;
        this.groupTitles = new ArrayList<>();
        this.groupTitles.add(context.getString(R.string.character_time));
        this.groupTitles.add(context.getString(R.string.text_pauses));
        this.pauseDialog = new Dialog(context);
        this.data = new JSONObject();
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so text, tag, listener and enabled state are set
        // anew each time the list lays out.
        convertView = inflater.inflate(R.layout.field_string_pick, null);
        final UIRSPTInput stfItem = (UIRSPTInput) convertView.findViewById(R.id.rsti_string);

        switch (groupPosition) {
            case 0:
                switch (childPosition) {
                    case 0:
                        // Kommt
                        stfItem.initialize(context, context.getString(R.string.arr_datt), false, false, InputType.DATETIME);

                        // Kommt is stored as yyyyMMddHHmmss; an empty value or the sentinel string
                        // shows as blank, and any other value is reshown as dd.MM.yyyy HH:mm, so
                        // seconds are dropped from the display but kept in data.
                        String sKommt = AppUtils.optString(this.data, "Kommt", "");
                        if (sKommt.length() == 0 || sKommt.equalsIgnoreCase("00010101000000")) {
                            sKommt = "";
                        } else {
                            Date dKommt = AppUtils.parseDate(sKommt, "yyyyMMddHHmmss");
                            sKommt = AppUtils.formatDate(dKommt, "dd.MM.yyyy HH:mm");
                        }

                        stfItem.getEtField().setText(sKommt);

                        // The tag set here is the key dateClickListener reads and
                        // onDatePickerResult writes back.
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Kommt");
                        break;

                    case 1:
                        // Geht
                        stfItem.initialize(context, context.getString(R.string.dep_datt), false, false, InputType.DATETIME);
                        String sGeht = AppUtils.optString(this.data, "Geht", "");
                        if (sGeht.length() == 0 || sGeht.equalsIgnoreCase("00010101000000")) {
                            sGeht = "";
                        } else {
                            Date dGeht = AppUtils.parseDate(sGeht, "yyyyMMddHHmmss");
                            sGeht = AppUtils.formatDate(dGeht, "dd.MM.yyyy HH:mm");
                        }

                        stfItem.getEtField().setText(sGeht);

                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Geht");
                        break;

                    case 2:
                        // Zieldatum
                        stfItem.initialize(context, context.getString(R.string.charTarget), false, false, InputType.DATE);

                        // Zieldatum is stored as yyyyMMdd and shown as dd.MM.yyyy, with no time
                        // part.
                        String sTarget = AppUtils.optString(this.data, "Zieldatum", "");
                        if (sTarget.length() == 0 || sTarget.equalsIgnoreCase("00010101000000")) {
                            sTarget = "";
                        } else {
                            Date dTarget = AppUtils.parseDate(sTarget, "yyyyMMdd");
                            sTarget = AppUtils.formatDate(dTarget, "dd.MM.yyyy");
                        }

                        stfItem.getEtField().setText(sTarget);

                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Zieldatum");
                        break;

                    case 3:
                        // Auftrag
                        stfItem.initialize(context, context.getString(R.string.contract_number), false, false, InputType.SINGLECHOICE);
                        // Shows Bestellref_text, which onSinglePickResult writes together with
                        // Bestellref_id and Bestellref_nummer.
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Bestellref_text", ""));
                        stfItem.setOnClickListener(this.pickClickListener);
                        stfItem.setTag("Bestellref_text");
                        // With bestellFlag 0 the row is disabled, and pickClickListener also
                        // returns before opening anything.
                        if (this.bestellFlag == 0) {
                            stfItem.setEnabled(false);
                        }
                        break;

                    case 4:
                        // Schicht
                        stfItem.initialize(context, context.getString(R.string.workshift_code), false, false, InputType.SINGLECHOICE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Schichtcode_bezeichnung", ""));
                        stfItem.setOnClickListener(this.pickClickListener);
                        // The tag differs from the displayed key: "Schichtcode" selects the branch
                        // in pickClickListener and onSinglePickResult, and the latter writes
                        // Schichtcode_bezeichnung, which this row shows.
                        stfItem.setTag("Schichtcode");
                        if (this.schichtFlag == 0) {
                            stfItem.setEnabled(false);
                        }
                        break;

                    case 5:
                        // Bereich
                        stfItem.initialize(context, context.getString(R.string.area), false, false, InputType.SINGLECHOICE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Bereich_text", ""));
                        // Has no click listener and is always disabled, so Bereich_text is only
                        // shown, never edited here.
                        stfItem.setEnabled(false);
                        stfItem.setTag("Bereich_text");
                        break;

                    case 6:
                        // PauseStart1
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "1" + context.getString(R.string.duration), false, false, InputType.TIME);
                        // Pause starts are stored as HH:mm and shown as stored; dateClickListener
                        // parses a five-character value with that pattern.
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause1Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause1Start");
                        break;

                    case 7:
                        // PauseDauer1
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "1" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        // Pause durations are stored as a string of minutes, or "" for none;
                        // pauseClickListener parses a non-empty value with Integer.parseInt.
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause1Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause1Dauer");
                        break;

                }

                break;

            case 1:

                // Even children are pause starts and odd children are durations: children 2k and
                // 2k+1 belong to pause k+2, so child 12 is the start of pause 8.
                switch (childPosition) {
                    case 0:
                        // PauseStart2
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "2" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause2Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause2Start");
                        break;

                    case 1:
                        // PauseDauer2
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "2" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause2Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause2Dauer");
                        break;

                    case 2:
                        // PauseStart3
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "3" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause3Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause3Start");
                        break;

                    case 3:
                        // PauseDauer3
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "3" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause3Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause3Dauer");
                        break;

                    case 4:
                        // PauseStart4
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "4" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause4Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause4Start");
                        break;

                    case 5:
                        // PauseDauer4
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "4" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause4Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause4Dauer");
                        break;

                    case 6:
                        // PauseStart5
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "5" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause5Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause5Start");
                        break;

                    case 7:
                        // PauseDauer5
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "5" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause5Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause5Dauer");
                        break;

                    case 8:
                        // PauseStart6
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "6" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause6Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause6Start");
                        break;

                    case 9:
                        // PauseDauer6
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "6" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause6Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause6Dauer");
                        break;

                    case 10:
                        // PauseStart7
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "7" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause7Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause7Start");
                        break;

                    case 11:
                        // PauseDauer7
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "7" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause7Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause7Dauer");
                        break;

                    case 12:
                        // PauseStart8
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "8" + context.getString(R.string.duration), false, false, InputType.TIME);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause8Start", ""));
                        stfItem.setOnClickListener(this.dateClickListener);
                        stfItem.setTag("Pause8Start");
                        break;

                    case 13:
                        // PauseDauer8
                        stfItem.initialize(context, context.getString(R.string.text_pause_explanation1) + "8" + context.getString(R.string.text_pause_length), false, false, InputType.PAUSE);
                        stfItem.getEtField().setText(AppUtils.optString(this.data, "Pause8Dauer", ""));
                        stfItem.setOnClickListener(this.pauseClickListener);
                        stfItem.setTag("Pause8Dauer");
                        break;

                }

                break;

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int i) {
        // Must match the switch cases above: group 0 has six fields plus the pause 1 pair (8), and
        // group 1 has seven pauses times two rows (14).
        return i == 0 ? 8 : 14;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Always 2, from the titles added in the constructor.
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        // Shows the title for group i and a down arrow when the group is expanded, a right arrow
        // when collapsed.
        convertView = inflater.inflate(R.layout.field_expandable_group, null);
        ((TextView) convertView.findViewById(R.id.labeled_item_text)).setText((CharSequence) this.groupTitles.get(i));

        ImageView img = (ImageView) convertView.findViewById(R.id.labeled_item_arrow);

        if (b) {
            img.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        } else {
            img.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Rows are not selectable; input goes only through the click listeners set on each row's
        // input in getChildView.
        return false;
    }

    /**
     * Reads the current value under the row's tag and picks the parse pattern by length: 5 is
     * HH:mm, 8 is yyyyMMdd, 12 is yyyyMMddHHmm, anything else is yyyyMMddHHmmss. Empty or sentinel
     * values start the picker at the current time.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sTag = (String) v.getTag();

            String sDate = AppUtils.optString(data, sTag, "");
            Date dDate;

            if (sDate.length() == 0) {
                dDate = new Date();
            } else if (sDate.equalsIgnoreCase("")) {
                dDate = new Date();
            } else if (sDate.equalsIgnoreCase("00010101000000")) {
                dDate = new Date();
            } else {
                if (sDate.length() == 5) {
                    dDate = AppUtils.parseDate(sDate, "HH:mm");
                } else if (sDate.length() == 8) {
                    dDate = AppUtils.parseDate(sDate, "yyyyMMdd");
                } else if (sDate.length() == 12) {
                    dDate = AppUtils.parseDate(sDate, "yyyyMMddHHmm");
                } else {
                    dDate = AppUtils.parseDate(sDate, "yyyyMMddHHmmss");
                }
            }

            // All five parts are taken before the type is known, because the pause branch below
            // overwrites only the date parts.
            String sYear = yearFormat.format(dDate);
            String sMonth = monthFormat.format(dDate);
            String sDay = dayFormat.format(dDate);
            String sHours = hourFormat.format(dDate);
            String sMinutes = minuteFormat.format(dDate);

            // Opens nothing while a date picker is already up; onDatePickerResult clears the flag.
            if (!datePickerOpen) {
                ThisApplication app = (ThisApplication) ((Activity) context).getApplication();
                datePickerOpen = true;
                DatePickerType dpt;
                // Zieldatum gets a date-only picker, any tag containing "Pause" gets a time-only
                // picker, and Kommt/Geht get date and time.
                if (sTag.equals("Zieldatum")) {
                    dpt = DatePickerType.DATE;
                } else if (sTag.contains("Pause")) {
                    // For pauses the date parts are replaced by today while the hour and minute
                    // stay from the stored value, e.g. a stored "12:30" opens the picker at time
                    // "1230" on today's date.
                    dDate = new Date();
                    sYear = yearFormat.format(dDate);
                    sMonth = monthFormat.format(dDate);
                    sDay = dayFormat.format(dDate);
                    dpt = DatePickerType.TIME;
                } else {
                    dpt = DatePickerType.DATE_TIME;
                }

                showDatePicker(v, sYear + sMonth + sDay, sHours + sMinutes, sTag, dpt);
                // Set after showing the fragment, whose transaction commits later, so the field is
                // in place before onDatePickerResult can run.
                activeField = (EditText) v;
            }
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int day) {

        }
    };

    /**
     * Opens a 0 to 360 minute picker for a pause duration row, unless the previous pause dialog is
     * still showing.
     */
    View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!pauseDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
                builder.setTitle("Pausendauer");
                builder.setView(R.layout.diag_numberpicker);
                builder.setPositiveButton(context.getString(R.string.str_ok), dialogClickListener);
                builder.setNegativeButton(context.getString(R.string.str_cancel), dialogClickListener);
                // Dismissing this dialog calls this adapter's onDismiss.
                builder.setOnDismissListener(TimeEntryAdapter.this);
                AlertDialog dialog = builder.create();
                pauseDialog = dialog;
                // The picker is looked up only after show(), once the dialog's layout has been
                // installed.
                pauseDialog.show();

                pausePicker = (NumberPicker) pauseDialog.findViewById(R.id.number_picker);
                pausePicker.setMinValue(0);
                pausePicker.setMaxValue(360);

                // A stored value such as "45" preselects 45; an empty value leaves the picker at
                // its minimum of 0.
                String sStored = AppUtils.optString(data, v.getTag().toString(), "");
                if (sStored.length() > 0) {
                    pausePicker.setValue(Integer.parseInt(sStored));
                }

                // 361 labels, one per value 0 to 360: label 0 is a blank, so "no pause" shows as
                // empty, and label i is the number i.
                ArrayList<String> nums = new ArrayList<>();
                nums.add(" ");
                for (int i = 1; i <= 360; i++) {
                    nums.add(String.valueOf(i));
                }

                String[] numbers = nums.toArray(new String[nums.size()]);
                pausePicker.setDisplayedValues(numbers);
                // Blocks focus from reaching the picker's inner text field, so values are chosen
                // by scrolling rather than typing.
                pausePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                activeField = (EditText) v;
            }
        }
    };

    /**
     * On OK, writes the picked minutes to both the active field and data: 45 becomes "45", while 0
     * becomes "" in both. Any other button just dismisses the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The tag of activeField decides which PauseNDauer key is written, so activeField
                // must still be the row that opened this dialog.
                String sTag = activeField.getTag().toString();
                int minutes = pausePicker.getValue();

                if (minutes == 0) {
                    activeField.setText("");

                    try {
                        data.put(sTag, "");
                    } catch (JSONException e) {

                    }

                } else {
                    activeField.setText(String.valueOf(minutes));

                    try {
                        data.put(sTag, String.valueOf(minutes));
                    } catch (JSONException e) {

                    }
                }

            } else {
                dialog.dismiss();
            }
        }
    };

    /**
     * Builds picker items from the list that matches the row's tag, opens a single-choice
     * StringPicker, and remembers the row as activeField.
     */
    View.OnClickListener pickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sPurpose = v.getTag().toString();
            ArrayList<StringPickerItem> items = new ArrayList<>();

            switch (sPurpose) {

                case "Bestellref_text":
                    // These early returns leave activeField unchanged and open no picker.
                    if (bestellFlag == 0) {
                        return;
                    }
                    if (bestellRefs.length() == 0) {
                        return;
                    }

                    for (int i = 0; i < bestellRefs.length(); i++) {
                        try {
                            JSONObject bestellRef = bestellRefs.getJSONObject(i);

                            // Each item carries its position i, which onSinglePickResult uses to
                            // look the object up again in bestellRefs; the label is the object's
                            // aName.
                            StringPickerItem sp = new StringPickerItem(
                                    AppUtils.optString(bestellRef, "aName", ""),
                                    "",
                                    false,
                                    i,
                                    bestellRef.toString()
                            );

                            items.add(sp);

                        } catch (JSONException e) {

                        }
                    }

                    if (!stringPickerOpen) {
                        stringPickerOpen = true;
                        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();

                        // Removes the click listener from the clicked view; it gets one again only
                        // when getChildView builds the row anew.
                        v.setOnClickListener(null);
                        showStringPicker(items, context.getString(R.string.contract_number), sPurpose, true);
                    }

                    break;

                case "Schichtcode":
                    if (schichtFlag == 0) {
                        return;
                    }
                    if (schichtCodes.length() == 0) {
                        return;
                    }

                    for (int i = 0; i < schichtCodes.length(); i++) {
                        try {
                            // Same item building as for bestellRefs; a failing entry is skipped,
                            // but later items keep their own array positions as index.
                            JSONObject schichtCodeObj = schichtCodes.getJSONObject(i);

                            StringPickerItem sp = new StringPickerItem(
                                    AppUtils.optString(schichtCodeObj, "aName", ""),
                                    "",
                                    false,
                                    i,
                                    schichtCodeObj.toString()
                            );

                            items.add(sp);

                        } catch (JSONException e) {

                        }
                    }

                    if (!stringPickerOpen) {
                        stringPickerOpen = true;
                        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();

                        v.setOnClickListener(null);
                        showStringPicker(items, context.getString(R.string.workshift_code), sPurpose, true);
                    }

                    break;
            }

            // Reached whenever the switch does not return early, including when a picker was
            // already open.
            activeField = (EditText) v;
        }
    };

    /**
     * Formats the picked time by field kind, writes the display form into activeField and the
     * storage form into data under the original tag.
     */
    @Override
    public void onDatePickerResult(String tag, Calendar c) {
        this.datePickerOpen = false;
        // The field gives up its focus: the list's next layout would hand it back, and focus opens the picker again.
        this.activeField.clearFocus();
        Date date = c.getTime();

        // all pause start fields share the time handling, the value is still stored under the original tag
        String kind = tag.contains("Pause") ? "Zeit" : tag;

        // A tag that matches no case changes nothing apart from clearing the flag and focus above.
        switch (kind.toLowerCase()) {
            case "geht":
            case "kommt":
                try {
                    this.activeField.setText(AppUtils.formatDate(date, "dd.MM.yyyy HH:mm"));
                    // Shown as dd.MM.yyyy HH:mm but stored as yyyyMMddHHmmss, the same form
                    // getChildView parses when the row is rebuilt.
                    this.data.put(tag, AppUtils.formatDate(date, "yyyyMMddHHmmss"));
                } catch (JSONException e) {

                }

                break;

            case "zieldatum":
                try {
                    this.activeField.setText(AppUtils.formatDate(date, "dd.MM.yyyy"));
                    // Stored as yyyyMMdd, which dateClickListener recognises by its length of 8.
                    this.data.put(tag, AppUtils.formatDate(date, "yyyyMMdd"));
                } catch (JSONException e) {

                }
                break;

            case "zeit":
                try {
                    this.activeField.setText(AppUtils.formatDate(date, "HH:mm"));
                    // Shown and stored in the same HH:mm form, which dateClickListener recognises
                    // by its length of 5.
                    this.data.put(tag, AppUtils.formatDate(date, "HH:mm"));
                } catch (JSONException e) {

                }
                break;

        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        View v = ((Activity) this.context).getCurrentFocus();
        if (v != null)
            v.clearFocus();
    }

    @Override
    public void onSinglePickResult(String tag, StringPickerItem item) {
        this.stringPickerOpen = false;

        if (item != null) {
            int index = item.getIndex();
            JSONObject temp;
            String displayName = "";

            switch (tag) {
                case "Bestellref_text":
                    String id = "";
                    String nummer = "";

                    try {
                        // Looks the object up by the item's position; if that fails, id, nummer
                        // and displayName stay "" and are still written, which empties all three
                        // keys.
                        temp = this.bestellRefs.getJSONObject(index);

                        id = AppUtils.optString(temp, "ID", "");
                        nummer = AppUtils.optString(temp, "nummer", "");
                        displayName = AppUtils.optString(temp, "aName", "");

                    } catch (JSONException e) {

                    }

                    this.activeField.setText(displayName);
                    try {
                        this.data.put("Bestellref_id", id);
                        this.data.put("Bestellref_nummer", nummer);
                        this.data.put("Bestellref_text", displayName);
                    } catch (JSONException e) {

                    }
                    break;

                case "Schichtcode":
                    String rId = "";

                    try {
                        temp = this.schichtCodes.getJSONObject(index);

                        // Shift codes are read with a lowercase "id" key, while order references
                        // above use "ID".
                        rId = AppUtils.optString(temp, "id", "");
                        displayName = AppUtils.optString(temp, "aName", "");

                    } catch (JSONException e) {

                    }

                    this.activeField.setText(displayName);
                    try {
                        // Written together, so id, name and shown text describe the same entry.
                        this.data.put("Schichtcode_id", rId);
                        this.data.put("Schichtcode_name", displayName);
                        this.data.put("Schichtcode_bezeichnung", displayName);
                    } catch (JSONException e) {

                    }

                    break;
            }
        }
    }

    /**
     * Returns the same object passed to setFormData, with every edit made through the pickers.
     */
    public JSONObject getData() {
        return this.data;
    }

    /**
     * Keeps the caller's references as they are, so later picker results edit the caller's
     * formData directly; it must run before group 0 rows are drawn, since both flags are unboxed
     * there.
     */
    public void setFormData(JSONObject formData, JSONArray schichtCodes, JSONArray bestRef, Integer schichtFlag, Integer bestFlag) {
        this.schichtCodes = schichtCodes;
        this.bestellRefs = bestRef;
        this.schichtFlag = schichtFlag;
        this.bestellFlag = bestFlag;
        this.data = formData;
    }

    /**
     * Must be set before the list draws: getChildView and getGroupView inflate every row with it.
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Expects sDate as yyyyMMdd and sTime as HHmm; a null tag becomes "", which onDatePickerResult
     * matches to no case.
     */
    public void showDatePicker(View v, String sDate, String sTime, String sCallbackTag, DatePickerType dpt) {
        if (sCallbackTag == null) {
            sCallbackTag = "";
        }

        String sType = "";

        switch (dpt) {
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

        DatePicker dp = new DatePicker();
        Bundle xtras = new Bundle();
        // The view id, date, time, picker type and callback tag go to the fragment as arguments;
        // the tag comes back in onDatePickerResult.
        xtras.putInt("viewID", v.getId());
        xtras.putString("sDate", sDate);
        xtras.putString("sTime", sTime);
        xtras.putString("sType", sType);
        xtras.putString("sTag", sCallbackTag);
        dp.setArguments(xtras);
        dp.setStyle(DialogFragment.STYLE_NORMAL, R.style.PickerDialog);
        dp.setCallbackObject(this);
        // Back presses and outside touches cannot close the fragment, and datePickerOpen is
        // cleared only in onDatePickerResult.
        dp.setCancelable(false);
        // The context must be a FragmentActivity to reach its fragment manager.
        dp.show(((FragmentActivity) this.context).getSupportFragmentManager(), "");
    }

    /**
     * Serialises the items to JSON for the fragment's arguments; search is always off, and the tag
     * comes back in onSinglePickResult with the chosen item.
     */
    public void showStringPicker(ArrayList<StringPickerItem> items, String sHeader, String sCallbackTag, Boolean singleChoice) {
        JsonSerializer ser = new JsonSerializer();
        String sItems = ser.toJson(items);

        Bundle xtras = new Bundle();
        xtras.putString("sTag", sCallbackTag);
        xtras.putBoolean("bSingleChoice", singleChoice);
        xtras.putBoolean("bSearchEnabled", false);
        xtras.putString("oData", sItems);
        xtras.putString("sHeader", sHeader);
        StringPicker dp = new StringPicker();
        dp.setArguments(xtras);

        // This adapter receives the result through onSinglePickResult, which also clears
        // stringPickerOpen.
        dp.setCallbackObject(this);
        dp.setStyle(DialogFragment.STYLE_NORMAL, R.style.PickerDialog);
        dp.setCancelable(false);
        dp.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }
}
