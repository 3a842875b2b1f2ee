/*
 * Shows a list of text items with checkboxes where at most one item stays checked, and narrows the
 * list by a search text. setItems stores one list as both the full and the shown list. The filter
 * searches the full list and publishes its matches as the shown list. getView builds a row from
 * the shown list, and a checkbox change clears every item before it checks the tapped one.
 * getCheckedItem then reads the selection back out of the shown list.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

/**
 *
 * Adapter to render Checkable list Items.
 *
 */
public class CheckablePickerAdapter extends BaseAdapter implements Filterable
{

    /**
     * Used only to get a LayoutInflater when each row is built.
     */
    Context context;

    /**
     * The list behind getCount and getView; set by setItems and later replaced by each filter
     * result.
     */
    ArrayList displayedItems = null;
    /**
     * Unfiltered source that performFiltering searches, so setItems must run before any filtering.
     */
    ArrayList allItems = null;
    /**
     * Last published filter result, null until the first filtering; it holds the same item objects
     * as allItems.
     */
    ArrayList filteredItems = null;

    /**
     * Created on first getFilter call and reused afterwards.
     */
    private ItemFilter  filter;

    public CheckablePickerAdapter(Context context ) {

        this.context = context;
    }

    /**
     * Scans every shown item and keeps the last checked one, so it returns null when nothing is
     * checked or no list is set, and an item hidden by the current filter is never returned.
     */
    public StringPickerItem getCheckedItem(){
        StringPickerItem returnItem = null;
        if( displayedItems != null ) {
            for( int i = 0; i < displayedItems.size(); i++ ){
                if( ((StringPickerItem)displayedItems.get(i)).getChecked() == true ){
                    returnItem = (StringPickerItem)displayedItems.get(i);
                }
            }
        }
        return returnItem;
    }

    /**
     * Clears the flag in all three lists, so an item checked earlier under another filter is
     * unchecked as well, then refreshes the rows.
     */
    private void uncheckAll(){
        if( displayedItems != null ) {
            for( int i = 0; i < displayedItems.size(); i++ ){
                ((StringPickerItem)displayedItems.get(i)).setChecked(false);
            }
        }
        if( filteredItems != null ) {
            for( int i = 0; i < filteredItems.size(); i++ ){
                ((StringPickerItem)filteredItems.get(i)).setChecked(false);
            }
        }
        if( allItems != null ) {
            for( int i = 0; i < allItems.size(); i++ ){
                ((StringPickerItem)allItems.get(i)).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    // Sets the items as both the full and the displayed list.
    public void setItems( ArrayList anArray ){
        // Both fields point to the same list, so the unfiltered state shows every item until the
        // filter publishes a result.
        allItems=anArray;
        displayedItems=anArray;

    }

    @Override
    public int getCount() {
        // No list set yet means an empty list view, not an error.
        if( displayedItems == null ){
            return 0;
        }else {
            return displayedItems.size();
        }
    }

    @Override
    public Filter getFilter()
    {
        if (filter == null){
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public Object getItem( int i ) {
        // Items are not exposed through the adapter; callers use getCheckedItem instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView( final int position, View view, ViewGroup viewGroup ) {

        // A fresh row is inflated on every call and the recycled view is ignored, so no listener
        // from an earlier position stays attached.
        View v = LayoutInflater.from(context).inflate(R.layout.checkable_picker_item, null);
        TextView text1TV = (TextView) v.findViewById(R.id.pickerItemText1);
        TextView text2TV = (TextView) v.findViewById(R.id.pickerItemText2);

        final UIRSPTCheckbox checkbox = (UIRSPTCheckbox) v.findViewById(R.id.swipeItemCheckbox);
        // The state is applied before the listener below is attached, so binding a row does not
        // trigger uncheckAll.
        if( ((StringPickerItem)displayedItems.get(position)).getChecked() == true ){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }
        // The position is stored on the checkbox and read back inside the listener.
        checkbox.setTag(position);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Keeps a single selection: with item 0 checked, checking item 2 clears item 0 and
                // then marks item 2, so getCheckedItem returns item 2. Unchecking a row clears all
                // items and then sets that row to false.
                uncheckAll();
                ((StringPickerItem)displayedItems.get( (Integer)checkbox.getTag() )).setChecked(isChecked);

            }
        });

        LinearLayout container = (LinearLayout)v.findViewById(R.id.container);
        // A tap anywhere on the row flips the checkbox, which runs the change listener above.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if( checkbox.isChecked() ){
                    checkbox.setChecked(false);
                }else{
                    checkbox.setChecked(true);
                }

            }
        });

        text1TV.setText(((StringPickerItem) displayedItems.get(position)).getText1());
        // getText2 must not be null here; an empty second text hides its line.
        if( ((StringPickerItem)displayedItems.get(position)).getText2().length() > 0 ) {
            text2TV.setText(((StringPickerItem) displayedItems.get(position)).getText2());
            text2TV.setVisibility(View.VISIBLE);
        }else{
            text2TV.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Filters on the full list without changing it and hands the result to the adapter.
     */
    private class ItemFilter extends Filter
    {
        //filtering of data
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            // keep items whose first or second text contains the constraint, ignoring case
            if (constraint != null && constraint.length() > 0){
                ArrayList filterList = new ArrayList();
                // Matches are substrings of either text, compared in lower case: "ber" keeps an
                // item whose first text is "Berlin".
                for ( int i = 0; i < allItems.size(); i++ ){
                    StringPickerItem msisdn = (StringPickerItem)allItems.get(i);
                    String customerNumber = msisdn.getText1();
                    String ort = msisdn.getText2();
                    if(customerNumber.toLowerCase().contains( constraint.toString().toLowerCase() ) || ort.toLowerCase().contains( constraint.toString().toLowerCase() )){
                        filterList.add( msisdn );
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            }else {
                //no filter, but show all
                //when the constraint is null or empty, no filter needs to be applied

                results.count = allItems.size();
                // Returns the full list itself, so clearing the search restores the same list that
                // setItems stored.
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Shown and filtered lists both take the result, then the rows are rebuilt.
            displayedItems = filteredItems = (ArrayList)results.values;
            notifyDataSetChanged();
        }
    }
}
