/*
 * Turns a JSONArray of task objects into list rows, each inflated anew, showing a date, two texts
 * and a checkbox from the keys Datum, Text1, Text2, typ and cChecked. An entry whose typ is -2
 * shows the placeholder layout instead. Toggling the checkbox and tapping the row both call
 * ItemClickListener with the row position and the entry object. The adapter never writes the check
 * state back into the data.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListAdapter extends BaseAdapter {
    Context context;
    JSONArray items;

    public interface ItemClickListener {
        void onItemClick(int position, JSONObject jo);
    }

    /**
     * This may be null, and both callbacks check it before use.
     */
    ItemClickListener itemListener;

    public TaskListAdapter(Context context, JSONArray jItems, ItemClickListener itemClickListener)
    {
        this.context = context;
        items = jItems;
        itemListener = itemClickListener;
    }

    /**
     * Replaces only the reference, so call notifyDataSetChanged afterwards to redraw the list.
     */
    public void setItems(JSONArray jItems) {
        items = jItems;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.length();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        try {
            // Out-of-range or non-object entries throw JSONException and yield null.
            return items.getJSONObject(position);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        JSONObject jsonObject = null;
        String sText1 = "", sText2 = "", sDatum = "";
        int typ = 0, tChecked = 0;
        LayoutInflater mInflater = LayoutInflater.from(context);

        // If the entry cannot be read, the catch keeps the defaults set above and jsonObject stays
        // null, so the passed convertView is returned unchanged.
        try {
            jsonObject = items.getJSONObject(position);
            sText1 = AppUtils.optString(jsonObject, "Text1", "");
            sText2 = AppUtils.optString(jsonObject, "Text2", "");
            sDatum = AppUtils.optString(jsonObject, "Datum", "");
            // typ is read as a string and parsed to an int, and a missing typ defaults to "0",
            // which shows a normal row.
            typ = Integer.valueOf(AppUtils.optString(jsonObject, "typ", "0"));
            tChecked = AppUtils.optInt(jsonObject, "cChecked", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            if (typ == -2) {
                // A new view is inflated here too, so a recycled convertView is never reused.
                convertView = mInflater.inflate(R.layout.placeholder, null);
                TextView tvPh = (TextView) convertView.findViewById(R.id.tvText);
                tvPh.setText("<p>Test</p>");
            }
            else {
                convertView = mInflater.inflate(R.layout.task_list_item, null);

                TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                TextView tvText1 = (TextView) convertView.findViewById(R.id.tvText1);
                TextView tvText2 = (TextView) convertView.findViewById(R.id.tvText2);
                tvText1.setText(sText1);
                tvText2.setText(sText2);
                tvDate.setText(sDatum);

                UIRSPTCheckbox cbChecked = (UIRSPTCheckbox) convertView.findViewById(R.id.cbChecked);
                // Only a cChecked of 1 ticks the box, and the listener is attached afterwards so
                // this initial state fires no callback.
                cbChecked.setChecked((tChecked == 1));
                final JSONObject finalJsonObject = jsonObject;
                cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (itemListener != null)
                            itemListener.onItemClick(position, finalJsonObject);
                    }
                });

                // The row tap fires the same callback as the checkbox, so the listener gets
                // identical arguments from either action.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null)
                            itemListener.onItemClick(position, finalJsonObject);
                    }
                });
            }
        }

        return convertView;
    }
}
