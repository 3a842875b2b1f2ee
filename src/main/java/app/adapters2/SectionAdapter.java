/*
 * Builds section rows from a JSONArray whose entries carry a "Typ" of 0 or 1. Each row gets a
 * background colour, a title with a count in parentheses and a descriptive text chosen by that
 * type. A tap reports the type to SectionClickListener. The two counts are fixed in the
 * constructor, and no method shown changes them.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionAdapter extends BaseAdapter

{

    public interface SectionClickListener
    {
        /**
         * Receives the row's "Typ" value, not its position.
         */
        void onSectionClick(int typ);
    }

    /**
     * Set only by the constructor and shown in parentheses in the section titles.
     */
    int firstCount=0;
    int secondCount=0;

    Context context;
    /**
     * Null until setItems is called, and the count is 0 while it is null.
     */
    JSONArray items=null;
    SectionClickListener listener;

    public SectionAdapter(Context context, SectionClickListener listener,
                          int firstCount,int secondCount)
    {
        super();
        this.context=context;
        this.listener=listener;
        this.firstCount=firstCount;
        this.secondCount=secondCount;
    }

    public void setItems(JSONArray items)
    {
        this.items= items;
    }

    @Override
    public int getCount() {

        return (items!=null) ? items.length(): 0;
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    /**
     * A new row is inflated on every call; convertView is returned only when the entry is not a
     * JSONObject.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;

        View view;

        JSONObject item=null;

        inflater = LayoutInflater.from(this.context);

        try {
            item = items.getJSONObject(position);
        } catch (JSONException e) {

        }

        if(item==null) return convertView;

        // The key here is "Typ" with a capital T, unlike the "typ" the other adapters read. A
        // missing key gives 0.
        final int type = AppUtils.optInt(item,"Typ",0);

        view = inflater.inflate(R.layout.row_section_header, null);


        final TextView headerTitle = (TextView) view
                .findViewById(R.id.headerTitle);

        final TextView headerText = (TextView) view
                .findViewById(R.id.headerText);


        // Any type other than 0 or 1 keeps the layout's own colour and texts. That row is still
        // clickable and reports its type.
        switch (type) {
            case 0:
                view.setBackgroundColor(context.getColor(R.color.color_bg_first));
                // For example, with secondCount 4 the title reads the first-section title followed
                // by " (4)".
                headerTitle.setText(context.getString(R.string.section_title_first) + " (" + Integer.toString(secondCount) + ")");
                headerText.setText(context.getString(R.string.section_text_first));
                break;
            case 1:
                view.setBackgroundColor(context.getColor(R.color.color_bg_second));
                headerTitle.setText(context.getString(R.string.section_title_second) + " (" + Integer.toString(firstCount) + ")");
                headerText.setText(context.getString(R.string.section_text_second));
                break;
        }


        // Every section row is clickable, whatever its type.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (listener!=null)  listener.onSectionClick(type);
            }
        });

        return view;

    }
}
