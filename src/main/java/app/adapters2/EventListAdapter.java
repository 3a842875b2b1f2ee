/*
 * Feeds a list from a JSONArray of event objects, inflating a new row on every getView call.
 * Entries whose "typ" is -2 become header rows in the feed header colours. Every other entry shows
 * its "Name", an optional "Info" text and its "startdate" reformatted from yyyyMMddHHmm to
 * dd.MM.yyyy HH:mm. setItems supplies the array. A tap on an event row or on its link button
 * passes the same JSONObject to the one EventClickListener.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;

import java.util.Date;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter {

    /**
     * Receives the raw JSON object of a tapped event row; header rows never call it.
     */
    public interface EventClickListener {
        void onEventClick(JSONObject item);
    }

    Context context;
    /**
     * Stays null until setItems is called, and getCount reports 0 while it is null.
     */
    JSONArray items = null;
    EventClickListener listener;

    public EventListAdapter(Context context, EventClickListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only swaps the array reference. The list redraws with the new data once notifyDataSetChanged
     * is called on the adapter.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        return (items != null) ? items.length() : 0;
    }

    /**
     * Always null; getView reads each entry straight from items by position instead.
     */
    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    /**
     * Builds a fresh view on each call and never reuses convertView. convertView is returned
     * unchanged only when the position gives no JSONObject.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;

        View view;

        JSONObject item = null;

        inflater = LayoutInflater.from(context);

        // An entry that is not a JSONObject throws here, leaves item null and sends the method to
        // the convertView return.
        try {
            item = items.getJSONObject(position);
        } catch (JSONException e) {

        }

        if (item == null) return convertView;

        // A missing "typ" counts as 0, which makes an ordinary event row.
        final int typ = AppUtils.optInt(item, "typ", 0);

        // typ -2 marks a header row
        if (typ == -2) {

            view = inflater.inflate(R.layout.row_feed_header2, null);

            ConstraintLayout layout = view.findViewById(R.id.rowHeaderLayout);
            TextView textView = view.findViewById(R.id.feed_textheader);

            layout.setBackgroundColor(context.getColor(R.color.color_feed_header_bg));
            textView.setTextColor(context.getColor(R.color.color_feed_header_text));
        } else {

            view = inflater.inflate(R.layout.row_event, null);

            final TextView eventTitle = view
                    .findViewById(R.id.itemTitle);
            final TextView eventDate = view
                    .findViewById(R.id.eventDate);
            final TextView eventText = view
                    .findViewById(R.id.eventText);
            final UIRSPTButton eventLink = view
                    .findViewById(R.id.eventLink);

            String eventName = AppUtils.optString(item, "Name", "");
            String eventInfo = AppUtils.optString(item, "Info", "");
            String startdate = AppUtils.optString(item, "startdate", "");

            eventTitle.setText(eventName);

            // An empty info string hides the text view, so the row collapses instead of leaving a
            // blank line.
            if (eventInfo.length()==0) {
                eventText.setVisibility(View.GONE);
            }
            else
            {
                eventText.setText(eventInfo);
            }

            // A twelve-digit year-month-day-hour-minute string is shown after the event label as
            // day.month.year hour:minute.
            Date theDate = AppUtils.parseDate(startdate,"yyyyMMddHHmm");
            eventDate.setText(context.getString(R.string.event_label) + " " + AppUtils.formatDate(theDate, "dd.MM.yyyy HH:mm"));

            // A final copy so the anonymous listeners below can capture this row's object.
            final JSONObject clickedItem = item;

            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (listener != null) listener.onEventClick(clickedItem);

                }

            });

            // The link button forwards the same object as the row itself, so both taps act alike.
            eventLink.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (listener != null) listener.onEventClick(clickedItem);
                }
            });
        }

        return view;
    }
}
