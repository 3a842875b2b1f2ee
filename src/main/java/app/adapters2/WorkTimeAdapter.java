/*
 * Shows one day's work-time entries as list rows read from a nested JSON array. A row whose `typ`
 * is -2 is drawn as a message row; when exactly one date is selected, that row checks the
 * assignment for that date and reports an invalid one through `ValidityCallback`. Every other row
 * shows title, start, end, break, working time and order reference, and a tap on it hands the
 * row's JSON object to `ItemClickListener`.
 */
package app.adapters2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import app.callbacks.ItemClickListener;
import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTimeAdapter extends BaseAdapter {
    Context context;
    /**
     * The rows live in the first element of this outer array; `getCount`, `getView` and the click
     * handler all read only index 0.
     */
    JSONArray rows = null;

    /**
     * Assignments are matched by their `targetdate` string, compared against a date formatted as
     * "dd.MM.yyyy".
     */
    JSONArray assignments;
    ArrayList dates;

    ItemClickListener listener;

    public ValidityCallback callback;

    public WorkTimeAdapter(Context context, ItemClickListener listener, ValidityCallback callback){
        this.listener = listener;
        this.context = context;
        this.callback = callback;
        this.rows = new JSONArray();
    }

    /**
     * Scans in order and returns the first match. Entries that are not objects or have no
     * `targetdate` are skipped, and the result is null when nothing matches or no assignments were
     * set.
     */
    private JSONObject findAssignmentByDate (String date) {
        try {
            if (assignments != null){
                for (int i = 0; i < assignments.length(); i++) {
                    try {
                        if (assignments.getJSONObject(i).getString("targetdate").equals(date)) {
                            return assignments.getJSONObject(i);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    public interface ValidityCallback {
        void onValidityChanged(boolean valid);
    }

    public void setAssignments(JSONArray assignments) {
        this.assignments = assignments;
    }

    public void setRows(JSONArray array) {
        this.rows = array;
    }

    public void setDates(ArrayList dates) {
        this.dates = dates;
    }

    @Override
    public int getCount() {
        // The count is the length of the inner array, and it is 0 when the first element is
        // missing or is not an array.
        if (rows != null) {
            try {
                return rows.getJSONArray(0).length();
            } catch (JSONException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView lblTitle;
        TextView lblStart;
        TextView lblEnd;
        TextView lblPause;
        TextView lblWorkTime;
        TextView lblOrderRef;

        String title = "";
        String start = "";
        String end = "";
        String pause = "";
        String workTime = "";
        String orderRef = "";

        String tag = "";

        try {
            JSONObject current = rows.getJSONArray(0).getJSONObject(position);

            start = AppUtils.optString(current, "von", "");
            end = AppUtils.optString(current, "bis", "");
            title = AppUtils.optString(current, "atitletyp", "");

            // A missing break or working-time value counts as "0" minutes before
            // `AppUtils.formatMinutes` formats it.
            pause = AppUtils.optString(current, "pausemin", "0");
            pause = AppUtils.formatMinutes(Integer.valueOf(pause));

            workTime = AppUtils.optString(current, "azmin", "0");
            workTime = AppUtils.formatMinutes(Integer.valueOf(workTime));

            orderRef = AppUtils.optString(current, "abestref", "");
            // A row for which the helper returns no type falls back to "1" and is drawn as a
            // normal work-day row.
            tag = AppUtils.optNonEmptyString(current, "typ", "1");
        } catch (JSONException e) {
        }

        if (Integer.valueOf(tag) == -2) {
            View nachrichtRow = LayoutInflater.from(context).inflate(R.layout.nachricht_row, null);

            TextView messageText = nachrichtRow.findViewById(R.id.textMessage);

            // The check runs only when exactly one date is selected; the date is formatted as
            // "dd.MM.yyyy" to match the assignments' `targetdate`.
            if (dates != null) {
                if (dates.size() == 1) {
                    String date = AppUtils.formatDate((Date) dates.get(0), "dd.MM.yyyy");

                    JSONObject current = findAssignmentByDate(date);

                    if (current != null) {
                        // A missing `AssignmentValid` counts as 0 and triggers the warning. The
                        // callback is only ever given false here; nothing in this adapter reports
                        // true.
                        int assignmentValid = AppUtils.optInt(current, "AssignmentValid", 0);

                        if (assignmentValid == 0) {
                            messageText.setText(context.getString(R.string.warning_assignment) + date);

                            if (callback != null) {
                                callback.onValidityChanged(false);
                            }
                        }
                    }
                }
            }

            return nachrichtRow;
        } else {
            View row = LayoutInflater.from(context).inflate(R.layout.arbeitstag_row, null);

            lblTitle = row.findViewById(R.id.lblAntragsart);
            lblStart = row.findViewById(R.id.lblStart);
            lblEnd = row.findViewById(R.id.lblEnd);
            lblPause = row.findViewById(R.id.lblBreak);
            lblWorkTime = row.findViewById(R.id.lblWorkingTime);
            lblOrderRef = row.findViewById(R.id.lblOrderRef);

            lblTitle.setText(title);
            lblStart.setText(start);
            lblEnd.setText(end);
            lblPause.setText(pause);
            lblWorkTime.setText(workTime);
            lblOrderRef.setText(orderRef);

            // The position is stored on the row so the click handler reads the row at that
            // position when it is tapped.
            row.setTag(position);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    String id = "";
                    JSONObject obj = null;

                    try {
                        obj = rows.getJSONArray(0).getJSONObject(position);
                        id = AppUtils.optString(obj, "id", "");
                    } catch (JSONException e) {
                    }

                    Bundle data = new Bundle();
                    data.putString("id", id);

                    // `obj` is null if the lookup failed, and the listener receives it as it is.
                    listener.onItemClick2(obj, position, view);
                }
            });

            return row;
        }
    }
}
