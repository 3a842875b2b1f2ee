/*
 * Turns a JSONArray of message objects into list rows, inflating a new row on each getView call.
 * Each object is read by the keys Text1, Text2, VonBis, typ and cChecked. An entry without a typ
 * becomes a placeholder row that shows only Text1, while types 14 and 60 replace part of the text
 * with fixed German strings. Ticking the row's checkbox and tapping the row both report the row
 * position and its JSONObject to the CheckListener. The adapter never writes the check state back
 * into the data.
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

public class MessageListAdapter extends BaseAdapter {
    Context context;
    JSONArray items;
    CheckListener listener;

    public interface CheckListener {
        /**
         * Receives the row index and the JSONObject instance held in items, so a listener can read
         * that entry or change it in place.
         */
        void onItemCheck(int position, JSONObject jo);
    }

    public MessageListAdapter(Context context, JSONArray items, CheckListener listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces only the array reference, so the list redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void setItems(JSONArray items) {
        this.items = items;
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
            // org.json throws JSONException for an index out of range or for an entry that is not
            // an object, so such positions yield null.
            return items.getJSONObject(position);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        JSONObject jsonObject = null;

        try {
            jsonObject = items.getJSONObject(position);
        } catch (JSONException ex) {
        }

        String sText1 = AppUtils.optString(jsonObject, "Text1", "");
        String sText2 = AppUtils.optString(jsonObject, "Text2", "");
        String sDatum = AppUtils.optString(jsonObject, "VonBis", "");
        // -1 marks an entry without a typ and selects the placeholder layout below.
        int typ = AppUtils.optInt(jsonObject, "typ", -1);
        // Only the value 1 shows the box as checked, so any other value, including the default 0,
        // leaves it unchecked.
        int tChecked = AppUtils.optInt(jsonObject, "cChecked", 0);

        if (typ == -1) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View vPlaceholder = mInflater.inflate(R.layout.placeholder3, null);
            TextView tvText = (TextView) vPlaceholder.findViewById(R.id.tvText);
            tvText.setText(sText1);
            return vPlaceholder;
        }

        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new row is inflated on every call, so convertView is never reused and no listener from
        // an earlier row can carry over.
        convertView = mInflater.inflate(R.layout.message_list_item, null);

        TextView tvText1 = (TextView) convertView.findViewById(R.id.tvText1);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        TextView tvText2 = (TextView) convertView.findViewById(R.id.tvText2);

        // Type 14 replaces all three texts and type 60 only the title, while any other type shows
        // the JSON values unchanged.
        switch (typ) {
            case 14:
                sText1 = "Neue Befragung verfügbar!";
                sDatum = "Ihre Meinung ist uns wichtig";
                sText2 = "Wie zufrieden sind Sie im Kundeneinsatz bei Musterfirma, was bewegt Sie und wie kann sich Musterfirma in Zukunft noch verbessern?";
                break;
            case 60:
                sText1 = "Herzlichen Glückwunsch zum Geburtstag";
                break;
        }

        tvText1.setText(sText1);
        tvDate.setText(sDatum);
        tvText2.setText(sText2);

        CompoundButton cbChecked = (UIRSPTCheckbox) convertView.findViewById(R.id.cbChecked);
        // The state is set before the listener is attached, so filling the row does not fire
        // onItemCheck.
        cbChecked.setChecked((tChecked == 1));
        final JSONObject finalJsonObject = jsonObject;
        cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null)
                    listener.onItemCheck(position, finalJsonObject);
            }
        });

        // A tap on the row fires the same callback as the checkbox, so the listener cannot tell
        // which of the two fired.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemCheck(position, finalJsonObject);
            }
        });


        return convertView;
    }
}
