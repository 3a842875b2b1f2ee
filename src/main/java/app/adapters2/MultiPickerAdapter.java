/*
 * Shows one page at a time of a paged list of checkable two-line items, with case-insensitive
 * search over the current page. setPicker must run first: it loads page 0 and records the page
 * count. Paging replaces both the shown list and the search base, which drops any filter. Check
 * flags live on the item objects, so they persist across filtering and paging.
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
import dortavel.randstad.com.dortavel.view_components.MultiStringPickerItem;
import dortavel.randstad.com.dortavel.view_components.StringPickerItem;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

public class MultiPickerAdapter extends BaseAdapter implements Filterable
{
	Context context;
	ArrayList<StringPickerItem>	items			= null;
	ArrayList<StringPickerItem>	allItems		= null;
	ArrayList<StringPickerItem>	filteredItems	= null;
	private PickerFilter		filter;
	Boolean						multiSelect;
	MultiStringPickerItem		picker			= null;
	private int					pageCount		= 0;
	private int					pageIndex		= 0;
	
	public MultiPickerAdapter(Context context, Boolean multiSelect)
	{
		this.context = context;
		this.multiSelect = multiSelect;
	}
	
	
	/**
	 * Clears the checked flag on the shown, filtered and full lists, which may be the same list
	 * objects, then redraws the rows.
	 */
	private void uncheckAll()
	{
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				items.get(i).setChecked(false);
			}
		}
		if (filteredItems != null)
		{
			for (int i = 0; i < filteredItems.size(); i++)
			{
				filteredItems.get(i).setChecked(false);
			}
		}
		if (allItems != null)
		{
			for (int i = 0; i < allItems.size(); i++)
			{
				allItems.get(i).setChecked(false);
			}
		}
		notifyDataSetChanged();
	}
	
	
	public int getPageIndex()
	{
		return pageIndex;
	}
	
	
	public boolean hasNextPage()
	{
		// With 3 pages the last index is 2, so index 2 gives false and index 0 or 1 gives true.
		if (pageCount - 1 != pageIndex)
		{
			return true;
		}
		return false;
	}
	
	
	public boolean hasPreviousPage()
	{
		if (pageIndex != 0)
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Call only when hasNextPage is true: there is no bounds check, so stepping past the last page
	 * makes get throw IndexOutOfBoundsException.
	 */
	public void nextPage()
	{
		pageIndex++;
		items = (ArrayList<StringPickerItem>) picker.getoData().get(pageIndex);
		allItems = items;
		notifyDataSetInvalidated();
	}
	
	
	public void previousPage()
	{
		pageIndex--;
		items = (ArrayList<StringPickerItem>) picker.getoData().get(pageIndex);
		allItems = items;
		notifyDataSetInvalidated();
	}
	
	
	@Override
	public int getCount()
	{
		if (items != null)
			return items.size();
		else return 0;
	}
	
	
	@Override
	public Filter getFilter()
	{
		if (this.filter == null)
		{
			this.filter = this.new PickerFilter();
		}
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
		
		// The initial state is set before the listener is attached, so restoring it does not write
		// back to the item.
		if (items.get(position).getChecked())
		{
			checkbox.setChecked(true);
		}
		else
		{
			checkbox.setChecked(false);
		}
		
		
		checkbox.setTag(position);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// When multiSelect is true, every flag is cleared first, so only the item just
				// toggled can stay checked; when it is false, checks accumulate.
				if (multiSelect)
					uncheckAll();
				items.get((Integer) checkbox.getTag()).setChecked(isChecked);
				
			}
		});
		
		
		LinearLayout listItemContainer = (LinearLayout) row.findViewById(R.id.llContainer);
		// Tapping anywhere in the row toggles the checkbox, which in turn fires the listener
		// above.
		listItemContainer.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if (checkbox.isChecked())
					checkbox.setChecked(false);
				else checkbox.setChecked(true);
			}
		});
		
		
		
		text1.setText(items.get(position).getText1());
		if (items.get(position).getText2().length() > 0)
		{
			text2.setText(items.get(position).getText2());
			text2.setVisibility(View.VISIBLE);
		}
		else
		{
			text2.setVisibility(View.GONE);
		}
		
		
		
		return row;
	}
	
	
	/**
	 * Returns the last checked item in the shown list, or null if none is checked; with A and C
	 * checked it returns C.
	 */
	public StringPickerItem getCheckedItem()
	{
		StringPickerItem item = null;
		if (items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				if (items.get(i).getChecked())
				{
					item = items.get(i);
				}
			}
		}
		return item;
	}
	
	
	public void setPicker(MultiStringPickerItem picker)
	{
		this.picker = picker;
		// An empty page list would make get(0) throw, so the picker needs at least one page.
		pageCount = this.picker.getoData().size();
		items = (ArrayList<StringPickerItem>) this.picker.getoData().get(0);
		allItems = items;
	}
	
	
	
	private class PickerFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() > 0)
			{
				ArrayList<StringPickerItem> filtered = new ArrayList<StringPickerItem>();
				for (int i = 0; i < allItems.size(); i++)
				{
					StringPickerItem currentItem = allItems.get(i);
					String text1 = currentItem.getText1();
					String text2 = currentItem.getText2();
					if (text1.toLowerCase().contains(constraint.toString().toLowerCase())
							|| text2.toLowerCase().contains(constraint.toString().toLowerCase()))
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
			items = (ArrayList<StringPickerItem>) results.values;
			filteredItems = (ArrayList<StringPickerItem>) results.values;
			notifyDataSetChanged();
		}
		
	}
}
