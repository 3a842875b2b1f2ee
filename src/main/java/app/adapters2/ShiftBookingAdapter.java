/*
 * Edits one shift record as a one-group expandable list of six input rows, each bound to a key in
 * the JSONObject `data`. Date rows open a DatePicker fragment through `dateClickListener` and
 * `showDatePicker`, and `onDatePickerResult` writes the chosen value back into `data` and onto the
 * field. Choice rows build items from `orders` or `shifts` and open a StringPicker through
 * `pickerClickListener` and `showStringPicker`, and `onSinglePickResult` copies the picked row's
 * fields into `data`. `targetField` remembers the clicked view so a callback can update it, and
 * `datePickerOpen` and `stringPickerOpen` stop a second picker from opening before the first one
 * reports back. `setInflater` and `setSourceData` must run before the list draws, because views
 * are inflated with `inflater` and the row counts are unboxed.
 */
package app.adapters2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import json.JsonSerializer;
import app.picker.InputType;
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

public class ShiftBookingAdapter extends BaseExpandableListAdapter implements DialogInterface.OnDismissListener, DatePicker.DatePickCallback, StringPicker.StringPickCallback {
    /**
     * Holds exactly one title, picked in the constructor, so `getGroupCount` is always 1.
     */
    private ArrayList groupTitles;
    private LayoutInflater inflater;

    private Context context;

    private ProgressDialog progressDialog = null;

    /**
     * The record being edited. Row text is read from it, and every picker result is written into
     * it; `getData` hands back this same object.
     */
    private JSONObject data;

    /**
     * Row order in `orders` and `shifts` must stay the same between opening a picker and its
     * result, because the picked item's index is used to look the row up again.
     */
    private JSONArray orders = new JSONArray();
    private JSONArray shifts = new JSONArray();
    private JSONArray pendingItems = new JSONArray();

    /**
     * Set only through `setSourceData`; zero disables the matching choice row and blocks its
     * picker, separately from the array's own length.
     */
    private Integer shiftCount, orderCount;

    /**
     * These formatters split the current value into parts that `dateClickListener` joins into the
     * picker's "yyyyMMdd" date string and "HHmm" time string.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.GERMAN);
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.GERMAN);
    private SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.GERMAN);
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.GERMAN);
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.GERMAN);

    private Boolean useAlternateLabels = false;
    /**
     * Set when a picker is shown and cleared in its result callback, so repeated taps while a
     * picker is up do nothing.
     */
    private Boolean datePickerOpen = false;
    private Boolean stringPickerOpen = false;

    private Dialog dialog;

    /**
     * The view last clicked; the picker callbacks write the chosen text into it.
     */
    private TextView targetField;

