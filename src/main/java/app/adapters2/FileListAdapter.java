/*
 * Lists file entries from a JSONArray, inflating a new row on every getView call. Entries whose
 * "typ" is -2 render as header rows. Every other entry shows "AnzeigeName" as its title, then its
 * filename, a size formatted by AppUtils and an optional edited-on date. setItems supplies the
 * array, and a tap on a file row passes its JSONObject to the FileClickListener.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;

import java.util.Date;

import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListAdapter extends BaseAdapter

{

    /**
     * Receives the tapped file entry's JSON object; header rows get no click listener and never
     * call it.
     */
    public interface FileClickListener
    {
        void onFileClick(JSONObject file);
    }

    Context context;
    /**
     * Null until setItems is called, and the count is 0 while it is null.
     */
    JSONArray items = null;
    FileClickListener listener;

    public FileListAdapter(Context context, FileClickListener listener)
    {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only swaps the reference; a visible refresh needs notifyDataSetChanged.
     */
    public void setItems(JSONArray items)
    {
        this.items= items;
    }

    @Override
    public int getCount() {

        return (items!=null) ? items.length(): 0;
    }

    /**
     * Always null; getView reads entries from items directly.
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
     * Inflates a fresh row each time. convertView is returned only when the entry at this position
     * is not a JSONObject.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;

        View view;

        JSONObject item = null;

        inflater = LayoutInflater.from(context);

        try {
            // A non-object entry throws here and leaves item null.
            item = items.getJSONObject(position);
        } catch (JSONException e) {

        }

        if (item == null) return convertView;

        final int typ = AppUtils.optInt(item, "typ", 0);

        // typ -2 marks a header row
        if (typ == -2) {

            view = inflater.inflate(R.layout.row_feed_header, null);

            RelativeLayout layout = view.findViewById(R.id.rowHeaderLayout);
            TextView textView = view.findViewById(R.id.feed_textheader);

            layout.setBackgroundColor(context.getColor(R.color.color_feed_header_bg));
            textView.setTextColor(context.getColor(R.color.color_feed_header_text));

        }
        else
        {

            view = inflater.inflate(R.layout.row_files_help, null);

            final TextView fileTitle = (TextView) view
                    .findViewById(R.id.itemTitle);
            final TextView fileFilename = (TextView) view
                    .findViewById(R.id.fileFilename);
            final TextView fileSize = (TextView) view
                    .findViewById(R.id.fileSize);
            final TextView fileDate = (TextView) view
                    .findViewById(R.id.fileDate);

            String filename = AppUtils.optString(item,"filename","");
            String anzeigeName = AppUtils.optString(item,"AnzeigeName","");
            // A missing key gives 0, and that 0 is what formatFileSize receives.
            int sizeinByte = AppUtils.optInt(item,"sizeinByte",0);
            String startdate = AppUtils.optString(item,"startdate","");


            fileTitle.setText(anzeigeName);
            fileFilename.setText(filename);
            fileSize.setText(AppUtils.formatFileSize(sizeinByte));
            // The date is cleared first, so an entry with an empty startdate shows no date text.
            fileDate.setText("");


            // There are three cases. An empty startdate leaves the date blank. "-1" shows the
            // edited-on label with the unknown-date message. Any other value is parsed as
            // yyyyMMddHHmm and shown as dd.MM.yyyy HH:mm.
            if (!startdate.isEmpty()) {

                if (startdate.equals("-1")) {
                    fileDate.setText(context.getString(R.string.entry_edited_on) + " " + context.getString(R.string.msg_unknown_date));
                } else {

                    Date fileDate2;
                    fileDate2 = AppUtils.parseDate(startdate, "yyyyMMddHHmm");
                    fileDate.setText(context.getString(R.string.entry_edited_on) + " " + AppUtils.formatDate(fileDate2, "dd.MM.yyyy HH:mm"));

                }

            }

            final JSONObject clickedItem = item;

            // Only file rows get this listener; header rows ignore taps.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (listener!=null) listener.onFileClick(clickedItem);
                }
            });

        }

        return view;
    }

}
