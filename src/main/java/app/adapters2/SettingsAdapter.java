/*
 * Shows a list of SettingsRow labels and, when a row is tapped, passes that row's type to
 * SettingClickListener. setSettings replaces the list without refreshing, so the caller must
 * refresh the view.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.SettingsRow;

public class SettingsAdapter extends BaseAdapter
{
	Context context;
	ArrayList<SettingsRow> settings			= null;
	SettingClickListener listener;
	public SettingsAdapter(Context context, SettingClickListener listener)
	{
		this.context = context;
		this.listener = listener;
	}
	
	
	public void setSettings(ArrayList<SettingsRow> settings)
	{
		this.settings = settings;
	}
	
	@Override
	public int getCount()
	{
		if (settings != null)
			return settings.size();
		else return 0;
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
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.setting_row, null);
		TextView tv = (TextView) v.findViewById(R.id.tvRow);
		// If the row can't be read, the exception is swallowed and a blank row with no click
		// listener is returned.
		try{
			final SettingsRow item = settings.get(position);
			tv.setText(item.getText());
			v.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					// The listener gets only the type, not the position, so it can't tell apart
					// rows that share a type.
					if(listener != null)
						listener.onSettingClicked(item.getType());	
				}
			});
		}catch(Exception e){}
		return v;
	}
	
	public interface SettingClickListener{
		public void onSettingClicked(final int type);
	}
	
}
