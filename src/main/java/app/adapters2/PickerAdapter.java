/*
 * Lists checkable two-line items with case-insensitive search over text1 and text2. setItems
 * stores one list as both the search base and the shown list without refreshing, so it must be
 * called before drawing, or followed by a refresh. Check flags live on the item objects, so they
 * survive filtering, and getCheckedItem reads them from the currently shown list.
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

public class PickerAdapter extends BaseAdapter implements Filterable
{
	Context context;
	ArrayList<StringPickerItem> items = null;
	ArrayList<StringPickerItem> allItems = null;
	ArrayList<StringPickerItem> filteredItems = null;
	private PickerSearchFilter filter;
	Boolean multiSelect;
	
	public PickerAdapter(Context context, Boolean multiSelect)
	{
		this.context = context;
		this.multiSelect = multiSelect;
	}
	
	
	/**
	 * Clears every list it holds, because after filtering the shown list may be a subset and the
	 * full list must be cleared as well.
	 */
	private void uncheckAll(){
		if(items != null){ 
			for(int i = 0; i < items.size(); i++){
				items.get(i).setChecked(false);
			}
		}
		if(filteredItems != null){ 
			for(int i = 0; i < filteredItems.size(); i++){
				filteredItems.get(i).setChecked(false);
			}
		}
		if(allItems != null){ 
			for(int i = 0; i < allItems.size(); i++){
				allItems.get(i).setChecked(false);
			}
		}
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * The loop keeps going after a match, so with A and C checked the result is C; it is null when
	 * nothing is checked or no items are set.
	 */
	public StringPickerItem getCheckedItem(){
		StringPickerItem item = null;
		if(items != null){ 
			for(int i = 0; i < items.size(); i++){
				if(items.get(i).getChecked()){
					item= items.get(i);
				}
			}
		}
		return item;
		
				
	}
		
	public void setItems(ArrayList<StringPickerItem> items)
	{
		this.allItems = items;
		this.items = items;
	}
	
	@Override
	public int getCount()
	{
		if(items == null)
			return 0;
		else return items.size();
	}
	
	
	@Override
	public Filter getFilter()
	{
		if(this.filter == null)
			this.filter = this.new PickerSearchFilter();
		return this.filter;
	}
	
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = LayoutInflater.from(context).inflate(R.layout.picker_row_item_check, null);
		TextView text1 = (TextView) row.findViewById(R.id.tvRow1);
		TextView text2 = (TextView) row.findViewById(R.id.tvRow2);
		final UIRSPTCheckbox checkbox = (UIRSPTCheckbox) row.findViewById(R.id.cbRow);
		
		// State is applied before the listener is attached, so drawing a row never writes back to
		// its item.
		if(items.get(position).getChecked()){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		
		
		// The tag holds the row's position, so the listener updates the item this row shows.
		checkbox.setTag(position);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// With multiSelect true, all flags are cleared first, so only the item just
				// toggled can stay checked.
				if(multiSelect)
					uncheckAll();
				items.get((Integer)checkbox.getTag()).setChecked(isChecked);
				
			}
		});
		
		
		
		LinearLayout listItemContainer =  (LinearLayout) row.findViewById(R.id.llContainer);
		// A tap on the row toggles the checkbox and so runs the listener above.
		listItemContainer.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(checkbox.isChecked())
					checkbox.setChecked(false);
				else
					checkbox.setChecked(true);
			}
		});
		
		
		
		text1.setText(items.get(position).getText1());
		if(items.get(position).getText2().length() > 0){
			text2.setText(items.get(position).getText2());
			text2.setVisibility(View.VISIBLE);
		}else{
			text2.setVisibility(View.GONE);
		}
		
		
		
		return row;
	}
	
	
	
	private class PickerSearchFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new Filter.FilterResults();
			// Runs on a worker thread; "ber" keeps an item titled "Berlin", while a null or empty
			// constraint brings back the full list.
			if (constraint != null && constraint.length() > 0)
			{
				ArrayList<StringPickerItem> filtered = new ArrayList<StringPickerItem>();
				for (int i = 0; i < allItems.size(); i++)
				{					
					StringPickerItem currentItem = allItems.get(i);
					String text1 = currentItem.getText1();
					String text2 = currentItem.getText2();
					if (text1.toLowerCase().contains(constraint.toString().toLowerCase()) || text2.toLowerCase().contains(constraint.toString().toLowerCase()))
					{
						filtered.add(currentItem);
					}
				}
				
				results.count = filtered.size();
				results.values = filtered;
			}
			else
			{
				results.count = allItems.size();
				results.values = allItems;
			}
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Runs on the UI thread; the result becomes the shown list, which getView positions
			// then index.
			items = (ArrayList<StringPickerItem>) results.values;
			filteredItems = (ArrayList<StringPickerItem>) results.values;
			notifyDataSetChanged();
		}
		
	}
}
