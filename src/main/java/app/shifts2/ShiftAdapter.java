/*
 * Shows a JSON array of shifts as list rows, or a single no-data row when the array is missing or
 * its first entry lacks a non-empty "farbcode". getCount checks that field on entry 0 only, while
 * getView checks it again for each row to choose between the no-data row, a regular shift row and
 * a free-day row (Verfuegbar 2). Tapping a regular row passes its JSON object to
 * OnShiftClickListener. setShifts only stores the array, so the list has to be refreshed
 * separately.
 */
package app.shifts2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftAdapter extends BaseAdapter {

    Context context;
    ThisApplication app;
    JSONArray shifts = null;
    /**
     * Receives the JSON object of a tapped regular shift row; free-day and no-data rows do not
     * call it.
     */
    OnShiftClickListener listener = null;

    public interface OnShiftClickListener { public void onShiftClicked(JSONObject shift); }

    /**
     * The context must be an Activity, because the application object is reached through that
     * cast.
     */
    public ShiftAdapter(Context context, OnShiftClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.app = (ThisApplication) ((Activity) this.context).getApplication();
    }

    /**
     * Replaces the array by reference; getCount and getView read it on their next call.
     */
    public void setShifts(JSONArray shifts) {
        this.shifts = shifts;
    }

    @Override
    public int getCount() {

        // Only the first element decides the count. If it has a "farbcode", every shift is counted;
        // otherwise one placeholder row is shown. An empty array makes get(0) throw, so it also
        // gives 1.
        if (this.shifts != null) {
            JSONObject shift = new JSONObject();
            try { shift = (JSONObject)this.shifts.get(0); } catch (JSONException e) {}
            String farbe = "";
            try {
                farbe = shift.getString("farbcode");
            } catch (JSONException e) {}
            if (farbe.equals(""))
                return 1;
            else
                return this.shifts.length();
        } else
            return 1;
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (this.shifts != null) {

            JSONObject shift = new JSONObject();

            // An out-of-range position leaves shift as the empty object, which leaves farbcode
            // empty and produces the no-data row.
            try { shift = (JSONObject)this.shifts.get(position); } catch (JSONException e) {}

            String text = "";
            String tagesdatum = "";
            int verfuegbar = 0;
            String farbcode = "";

            // without "text" the remaining fields are not read
            try {
                // Fields are read in this order, so a missing targetdate or Verfuegbar also leaves
                // farbcode empty and turns the entry into a no-data row.
                text = shift.getString("text");
                tagesdatum = shift.getString("targetdate");
                verfuegbar = Integer.valueOf(shift.getString("Verfuegbar"));
                farbcode = shift.getString("farbcode");
            } catch (JSONException e) {}

            if (farbcode.equals("")) {
                row = LayoutInflater.from(this.context).inflate(R.layout.item_text, null);

                TextView labelTextview = (TextView) row.findViewById(R.id.item_text);

                labelTextview.setText(this.context.getString(R.string.shifts_no_data));
            } else {
                // Verfuegbar 2 marks a free day drawn with item_shift_free; 0, 1 and 3 get a
                // status text, and any other value keeps the layout's default text but still gets
                // the time line and colour.
                if (verfuegbar != 2) {

                    String von = AppUtils.optString(shift, "von", "");
                    String bis = AppUtils.optString(shift, "bis", "");

                    // von and bis are yyyyMMddHHmm timestamps, and only their HH:mm parts are
                    // shown further down.
                    Date dateVon = AppUtils.parseDate(von, "yyyyMMddHHmm");
                    Date dateBis = AppUtils.parseDate(bis, "yyyyMMddHHmm");

                    row = LayoutInflater.from(this.context).inflate(R.layout.item_shift, null);

                    UIRSPTButton rootView = (UIRSPTButton) row.findViewById(R.id.shift_root);

                    TextView textText = (TextView) row.findViewById(R.id.shift_text);
                    TextView textFrom = (TextView) row.findViewById(R.id.shift_from);
                    TextView textDay = (TextView) row.findViewById(R.id.day_dayname);
                    TextView textDate = (TextView) row.findViewById(R.id.day_date);
                    TextView textMonth = (TextView) row.findViewById(R.id.day_month);

                    // Datum
                    Locale locale = AppUtils.getLocale(this.context);
                    Date tgDate = AppUtils.parseDate(tagesdatum, "dd.MM.yyyy");
                    Calendar calendar = Calendar.getInstance(locale);
                    calendar.setTime(tgDate);
                    textMonth.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
                    textDay.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
                    textDate.setText("" + calendar.get(Calendar.DAY_OF_MONTH));

                    // Farbe
                    switch (verfuegbar) {
                        case 0:
                            textText.setText(this.context.getString(R.string.daycard_available)); break;
                        case 1:
                            textText.setText(this.context.getString(R.string.daycard_not_available)); break;
                        case 3:
                            textText.setText(this.context.getString(R.string.daycard_shift_undecided));
                            // Undecided shifts hide the time line but keep its space, since
                            // INVISIBLE is used rather than GONE; the time text is still set
                            // below.
                            textFrom.setVisibility(View.INVISIBLE); break;
                    }

                    textText.setTextColor(AppUtils.parseColorSafe("#" + farbcode));

                    // Zeit von-bis
                    String from = AppUtils.formatDate(dateVon, "HH:mm");
                    String till = AppUtils.formatDate(dateBis, "HH:mm");

                    // The pairs 00:00–24:00, 00:00–00:00 and 00:00–23:59 all show the all-day
                    // text; any other pair, e.g. 08:00 and 16:30, is shown as "08:00 - 16:30".
                    if (from.equals("00:00") && till.equals("24:00")) {

                        textFrom.setText(this.context.getString(R.string.daycard_all_day));

                    } else if (from.equals("00:00") && till.equals("00:00")) {

                        textFrom.setText(this.context.getString(R.string.daycard_all_day));

                    } else if (from.equals("00:00") && till.equals("23:59")) {

                        textFrom.setText(this.context.getString(R.string.daycard_all_day));

                    } else {
                        textFrom.setText(from + " - " + till);
                    }

                    // Holds this row's object in an effectively final local so the click handler
                    // reports the shift of the row that was tapped.
                    JSONObject clicked = shift;
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onShiftClicked(clicked);
                        }
                    });


                } else {
                    // Free days show the raw "text" field in the farbcode colour and get no click
                    // handler.
                    row = LayoutInflater.from(this.context).inflate(R.layout.item_shift_free, null);

                    TextView textText = (TextView) row.findViewById(R.id.free_text);
                    TextView textDay = (TextView) row.findViewById(R.id.free_day);
                    TextView textDate = (TextView) row.findViewById(R.id.free_date);
                    TextView textMonth = (TextView) row.findViewById(R.id.day_month);

                    // Datum
                    Locale locale = AppUtils.getLocale(this.context);
                    Date tgDate = AppUtils.parseDate(tagesdatum, "dd.MM.yyyy");
                    Calendar calendar = Calendar.getInstance(locale);
                    calendar.setTime(tgDate);
                    textMonth.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale));
                    textDay.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
                    textDate.setText("" + calendar.get(Calendar.DAY_OF_MONTH));


                    // Farbe
                    textText.setText(text);

                    textText.setTextColor(AppUtils.parseColorSafe("#" + farbcode));
                }

                // Only shift and free-day rows are tagged with their position; no-data rows stay
                // untagged.
                row.setTag(position);
            }
        } else {
            row = LayoutInflater.from(this.context).inflate(R.layout.item_text, null);

            TextView labelTextview = (TextView) row.findViewById(R.id.item_text);

            labelTextview.setText(this.context.getString(R.string.shifts_no_data));
        }

        return row;
    }
}
