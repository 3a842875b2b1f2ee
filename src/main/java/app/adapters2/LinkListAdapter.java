/*
 * Shows a JSON array of links, each object giving its label in "Text" and its target in "URL".
 * Tapping a row opens the target in whatever app handles a view intent. setItems does not refresh
 * the list, so the caller must.
 */
package app.adapters2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dortavel.randstad.com.dortavel.R;
import app.util.AppUtils;

public class LinkListAdapter extends BaseAdapter
{
	Context context;
	JSONArray items = null;
	
	public LinkListAdapter(Context context)
	{
		this.context = context;
		this.items = new JSONArray();
	}
	
	public void setItems(JSONArray items)
	{
		this.items = items;
	}
	
	@Override
	public int getCount()
	{
		if(items != null) return items.length();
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
		View row = LayoutInflater.from(this.context).inflate(R.layout.form_linklist_item, null);
		final String link;
		TextView tvLink = (TextView)row.findViewById(R.id.tvLinkRow);
		String linkText = "";
		String URL = "";
		JSONObject json = null;
		
		// A missing key or an unreadable entry leaves both strings empty, which gives a blank row
		// whose tap parses an empty URI.
		try
		{
			json = items.getJSONObject(position);
			linkText = AppUtils.optString(json, "Text", "");
			URL = AppUtils.optString(json, "URL", "");
		}
		catch(JSONException e){}
		tvLink.setText(linkText);
		link = URL;
		row.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				// If no installed app can open the URI, the exception is swallowed and the tap
				// does nothing.
				try
				{
					context.startActivity(i);
				}
				catch(ActivityNotFoundException e){}
				
			}
		});
		
		return row;
	}
	
}