    public ShiftBookingAdapter(Context context, Boolean useAlternate) {
        this.context = context;
        this.useAlternateLabels = useAlternate;

        this.groupTitles = new ArrayList();

        if (useAlternate) {
            this.groupTitles.add(context.getString(R.string.shift_request));
        } else {
            this.groupTitles.add(context.getString(R.string.shift_booking));
        }

        dialog = new Dialog(context);

        // Starts empty, so `getData` returns an empty object until `setSourceData` replaces it.
        data = new JSONObject();
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    /**
     * Builds a fresh row on every call and ignores `convertView`; the row's position picks its
     * label, its `data` key and its listener. Stored values are converted for display, for example
     * "yyyyMMddHHmmss" becomes "dd.MM.yyyy HH:mm", which drops the seconds.
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String value = "";

        View view = inflater.inflate(R.layout.input_item, null);

        UIRSPTInput uirspInput = view.findViewById(R.id.input_item);

        if (groupPosition == 0) {
            switch (childPosition) {
                case 0:{
                    if (!useAlternateLabels) {
                        uirspInput.initialize(context, context.getString(R.string.shift_booking_nachfrist), false, false, InputType.DATETIME);
                    } else {
                        uirspInput.initialize(context, context.getString(R.string.shift_request_nachfrist), false, false, InputType.DATETIME);
                    }

                    value = AppUtils.optString(data, "Kommt", "");
                    // An empty value or this literal leaves the field blank rather than passing it
                    // to the date parser.
                    if (value.length() == 0 || value.equalsIgnoreCase("00010101000000")) {
                        value = "";
                    } else {
                        Date date = AppUtils.parseDate(value, "yyyyMMddHHmmss");
                        value = AppUtils.formatDate(date, "dd.MM.yyyy HH:mm");
                    }

                    uirspInput.getEtField().setText(value);
                    uirspInput.setOnClickListener(dateClickListener);
                    // The tag is the `data` key: `dateClickListener` reads the current value by
                    // it, and the picker returns it as the result tag.
                    uirspInput.setTag("Kommt");
                    break;
                }
                case 1:{
                    if (!useAlternateLabels) {
                        uirspInput.initialize(context, context.getString(R.string.shift_booking_bis), false, false, InputType.DATETIME);
                    } else {
                        uirspInput.initialize(context, context.getString(R.string.shift_request_bis), false, false, InputType.DATETIME);
                    }

                    value = AppUtils.optString(data, "Geht", "");
                    if (value.length() == 0 || value.equalsIgnoreCase("00010101000000")) {
                        value = "";
                    } else {
                        Date date = AppUtils.parseDate(value, "yyyyMMddHHmmss");
                        value = AppUtils.formatDate(date, "dd.MM.yyyy HH:mm");
                    }

                    uirspInput.getEtField().setText(value);
                    uirspInput.setOnClickListener(dateClickListener);
                    uirspInput.setTag("Geht");
                    break;
                }
                case 2:{
                    uirspInput.initialize(context, context.getString(R.string.shift_booking_target_dt), false, false, InputType.DATE);

                    value = AppUtils.optString(data, "Zieldatum", "");
                    if (value.length() == 0 || value.equalsIgnoreCase("00010101000000")) {
                        value = "";
                    } else {
                        // The target date is kept as eight digits, with no time part.
                        Date date = AppUtils.parseDate(value, "yyyyMMdd");
                        value = AppUtils.formatDate(date, "dd.MM.yyyy");
                    }

                    uirspInput.getEtField().setText(value);
                    uirspInput.setOnClickListener(dateClickListener);
                    uirspInput.setTag("Zieldatum");
                    break;
                }
                case 3:{
                    uirspInput.initialize(context, context.getString(R.string.shift_booking_order), false, false, InputType.SINGLECHOICE);

                    value = AppUtils.optString(data, "Bestellref_text", "");
                    uirspInput.getEtField().setText(value);
                    uirspInput.setOnClickListener(pickerClickListener);
                    uirspInput.setTag("Bestellref_text");

                    // `orderCount` is unboxed here, so `setSourceData` must have run before this
                    // row is drawn.
                    if (orderCount == 0) {
                        uirspInput.setEnabled(false);
                    }

                    break;
                }
                case 4:{
                    uirspInput.initialize(context, context.getString(R.string.shift_booking_shiftcode), false, false, InputType.SINGLECHOICE);

                    value = AppUtils.optString(data, "Schichtcode_bezeichnung", "");
                    uirspInput.getEtField().setText(value);
                    uirspInput.setOnClickListener(pickerClickListener);
                    // The tag is the picker switch key, not the key the shown text is read from; a
                    // pick writes Schichtcode_id, Schichtcode_name and Schichtcode_bezeichnung.
                    uirspInput.setTag("Schichtcode");

                    if (shiftCount == 0) {
                        uirspInput.setEnabled(false);
                    }

                    break;
                }
                case 5:{
                    uirspInput.initialize(context, context.getString(R.string.shift_booking_section), false, false, InputType.SINGLECHOICE);

                    value = AppUtils.optString(data, "Bereich_text", "");
                    uirspInput.getEtField().setText(value);
                    // The section row is always disabled and has no click listener; it only shows
                    // `Bereich_text`.
                    uirspInput.setEnabled(false);
                    uirspInput.setTag("Bereich_text");
                    break;
                }
            }
        }

        return view;
    }

    public int getChildrenCount(int groupPosition) {
        int count = 0;

        if (groupPosition == 0) {
            // Only group 0 has rows, fixed at six and matching the switch cases in `getChildView`.
            count = 6;
        }

        return count;
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return this.groupTitles.size();
    }

    public long getGroupId(int groupPosition) {
        return 0L;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.expandable_list_item, null);
        TextView groupTitle = (TextView) view.findViewById(R.id.group_title);

        groupTitle.setText((String) this.groupTitles.get(groupPosition));

        return view;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * The tag is the `sTag` that `showDatePicker` put in the bundle, which is the row's `data`
     * key. It is lower-cased only for matching, and the original casing is used for `data.put`, so
     * the stored key stays the one the row reads.
     */
    public void onDatePickerResult(String tag, Calendar date){
        datePickerOpen = false;
        // The field gives up its focus: the list's next layout would hand it back, and focus opens the picker again.
        targetField.clearFocus();

        Date d = date.getTime();

        switch (tag.toLowerCase()) {
            case "kommt":
            case "geht": {
                targetField.setText(AppUtils.formatDate(d, "dd.MM.yyyy HH:mm"));

                try {
                    // Stored back in the 14-digit form that `getChildView` parses and that
                    // `dateClickListener` recognises by its length.
                    data.put(tag, AppUtils.formatDate(d, "yyyyMMddHHmmss"));
                } catch (JSONException e) {
                }

                break;
            }
            case "zieldatum": {
                try {
                    targetField.setText(AppUtils.formatDate(d, "dd.MM.yyyy"));
                    data.put(tag, AppUtils.formatDate(d, "yyyyMMdd"));
                } catch (JSONException e) {
                }

                break;
            }
            // An unknown tag only resets the open flag and clears focus; neither the field nor
            // `data` changes.
            default: {
            }
        }
    }

    /**
     * Clears focus from whatever view the activity has focused when a dialog closes; `context`
     * must be an Activity.
     */
    public void onDismiss(DialogInterface dialog) {
        View focusedView = ((Activity) context).getCurrentFocus();

        if (focusedView != null) {
            focusedView.clearFocus();
        }
    }

    /**
     * A null item only resets the open flag and leaves the field and `data` as they were.
     * Otherwise the item's index is the array position it was built from in `pickerClickListener`.
     */
    public void onSinglePickResult(String tag, StringPickerItem pickerItem){
        stringPickerOpen = false;

        if (pickerItem != null) {
            int rowId = pickerItem.getIndex();

            switch (tag) {
                case "Bestellref_text": {
                    String name = "";
                    String id = "";
                    String nummer = "";

                    try {
                        JSONObject obj = orders.getJSONObject(rowId);

                        id = AppUtils.optString(obj, "ID", "");
                        nummer = AppUtils.optString(obj, "nummer", "");
                        name = AppUtils.optString(obj, "aName", "");
                    } catch (JSONException e) {
                    }

                    // If the row lookup failed, the strings are still empty, so the field and the
                    // three keys are cleared.
                    targetField.setText(name);

                    try {
                        data.put("Bestellref_id", id);
                        data.put("Bestellref_nummer", nummer);
                        data.put("Bestellref_text", name);
                    } catch (JSONException e) {
                    }

                    break;
                }
                case "Schichtcode": {
                    String name = "";
                    String id = "";

                    try {
                        JSONObject obj = shifts.getJSONObject(rowId);

                        id = AppUtils.optString(obj, "id", "");
                        name = AppUtils.optString(obj, "aName", "");
                    } catch (JSONException e) {
                    }

                    targetField.setText(name);

                    try {
                        data.put("Schichtcode_id", id);
                        data.put("Schichtcode_name", name);
                        // The same name is stored under both keys; the shift row displays
                        // `Schichtcode_bezeichnung`.
                        data.put("Schichtcode_bezeichnung", name);
                    } catch (JSONException e) {
                    }

                    break;
                }
                default: {
                }
            }
        }
    }

    //region Listeners

    View.OnClickListener dateClickListener = new View.OnClickListener() {
        // Finds the parse pattern from the stored value's length: 8 digits is a date, 12 has no
        // seconds, anything else is read as 14 digits. An empty value or the literal starts the
        // picker at the current time.
        public void onClick(View v) {
            String tag = (String) v.getTag();
            String val = AppUtils.optString(data, tag, "");

            Date date;

            if (val.length() == 0) {
                date = new Date();
            } else if (val.equalsIgnoreCase("")) {
                date = new Date();
            } else if (val.equalsIgnoreCase("00010101000000")) {
                date = new Date();
            } else if (val.length() == 8) {
                date = AppUtils.parseDate(val, "yyyyMMdd");
            } else if (val.length() == 12) {
                date = AppUtils.parseDate(val, "yyyyMMddHHmm");
            } else {
                date = AppUtils.parseDate(val, "yyyyMMddHHmmss");
            }

            String year = yearFormat.format(date);
            String month = monthFormat.format(date);
            String day = dayFormat.format(date);
            String hour = hourFormat.format(date);
            String minute = minuteFormat.format(date);

            // The field is recorded only when a picker actually opens, so a tap while one is
            // already open cannot redirect the result.
            if (!datePickerOpen) {
                ThisApplication application = (ThisApplication) ((Activity) context).getApplication();
                datePickerOpen = true;

                DatePickerType datePickerType;

                // Only the target date row gets a date-only picker; both other date rows pick date
                // and time.
                if (tag.equals("Zieldatum")) {
                    datePickerType = DatePickerType.DATE;
                } else {
                    datePickerType = DatePickerType.DATE_TIME;
                }

                showDatePicker(v, year + month + day, hour + minute, tag, datePickerType);

                targetField = (TextView) v;
            }
        }
    };

    View.OnClickListener pickerClickListener = new View.OnClickListener() {
        // Lists the matching array's rows, labelled by `aName`. Each item carries the row's array
        // index and its JSON text, and the index is what `onSinglePickResult` uses to find the row
        // again.
        public void onClick(View v) {
            switch (v.getTag().toString()) {

                case "Bestellref_text": {
                    // A zero count and an empty array both end the click before anything is built,
                    // and both of these returns skip setting `targetField`.
                    if (orderCount == 0) {
                        return;
                    }

                    if (orders.length() == 0) {
                        return;
                    }

                    JSONObject current;
                    ArrayList items = new ArrayList();

                    for (int i = 0; i < orders.length(); i++) {
                        try {
                            current = orders.getJSONObject(i);

                            // A row that cannot be read as an object is left out, but the other
                            // items keep their real array index because `i` is passed rather than
                            // the list size.
                            items.add(new StringPickerItem(AppUtils.optString(current, "aName", ""), "", false, i, current.toString()));
                        } catch (JSONException e) {
                        }
                    }

                    if (!stringPickerOpen) {
                        stringPickerOpen = true;

                        ThisApplication application = (ThisApplication) ((Activity) context).getApplication();
                        showStringPicker(items, context.getString(R.string.shift_booking_order), (String) v.getTag(), true);
                    }

                    break;
                }
                case "Schichtcode": {
                    if (shiftCount == 0) {
                        return;
                    }

                    if (shifts.length() == 0) {
                        return;
                    }

                    JSONObject current;
                    ArrayList items = new ArrayList();

                    for (int i = 0; i < shifts.length(); i++) {
                        try {
                            current = shifts.getJSONObject(i);

                            items.add(new StringPickerItem(AppUtils.optString(current, "aName", ""), "", false, i, current.toString()));
                        } catch (JSONException e) {
                        }
                    }

                    if (!stringPickerOpen) {
                        stringPickerOpen = true;

                        ThisApplication application = (ThisApplication) ((Activity) context).getApplication();
                        showStringPicker(items, context.getString(R.string.shift_booking_shiftcode), (String) v.getTag(), true);
                    }

                    break;
                }
                default: {
                }

            }

            // Reached even when a picker was already open, so the last clicked choice field
            // becomes the target.
            targetField = (TextView) v;
        }
    };

    //endregion

    //region Getters and Setters

    public JSONObject getData() {
        return data;
    }

    /**
     * Stores the caller's objects themselves, so picks write into the caller's `data`. The counts
     * gate the choice rows separately from the arrays' lengths.
     */
    public void setSourceData(JSONObject data, JSONArray shifts, JSONArray orders, Integer shiftCount, Integer orderCount) {
        this.shifts = shifts;
        this.orders = orders;

        this.shiftCount = shiftCount;
        this.orderCount = orderCount;
        this.data = data;
    }

    //endregion

    public void setInflater(LayoutInflater layoutInflater){
        // Must be set before the list draws, since both `getGroupView` and `getChildView` inflate
        // with it.
        inflater = layoutInflater;
    }

    //region Fragment-Trigger-Methods

    public void showDatePicker(View view, String date, String time, String tag, DatePickerType datePickerType) {
        if (tag == null) {
            tag = "";
        }

        String type = "";

        switch (datePickerType) {
            case DATE: {
                type = "date";
                break;
            }
            case TIME: {
                type = "time";
                break;
            }
            case DATE_TIME: {
                type = "datetime";
                break;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("viewID", view.getId());
        bundle.putString("sDate", date);
        bundle.putString("sTime", time);
        bundle.putString("sType", type);
        bundle.putString("sTag", tag);

        DatePicker datePicker = new DatePicker();
        datePicker.setArguments(bundle);
        datePicker.setCallbackObject(this);
        datePicker.setStyle(0, R.style.CustomDialog);
        // Not cancelable, so back press or an outside touch does not close it; only the picker's
        // own result path resets the open flag.
        datePicker.setCancelable(false);

        final FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        datePicker.show(manager, "");
    }

    /**
     * The item list travels as a single JSON string in the bundle, with search turned off. The
     * result comes back to `onSinglePickResult` under the given tag.
     */
    public void showStringPicker(ArrayList dataList, String title, String tag, Boolean singleChoice) {
        Bundle bundle = new Bundle();

        String dataArray = new JsonSerializer().toJson(dataList);

        bundle.putString("sTag", tag);
        bundle.putBoolean("bSingleChoice", singleChoice);
        bundle.putBoolean("bSearchEnabled", false);
        bundle.putString("oData", dataArray);
        bundle.putString("sHeader", title);

        StringPicker jsonArrayPicker = new StringPicker();
        jsonArrayPicker.setArguments(bundle);
        jsonArrayPicker.setCallbackObject(this);
        jsonArrayPicker.setStyle(0, R.style.CustomDialog);
        jsonArrayPicker.setCancelable(false);

        final FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        jsonArrayPicker.show(manager, "");
    }

    //endregion

}
