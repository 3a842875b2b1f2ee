/*
 * Turns a JSONArray of person entries into list rows, choosing each row's layout from the fields
 * of its JSON object. A "typ" of -2 gives a bare coloured row. Otherwise "isAway" 0 gives a row
 * with name, status text and a checkbox, and any other value gives a row with an until-date and a
 * note. Checkbox changes and row taps report the position and the JSON object to the
 * CheckChangeListener. The adapter never writes "cChecked" itself, so a new check state shows only
 * after the caller changes the data and rebuilds the rows.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Date;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class AwayStatusAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts and reading colours and strings.
     */
    Context context = null;
    JSONArray items;
    /**
     * May be null, in which case checkbox changes and row taps are ignored.
     */
    CheckChangeListener listener = null;

    public AwayStatusAdapter(Context context, JSONArray items, CheckChangeListener listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only swaps the array reference; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItems(JSONArray items)
    {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        int count = 0;
        if (items != null)
        {
            count = items.length();
        }

        return count;
    }

    /**
     * Returns the JSONObject at position i, or null when org.json throws because the index has no
     * value or the value is not an object.
     */
    @Override
    public Object getItem(int i) {
        JSONObject result = null;

        try
        {
            result = items.getJSONObject(i);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            result = null;
        }

        return result;
    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id, so ids follow positions and change when the array is
        // reordered.
        return i;
    }

    /**
     * Inflates a fresh layout for every readable entry instead of reusing the recycled view; only
     * when the entry can't be read as an object is the passed-in view returned unchanged.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = view;
        JSONObject item  = null;

        try
        {
            item = this.items.getJSONObject(i);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
            item = null;
        }

        if (item != null)
        {
            // A typ of -2 gets the lyt_dir_listitem layout with no name, status text or listeners.
            int viewType = AppUtils.optInt(item, "typ", 0);
            if (viewType == -2)
            {
                itemView = inflater.inflate(R.layout.lyt_dir_listitem, null);
                itemView.setBackgroundColor(context.getResources().getColor(R.color.rsp_c_900));
            }
            else
            {
                final String personName = AppUtils.optString(item, "AnzeigeName", "");
                // Only a cChecked of 1 shows the box as checked; any other value leaves it
                // unchecked.
                final int checkState = AppUtils.optInt(item, "cChecked", 0);
                // isNL 0 selects the package status string and any other value selects the duty
                // string; both away and present rows apply this.
                int isInDuty = AppUtils.optInt(item, "isNL", 0);
                int isAwayStatus = AppUtils.optInt(item, "isAway", 0);
                // Final copy so the listeners below can capture the same JSONObject instance held
                // in the array.
                final JSONObject checkedItem = item;

                if (isAwayStatus == 0)
                {
                    itemView = inflater.inflate(R.layout.lyt_dir_list_item, null);

                    TextView lblItemName = (TextView) itemView.findViewById(R.id.txt_item_pers);
                    lblItemName.setText(personName);

                    if (isInDuty == 0)
                    {
                        TextView lblItemStatus = (TextView) itemView.findViewById(R.id.txt_item_status);
                        lblItemStatus.setText(context.getString(R.string.header_item_check_status_package));
                    }
                    else
                    {
                        TextView lblItemStatus = (TextView) itemView.findViewById(R.id.txt_item_status);
                        lblItemStatus.setText(context.getString(R.string.header_item_check_status_duty));
                    }

                    UIRSPTCheckbox chkSelection = (UIRSPTCheckbox) itemView.findViewById(R.id.chk_item_status);
                    // Set before the change listener is attached, so restoring the initial state
                    // does not fire a callback.
                    chkSelection.setChecked(checkState == 1);

                    // The new checked boolean is not passed on; the receiver gets only the
                    // position and the item and decides the new state itself.
                    chkSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                            if (listener != null)
                            {
                                listener.onItemChecked(i, checkedItem);
                            }
                        }
                    });

                    // Tapping anywhere on the row sends the same callback as toggling the
                    // checkbox.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null)
                            {
                                listener.onItemChecked(i, checkedItem);
                            }
                        }
                    });
                }
                else
                {
                    // Away rows have no checkbox and no listeners, so they can't be selected.
                    String awayToDate = AppUtils.optString(item, "AwayToDate", "");
                    String awayText = AppUtils.optString(item, "AwayAutoText", "");

                    // The stored value must follow the yyyyMMddHHmmss pattern, and it is shown
                    // again as dd.MM.yyyy HH:mm.
                    Date outOfOfficeDate = AppUtils.parseDate(awayToDate, "yyyyMMddHHmmss");
                    itemView = inflater.inflate(R.layout.lyt_dir_list_item_away, null);

                    TextView lblItemName = (TextView) itemView.findViewById(R.id.txt_item_pers);
                    lblItemName.setText(personName);

                    if (isInDuty == 0)
                    {
                        TextView lblItemStatus = (TextView) itemView.findViewById(R.id.txt_item_status);
                        lblItemStatus.setText(context.getString(R.string.header_item_check_status_package));
                    }
                    else
                    {
                        TextView lblItemStatus = (TextView) itemView.findViewById(R.id.txt_item_status);
                        lblItemStatus.setText(context.getString(R.string.header_item_check_status_duty));
                    }

                    TextView lblItemDate = (TextView) itemView.findViewById(R.id.txt_item_away_date);
                    // The until-label and the formatted date are joined with no separator, so any
                    // spacing must come from the string resource.
                    lblItemDate.setText(context.getString(R.string.away_status_until) +
                                        AppUtils.formatDate(outOfOfficeDate, "dd.MM.yyyy HH:mm"));

                    TextView lblItemNote = (TextView) itemView.findViewById(R.id.txt_item_away_note);
                    lblItemNote.setText(awayText);
                }
            }
        }

        return itemView;
    }

    public interface CheckChangeListener
    {
        /**
         * Receives the same JSONObject instance that the array holds, so changes made to it are
         * seen by the next getView.
         */
        void onItemChecked(int position, JSONObject item);
    }
}
