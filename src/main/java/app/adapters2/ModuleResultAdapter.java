/*
 * Displays quiz module results from a JSONArray, inflating a new row on every getView call.
 * Entries whose "typ" is -2 become header rows. Every other entry shows the module name, an
 * optional info text and a date. It also shows three counts, for questions, correct answers and
 * wrong answers, each after a localized label. setItems supplies the array, and a tap on a result
 * row passes its JSONObject to the ModuleClickListener.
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

public class ModuleResultAdapter extends BaseAdapter

{

    /**
     * Receives the tapped result's JSON object; header rows never call it.
     */
    public interface ModuleClickListener
    {
        void onModuleClick(JSONObject module);
    }

    Context context;
    /**
     * Null until setItems is called, and the count is 0 while it is null.
     */
    JSONArray items=null;
    ModuleClickListener listener;

    public ModuleResultAdapter(Context context, ModuleClickListener listener)
    {
        super();
        this.context=context;
        this.listener=listener;
    }

    /**
     * Only swaps the reference; the list redraws after notifyDataSetChanged.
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
     * Always null; getView reads entries from items by position.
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
     * Builds a fresh row each call. convertView comes back unchanged only when the entry is not a
     * JSONObject.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;

        View view;

        JSONObject item=null;

        inflater = LayoutInflater.from(this.context);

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
            view = inflater.inflate(R.layout.row_quiz_result, null);

            final TextView itemTitle = view
                    .findViewById(R.id.itemTitle);
            final TextView itemText = view
                    .findViewById(R.id.itemText);
            final TextView itemQuestions = view
                    .findViewById(R.id.itemQuestions);
            final TextView itemPositives = view
                    .findViewById(R.id.itemPositives);
            final TextView itemNegatives = view
                    .findViewById(R.id.itemNegatives);
            final TextView itemDate = view
                    .findViewById(R.id.itemDate);

            String modulname = AppUtils.optString(item,"modulename","");
            String info = AppUtils.optString(item,"info","");
            String startdate = AppUtils.optString(item,"startdate","");

            // Missing counts are read as 0, so the row shows the label followed by " 0".
            int count_fragen = AppUtils.optInt(item,"count_fragen",0);
            int anz_richtig = AppUtils.optInt(item,"anz_richtig",0);
            int anz_falsch = AppUtils.optInt(item,"anz_falsch",0);

            itemTitle.setText(modulname);

            // An empty info string hides the text view instead of leaving a blank line.
            if (info.length()==0)
            {
                itemText.setVisibility(View.GONE);
            }
            else
            {
                itemText.setText(info);
            }

            // "-1" shows the unknown-date message. Any other value, the empty string included,
            // goes to parseDate as yyyyMMddHHmm and is shown as dd.MM.yyyy HH:mm.
            if (startdate.equals("-1"))
            {
                itemDate.setText(context.getString(R.string.quiz_module_date)+ " " + context.getString(R.string.msg_unknown_date));
            }
            else
            {
                Date theDate = AppUtils.parseDate(startdate,"yyyyMMddHHmm");
                itemDate.setText(context.getString(R.string.quiz_module_date) + " " + AppUtils.formatDate(theDate, "dd.MM.yyyy HH:mm"));
            }

            // For example, count_fragen 10, anz_richtig 7 and anz_falsch 3 give three lines ending
            // in " 10", " 7" and " 3" after their labels.
            itemQuestions.setText(context.getString(R.string.quiz_module_questions)+ " " + count_fragen);
            itemPositives.setText(context.getString(R.string.quiz_module_correct)+ " " + anz_richtig);
            itemNegatives.setText(context.getString(R.string.quiz_module_wrong)+ " " + anz_falsch);

            final JSONObject clickedItem = item;

            // Only result rows are clickable; header rows get no listener.
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (listener!=null) listener.onModuleClick(clickedItem);

                }
            });

        }

        return view;
    }



}
