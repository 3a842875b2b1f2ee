/*
 * Lists SpracheAuswahlItem entries, drawing items of type -2 as a plain header and all others as
 * selectable language rows. A tap on a row or on its icon calls
 * LanguageClickListener.onLanguageSelected with the position and the item. The adapter never
 * changes which item is checked itself.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.SpracheAuswahlItem;

public class LanguageAdapter extends BaseAdapter
{
	Context context;
	ArrayList<SpracheAuswahlItem> languages = null;
	LanguageClickListener listener;
	public LanguageAdapter(Context context,ArrayList<SpracheAuswahlItem> languages, LanguageClickListener listener)
	{
		this.context = context;
		this.languages = languages;
		this.listener = listener;
	}
	
	
	@Override
	public int getCount()
	{
		if (languages != null)
			return languages.size();
		else return 0;
	}
	
	
	@Override
	public Object getItem(int position)
	{
		// An out-of-range position or a null list prints the stack trace and returns null instead
		// of throwing.
		try{
			return languages.get(position);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater li = LayoutInflater.from(context);
		 final SpracheAuswahlItem item = languages.get(position);
		
		if(item != null){
			// Header rows get no click listeners, so they can't be selected.
			if(item.getType() == -2){
				convertView = li.inflate(R.layout.language_choose_header, null);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.blackText));
				 return convertView;
			}else{
				convertView = li.inflate(R.layout.language_row, null);
				TextView tv = (TextView) convertView.findViewById(R.id.tvRow);
				tv.setText(item.getText());
				// Only checked items are recoloured; the others keep the layout's default colour,
				// since every row is inflated fresh.
				if(item.isChecked()){
					tv.setTextColor(context.getColor(R.color.prussianBlue));
				}
				ImageView iv = (ImageView) convertView.findViewById(R.id.ordersImage);
				// An icon value of -1 means no icon, and the image view keeps its inflated
				// background.
				if(item.getIcon() != -1)
				iv.setBackgroundResource(item.getIcon());
				iv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(listener != null)
							listener.onLanguageSelected(position, item);
						
					}
				});
		
				 convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(listener != null)
							listener.onLanguageSelected(position, item);
					}
				});
				 
				 return convertView;
			}
			
		}
		
		// Reached only when the item is null; the incoming convertView is returned unchanged.
		return convertView;
	}
	public interface LanguageClickListener{
		public void onLanguageSelected(final int position, final SpracheAuswahlItem item);
	}
	
}
