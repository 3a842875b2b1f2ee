/*
 * Shows StringPickerItem entries as checkbox rows with case-insensitive text filtering, and
 * enforces selection rules between ordinary and solo items. setItems installs one list as both the
 * full list and the displayed list, and a filter result holds the same item objects, so a checked
 * state shows in every list. Checkbox changes and row taps clear other items through uncheckAll or
 * uncheckSolo before storing the new state. getCheckedItems and getCheckedItem read only the
 * displayed list.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class PickerItemAdapter extends BaseAdapter implements Filterable {
    Context context;
	/**
	 * The displayed list: the full list after setItems, or the latest filter result; getCount and
	 * getView index into it.
	 */
	ArrayList items = null;
    ArrayList allItems = null;
    ArrayList filteredItems = null;
    private PickerItemFilter filter;
    /**
     * When true, each checkbox change first clears every item, so afterwards at most one stays
     * checked.
     */
    Boolean singleSelect;

    public PickerItemAdapter(Context context, Boolean aSingle) {
        this.context = context;
        this.singleSelect = aSingle;
    }

    private void uncheckAll() {
        if (items!=null)
            for (int i = 0; i < items.size(); i++) {
                ((StringPickerItem)items.get(i)).setChecked(false);
            }
        if (filteredItems!=null)
            for (int i = 0; i < filteredItems.size(); i++) {
                ((StringPickerItem)filteredItems.get(i)).setChecked(false);
            }
        if (allItems!=null)
            for (int i = 0; i < allItems.size(); i++) {
                ((StringPickerItem)allItems.get(i)).setChecked(false);
            }
        notifyDataSetChanged();
    }

    // Unchecks only the items that may be selected alone
    private void uncheckSolo() {
        if (items!=null)
                for (int i = 0; i < items.size(); i++) {
                    if (((StringPickerItem)items.get(i)).isSoloItem) {
                        ((StringPickerItem) items.get(i)).setChecked(false);
                    }
                }
        if (filteredItems!=null)
                for (int i = 0; i < filteredItems.size(); i++)
                    if (((StringPickerItem)filteredItems.get(i)).isSoloItem) {
                        ((StringPickerItem) filteredItems.get(i)).setChecked(false);
                    }
        if (allItems!=null)
            for (int i = 0; i < allItems.size(); i++)
                if (((StringPickerItem)allItems.get(i)).isSoloItem)
                    ((StringPickerItem)allItems.get(i)).setChecked(false);
        notifyDataSetChanged();
    }

    /**
     * Reads only the displayed list, so while a filter is active, checked items it hides are left
     * out.
     */
    public ArrayList getCheckedItems() {
        ArrayList result = new ArrayList<>();
        if (items != null)
            for (int i = 0; i < items.size(); i++)
                if (((StringPickerItem)items.get(i)).getChecked())
                    result.add(((StringPickerItem)items.get(i)));
        return result;
    }

    /**
     * Returns the last checked item in display order, or null if none is checked or no items are
     * set.
     */
    public StringPickerItem getCheckedItem() {
        StringPickerItem result=null;
        if (items != null)
            for (int i = 0; i < items.size(); i++)
                if (((StringPickerItem)items.get(i)).getChecked())
                    result=((StringPickerItem)items.get(i));
        return result;
    }

	/**
	 * setItems must run before filtering or getView, since both dereference these lists without a
	 * null check.
	 */
	public void setItems(ArrayList c1) {
        allItems = c1;
		items = c1;
	}
	
	@Override
	public int getCount() {
        if (items == null)
            return 0;
        else
            return(items.size());
	}

    private class PickerItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<StringPickerItem> filterList = new ArrayList<StringPickerItem>();
                for (int i = 0; i < allItems.size(); i++) {
                    StringPickerItem pickerItem = (StringPickerItem)allItems.get(i);
                    String pickerText1 = pickerItem.getText1();
                    String pickerText2 = pickerItem.getText2();
                    // Either text may match, ignoring case; for example "ber" matches a text1 of
                    // "Berlin".
                    if ((pickerText1.toLowerCase().contains(constraint.toString().toLowerCase()))||(pickerText2.toLowerCase().contains(constraint.toString().toLowerCase())) ) {
                        filterList.add(pickerItem);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
			// Swaps the displayed list to the result and redraws.
			items = (ArrayList<StringPickerItem>) results.values;
            filteredItems = (ArrayList<StringPickerItem>) results.values;
			notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new PickerItemFilter();
        return filter;
    }

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.picker_item, null);
		
		TextView t1 = (TextView)v.findViewById(R.id.picker_item_text1);
		TextView t2 = (TextView)v.findViewById(R.id.picker_item_text2);
        final UIRSPTCheckbox cb = (UIRSPTCheckbox)v.findViewById(R.id.checkBox2);
		if (((StringPickerItem)items.get(position)).getChecked())
			cb.setChecked(true);
		else
			cb.setChecked(false);

        cb.setTag(position);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The clearing calls run before the toggled item's state is stored, so they cannot
                // undo it; with solo A checked, checking B clears A through uncheckSolo and then
                // sets B.
                if (singleSelect)
                    uncheckAll();
                if (((StringPickerItem) items.get(position)).isSoloItem && isChecked)
                    uncheckAll();
                else uncheckSolo();
                ((StringPickerItem)items.get(((Integer)cb.getTag()).intValue())).setChecked(isChecked);
            }
        });

        LinearLayout l = (LinearLayout)v.findViewById(R.id.toggleMe);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The check uses the state before the flip, where !cb.isChecked() means the solo
                // item is about to become checked; the flip then fires onCheckedChanged, which
                // clears again and stores the state.
                if (((StringPickerItem) items.get(position)).isSoloItem && !cb.isChecked())
                    uncheckAll();
                else uncheckSolo();
                if (cb.isChecked())
                    cb.setChecked(false);
                else
                    cb.setChecked(true);
            }
        });
		
		t1.setText(((StringPickerItem)items.get(position)).getText1());
		
		// An empty text2 hides its view, so getText2 must not return null.
		if (((StringPickerItem)items.get(position)).getText2().length()>0) {
			t2.setText(((StringPickerItem)items.get(position)).getText2());
			t2.setVisibility(View.VISIBLE);
		} else t2.setVisibility(View.GONE);
		
		return v;
	}

}
