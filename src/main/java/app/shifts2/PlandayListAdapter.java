/*
 * Adapts a JSONArray of shift entries to list rows, building a new view for each position. Before
 * setItems supplies data, or while the first entry has no aFarbe color, the list shows one loading
 * row. Otherwise each entry becomes an absence row, an unchecked shift row or a checked shift row,
 * chosen by istAbwesenheit and plandaystate. Checked rows show history values beside current ones
 * and pass their entry to the RowClickListener from the details button. When an entry is
 * unconfirmed, its info label also passes the entry to the StatusClickListener.
 */
package app.shifts2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.StyledText;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlandayListAdapter extends BaseAdapter
{
	private Context context = null;
    private JSONArray items = null;
    /**
     * Gets the entry when a checked row's details button is tapped.
     */
    private RowClickListener rowListener = null;
    /**
     * Gets the entry when an unconfirmed checked row's info label is tapped.
     */
    private StatusClickListener statusListener = null;
    private ThisApplication application;
    
	public PlandayListAdapter(Context ctx, RowClickListener r, StatusClickListener s)
	{
		this.context = ctx;
		this.rowListener = r;
		this.statusListener = s;
    	// The given Context must be an Activity whose application is a ThisApplication; otherwise
    	// these casts throw.
    	application = (ThisApplication) ((Activity)ctx).getApplication();
    }
    
	/**
	 * Only stores the reference; rows reflect it the next time the list queries the adapter.
	 */
	public void setItems(JSONArray items)
	{
		this.items = items;
	}
	
    	/**
    	 * Only entry 0 is inspected. If it cannot be read or lacks a non-empty aFarbe, the count
    	 * collapses to 1 so getView shows a loading row. An empty array also gives 1: get(0)
    	 * throws, the empty item has no aFarbe, and color stays "".
    	 */
    	public int getCount()
    	{
		if (items != null)
		{
			JSONObject item = new JSONObject();
			try
			{
				item = (JSONObject) items.get(0);
			} catch (JSONException e) {}
    		
			String color = "";
			try
			{
				color = item.getString("aFarbe");
			} catch (JSONException e) {}
    		
			if (color.equals("")) return 1;
			return items.length();
		}
		else 
			return 1;
	}
	
	public Object getItem(int i)
	{
		return null;
	}
	
	public long getItemId(int i)
	{
		return 0;
	}
	
	/**
	 * The recycled view v is ignored, so each call inflates a new row; shown rows are tagged with
	 * their index.
	 */
	public View getView(int i, View v, ViewGroup g)
	{
		if (items != null)
		{
 			// If index i cannot be read, item stays an empty object, every field keeps its
 			// default, and the empty aColor below yields a loading row.
 			JSONObject item = new JSONObject(); 
			try
			{
				item = (JSONObject) items.get(i);
			} catch (JSONException e) {}
						
			String aKundenName = "";
			String aColor = "";
			String aName = "";
			String aText = "";
			String aDate = "";
			
			String Planday_Position = "";
			String Planday_Department = "";
			String aDateF = "";
			
			Integer istAbwesenheit = 0;
			Integer istUnbestaetigt = 0;			
			Integer Planday_state = 0;
			
			// Reading stops at the first missing field, except the optional position and
			// department, which default to empty; the rest keep their defaults.
			try
			{
				aKundenName = item.getString("aKundenName");
				aColor = item.getString("aFarbe");
				aName = item.getString("aName");
				aText = item.getString("aText");
				aDate = item.getString("targetdate");
				
				// An entry without plandaystate stops reading here. Its state stays 0, aDateF and
				// the optional fields stay empty, and istAbwesenheit stays 0, so it renders as an
				// unchecked shift rather than an absence.
				Planday_state = item.getInt("plandaystate");
				aDateF = item.getString("aDateF");
				Planday_Position = item.optString("Planday_Position", "");
				Planday_Department = item.optString("Planday_Department", "");
				
				// Read late, so any earlier missing field leaves this at 0 and the entry can never
				// render as an absence.
				istAbwesenheit = item.getInt("istAbwesenheit");
				aText = item.getString("aText");
				istUnbestaetigt = item.getInt("istUnbestaetigt");
			} catch (JSONException e) {}
    		
			// An empty aFarbe, whether missing or literally "", marks the entry as not yet loaded
			// and puts a loading row at this position.
			if (aColor.equals("")) 
			{
				View rowView = LayoutInflater.from(context).inflate( R.layout.custom_list_item_loading , null);
				TextView text = (TextView) rowView.findViewById(R.id.custom_list_loading_text);
				text.setText(context.getString(R.string.planday_plandaylist_load_label));
				return rowView;
			}
			
			// Absence rows show only the calendar date and aText, with no listeners attached.
			if (istAbwesenheit == 1)
			{
				View rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_absence , null);
								
				TextView text1 = (TextView) rowView.findViewById(R.id.custom_list_absence_info);//text
				
				TextView dow = (TextView) rowView.findViewById(R.id.custom_list_absence_dow);
				TextView dom = (TextView) rowView.findViewById(R.id.custom_list_absence_dom);
				TextView moy = (TextView) rowView.findViewById(R.id.custom_list_planday_moy);
				
		        Locale currentlocale = AppUtils.getLocale(context);
		        // targetdate is parsed with the dd.MM.yyyy pattern. A calendar in the app locale
		        // then supplies the long month name, the short weekday name and the day number.
		        Date date1= AppUtils.parseDate( aDate, "dd.MM.yyyy");
		        Calendar cal = Calendar.getInstance(currentlocale);
		        cal.setTime(date1);
		        moy.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, currentlocale));
		        
		        dow.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentlocale));
		        dom.setText(""+cal.get(Calendar.DAY_OF_MONTH));
		        
		        
		        text1.setText(aText);
		        // aFarbe is stored without the leading "#", so a value like "FF0000" is turned
		        // into "#FF0000" before parsing.
		        text1.setTextColor(AppUtils.parseColorSafe("#" + aColor));
		        
				rowView.setTag(i);
				return rowView;
			}
			else
			{				
				View rowView = null;
			
				// Any non-zero plandaystate, not only 1, takes the checked branch below.
				if (Planday_state == 0)//unchecked
				{		    		
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_planday_unchecked , null);
					
					TextView customer = (TextView) rowView.findViewById(R.id.custom_list_planday_customer);
					TextView department = (TextView) rowView.findViewById(R.id.custom_list_planday_department);
					TextView section = (TextView) rowView.findViewById(R.id.custom_list_planday_section);
					
					TextView dow = (TextView) rowView.findViewById(R.id.custom_list_planday_dow);
					TextView dom = (TextView) rowView.findViewById(R.id.custom_list_planday_dom);
					TextView moy = (TextView) rowView.findViewById(R.id.custom_list_planday_moy);
					
			        Locale currentlocale = AppUtils.getLocale(context);
			        Date date1= AppUtils.parseDate( aDate, "dd.MM.yyyy");
			        Calendar cal = Calendar.getInstance(currentlocale);
			        cal.setTime(date1);
			        moy.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, currentlocale));
			        
			        dow.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentlocale));
			        dom.setText(""+cal.get(Calendar.DAY_OF_MONTH));
			        
			        
			        customer.setText(aKundenName);
			        // Unchecked rows put aName in the department field, colored by aFarbe. The
			        // section keeps its layout text unless aText is non-empty.
			        department.setText(aName);
					department.setTextColor(AppUtils.parseColorSafe("#" + aColor));  
			   			        
			        if (!aText.equals(""))
			        	section.setText(aText);
			    }
				else
				{
					// Read separately so a missing comment leaves it "" without affecting the
					// fields read earlier.
					String planday_comment = "";
					try {planday_comment = item.getString("Planday_Comment");} catch (JSONException e) {}					
	    			
					rowView = LayoutInflater.from(context).inflate( R.layout.custom_list_item_planday_checked , null);
	    			
	    			UIRSPTButton details_button = (UIRSPTButton)rowView.findViewById(R.id.custom_list_planday_details_button);
					
			    	TextView customer = (TextView) rowView.findViewById(R.id.custom_list_planday_customer);
			        TextView department = (TextView) rowView.findViewById(R.id.custom_list_planday_department);
			        TextView position = (TextView) rowView.findViewById(R.id.custom_list_planday_section);
			        TextView date = (TextView) rowView.findViewById(R.id.custom_list_planday_date);
			        
			        TextView comment = (TextView) rowView.findViewById(R.id.custom_list_planday_comment);
			        
			        TextView planday_info = (TextView) rowView.findViewById(R.id.custom_list_planday_info);
			        
			        // Hidden and inert by default; only entries with istUnbestaetigt equal to 1
			        // turn it back on below.
			        planday_info.setVisibility(View.GONE);
			        planday_info.setClickable(false);
			        
					TextView dow = (TextView) rowView.findViewById(R.id.custom_list_planday_dow);
					TextView dom = (TextView) rowView.findViewById(R.id.custom_list_planday_dom);
					TextView moy = (TextView) rowView.findViewById(R.id.custom_list_planday_moy);
					
			        Locale currentlocale = AppUtils.getLocale(context);
			        Date date1= AppUtils.parseDate( aDate, "dd.MM.yyyy");
			        Calendar cal = Calendar.getInstance(currentlocale);
			        cal.setTime(date1);
			        moy.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, currentlocale));
			        
			        dow.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentlocale));
			        dom.setText(""+cal.get(Calendar.DAY_OF_MONTH));
			        
			        
			        customer.setText(aKundenName);
			        department.setText(Planday_Department);
			        department.setTextColor(AppUtils.parseColorSafe("#" + aColor));
			        position.setText(Planday_Position);
			        position.setTextColor(context.getResources().getColor(R.color.general_color5));
			        
			        date.setText(aDateF);
			        date.setTextColor(context.getResources().getColor(R.color.general_color5));
			        
			        // A final reference is needed so the click listeners below can capture this
			        // entry.
			        final JSONObject rowObject = item;
			        
			        // A history position turns the position line into "<position> <history>" on
			        // one line, with a span emphasizing the history text in general_color6. For
			        // example, "Cook" and "Waiter" show as "Cook Waiter".
			        String histoInfo = AppUtils.optString( rowObject, "Planday_histo_Position", "" );
                    if (histoInfo.length()>0)
                    {
                        position.setMaxLines(1);

                        String uniqueString = Planday_Position + " " + histoInfo;
                        StyledText stext = new StyledText( context, uniqueString );
                        stext.addSpan( new StyledText.SpanStyle(histoInfo, 0).setEmphasis(true).setTextColor(context.getResources().getColor(R.color.general_color6)));
                        position.setText(stext.build());
                    }
                    
                    // The same variable is reused for the date history, which is appended after
                    // aDateF in the same way.
                    histoInfo = AppUtils.optString( rowObject, "Planday_histo_aDateF", "" );
                    if (histoInfo.length()>0)
                    {
                        date.setMaxLines(1);

                        String uniqueString = aDateF + " " + histoInfo;
                        StyledText stext = new StyledText( context, uniqueString );
                        stext.addSpan( new StyledText.SpanStyle(histoInfo, 0).setEmphasis(true).setTextColor(context.getResources().getColor(R.color.general_color6)));
                        date.setText(stext.build());
                    }
                    
			        if (istUnbestaetigt == 1)
			        {
				        planday_info.setVisibility(View.VISIBLE);
				        planday_info.setClickable(true);
				        planday_info.setOnClickListener(new View.OnClickListener() 
		        	    {
		                    public void onClick(View v) 
		            		{        				    
		                    	statusListener.onStatusClick( rowObject );
		                    }
		               });
			        }
			         
			        
			        details_button.setOnClickListener(new View.OnClickListener() 
	        	    {
	                    public void onClick(View v) 
	            		{        				    
	                    	rowListener.onRowClick( rowObject );
	                    }
	               });
				    
			        // A non-empty comment shows the post-comment label string rather than the
			        // comment text itself. With no comment, the view is hidden and holds the empty
			        // comment.
			        if (!planday_comment.equals(""))
			        {
			        	comment.setVisibility(View.VISIBLE);
			        	comment.setText(context.getString(R.string.planday_plandaylist_postcomment_label));
			        }
			        else
			        {
			        	comment.setVisibility(View.GONE);
			        	comment.setText(planday_comment);
			        }
			        // Runs after the block above and overrides it when a history comment exists.
			        // If a current comment is also present, the label switches to the pre-comment
			        // string in general_color6; otherwise the hidden state is set again.
			        if (AppUtils.optString( rowObject, "Planday_histo_Comment", "" ).length()>0)
	                {
	                    if (!planday_comment.equals(""))
	                    {
	                    	comment.setVisibility(View.VISIBLE);
	                    	comment.setText(context.getString(R.string.planday_plandaylist_precomment_label));
	                    	comment.setTextColor(context.getResources().getColor(R.color.general_color6));
	                    }
	                    else
	                    {
	                    	comment.setVisibility(View.GONE);
	                    	comment.setText(planday_comment);
	                    }
	                }
				}
				rowView.setTag(i);
		        return rowView;
			}
		}
		else
		{
			// Before setItems, this single loading row matches the count of 1.
			View rowView = LayoutInflater.from(context).inflate( R.layout.custom_list_item_loading , null);
			TextView text = (TextView) rowView.findViewById(R.id.custom_list_loading_text);
			text.setText(context.getString(R.string.planday_plandaylist_load_label));
			return rowView;
		}
	}
    
    /**
     * Implemented by the host to open an entry; it receives the row's own JSON object.
     */
    public interface RowClickListener
    {
       void onRowClick(JSONObject jsonObject);
    }
    
    /**
     * Implemented by the host to handle the unconfirmed-status label; it receives the row's own
     * JSON object.
     */
    public interface StatusClickListener
    {
       void onStatusClick(JSONObject jsonObject);
    }
}
