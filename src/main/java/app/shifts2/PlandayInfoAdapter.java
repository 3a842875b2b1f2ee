/*
 * Feeds a list view with the detail rows of one shift record held as a JSONObject. Until
 * setDetails supplies a record, the list shows a single loading row. After that it shows five
 * fixed rows: customer, department with section, group with position, date, and comment. Values
 * are read from the record with an empty fallback, and the position, date and comment rows append
 * a highlighted history value when the record has one. Tapping the arrow on the customer row hands
 * the whole record to the ActionListener given to the constructor.
 */
package app.shifts2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.StyledText;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONObject;

public class PlandayInfoAdapter extends BaseAdapter
{
	/**
	 * Used for inflating rows and for reading strings, colors and drawables.
	 */
	Context context = null;
	/**
	 * The record shown by every row; null means still loading.
	 */
	JSONObject details = null;
	ThisApplication application;
	/**
	 * Receives the record when the customer row's arrow is tapped, so it must be non-null whenever
	 * that arrow can be shown.
	 */
	private PlandayInfoAdapter.ActionListener listener;
	
	public PlandayInfoAdapter(Context ctx, PlandayInfoAdapter.ActionListener l)
	{
        this.context = ctx;
    	// The given Context is cast to Activity and its application to ThisApplication, so any
    	// other kind of context fails here with a ClassCastException.
    	application = (ThisApplication) ((Activity)ctx).getApplication();
     	this.listener = l;
	}
	
	/**
	 * Only swaps the reference; the list sees the new record the next time it asks for the count
	 * and views.
	 */
	public void setDetails(JSONObject details)
	{
		this.details = details;
	}
	
	/**
	 * Five rows correspond to cases 0 to 4 of getView, and the single row before details arrive is
	 * the loading placeholder.
	 */
	public int getCount()
	{
		if (details != null)
			return 5;
		else
			return 1;
	}
	
	/**
	 * Rows are built directly from details, so no item objects or stable ids are exposed.
	 */
	public Object getItem(int i)
	{
		return null;
	}
	
	public long getItemId(int i)
	{
		return 0;
	}
	
	/**
	 * The recycled view v is ignored, so every call inflates a new row, and each detail row is
	 * tagged with its index.
	 */
	public View getView(int i, View v, ViewGroup g)
	{
		if (details != null)
		{
			View rowView = null;
            // All fields are read on every call, whichever row is built, with "" passed as the
            // fallback for absent keys.
            String aKundenName = AppUtils.optString(details, "aKundenName", "");
            String aText = AppUtils.optString(details, "aText", "");
            String Planday_Group = AppUtils.optString(details, "Planday_Group", "");
            String Planday_Position = AppUtils.optString(details, "Planday_Position", "");
            String Planday_Department = AppUtils.optString(details, "Planday_Department", "");
            String Planday_Section = AppUtils.optString(details, "Planday_Section", "");
            String Planday_Comment = AppUtils.optString(details, "Planday_Comment", "");
            String aDateF = AppUtils.optString(details, "aDateF", "");
            
			switch (i)
			{
				case 0:
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_text, null);
					
					TextView title0 = (TextView) rowView.findViewById(R.id.custom_list_text_title);
					TextView text0 = (TextView) rowView.findViewById(R.id.custom_list_text_text);
					
					ImageView icon0 = (ImageView) rowView.findViewById(R.id.custom_list_image);
					icon0.setImageResource(R.drawable.icon_info_details_block3_customer_aktiv);
					
					ImageView arrow0 = (ImageView) rowView.findViewById(R.id.helptour_arrow_list_image);
					
					title0.setText(context.getString(R.string.planday_details_customer_label));
					text0.setText(aKundenName);
					
					title0.setTextColor(context.getResources().getColor(R.color.sonstiges_color2));
		            text0.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
					
					// The arrow is hidden only when sessionData.foreground equals 1; for any other
					// value it is shown and taps forward the record.
					if(ThisApplication.sessionData.foreground == 1)
						arrow0.setVisibility(View.GONE);
					else
					{
						arrow0.setVisibility(View.VISIBLE);
						arrow0.setOnClickListener(new View.OnClickListener()
						{
	                        public void onClick(View v)
	                        {
	                        	listener.onAction( details );						
	                        }
	                   });
					}
					break;
				// Two-line layout: department on the first line, section on the second.
				case 1:
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_text_two_lines, null);
					
					TextView title1 = (TextView) rowView.findViewById(R.id.custom_list_text_title);
					TextView text11 = (TextView) rowView.findViewById(R.id.custom_list_text_text_line1);
					TextView text12 = (TextView) rowView.findViewById(R.id.custom_list_text_text_line2);
					
					ImageView icon1 = (ImageView) rowView.findViewById(R.id.custom_list_image);
					icon1.setImageResource(R.drawable.icon_info_details_block1_department_aktiv);
					
					title1.setText(context.getString(R.string.planday_details_department_label));
					text11.setText(Planday_Department);
					text12.setText(Planday_Section);
					
					title1.setTextColor(context.getResources().getColor(R.color.sonstiges_color2));
		            text11.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
		            text12.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
					
					break;
				// Two-line layout: group on the first line, position on the second.
				case 2:
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_text_two_lines, null);
					
					TextView title2 = (TextView) rowView.findViewById(R.id.custom_list_text_title);
					TextView text21 = (TextView) rowView.findViewById(R.id.custom_list_text_text_line1);
					TextView text22 = (TextView) rowView.findViewById(R.id.custom_list_text_text_line2);
					
					ImageView icon2 = (ImageView) rowView.findViewById(R.id.custom_list_image);
					icon2.setImageResource(R.drawable.icon_info_details_block2_position_aktiv);
					
					title2.setText(context.getString(R.string.planday_details_position_label));
					text21.setText(Planday_Group);
					text22.setText(Planday_Position);
					
					title2.setTextColor(context.getResources().getColor(R.color.sonstiges_color2));
		            text21.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
		            text22.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
		            
		            // When a history position exists, line two becomes "<position> <history>",
		            // limited to one line, with a StyledText span on the history text adding
		            // emphasis and general_color6. For example, "Cook" and "Waiter" give "Cook
		            // Waiter".
		            String histo_Position = AppUtils.optString(details, "Planday_histo_Position", "");
                    if (histo_Position.length()>0)
                    {
                        text22.setMaxLines(1);

                        String uniqueString = Planday_Position + " " + histo_Position;
                        StyledText stext = new StyledText( context, uniqueString );
                        stext.addSpan( new StyledText.SpanStyle(histo_Position, 0).setEmphasis(true).setTextColor(context.getResources().getColor(R.color.general_color6)));
                        text22.setText(stext.build());
                    }
					break;
				case 3:
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_text, null);
					
					TextView title3 = (TextView) rowView.findViewById(R.id.custom_list_text_title);
					TextView text3 = (TextView) rowView.findViewById(R.id.custom_list_text_text);
					
					ImageView icon3 = (ImageView) rowView.findViewById(R.id.custom_list_image);
					icon3.setImageResource(R.drawable.icon_info_details_block4_date_aktiv);
					
					title3.setText(context.getString(R.string.planday_details_date_label));
					text3.setText(aDateF);
					
					title3.setTextColor(context.getResources().getColor(R.color.sonstiges_color2));
		            text3.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
		            
		            // Same pattern for the date: the current date text, a space, then the
		            // highlighted Planday_histo_aDateF value on one line.
		            String histo_aDateF = AppUtils.optString(details, "Planday_histo_aDateF", "");
                    if (histo_aDateF.length()>0)
                    {
                        text3.setMaxLines(1);

                        String uniqueString = aDateF + " " + histo_aDateF;
                        StyledText stext = new StyledText( context, uniqueString );
                        stext.addSpan( new StyledText.SpanStyle(histo_aDateF, 0).setEmphasis(true).setTextColor(context.getResources().getColor(R.color.general_color6)));
                        text3.setText(stext.build());
                    }
					break;
				case 4:
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_text, null);
					
					TextView title4 = (TextView) rowView.findViewById(R.id.custom_list_text_title);
					TextView text4 = (TextView) rowView.findViewById(R.id.custom_list_text_text);
					
					ImageView icon4 = (ImageView) rowView.findViewById(R.id.custom_list_image);
					icon4.setImageResource(R.drawable.icon_info_details_block5_comment_aktiv);
					
					title4.setText(context.getString(R.string.planday_details_comment_label));
					text4.setText(Planday_Comment);
					
					title4.setTextColor(context.getResources().getColor(R.color.sonstiges_color2));
		            text4.setTextColor(context.getResources().getColor(R.color.sonstiges_color1));
		            
		            // Same pattern for the comment, using Planday_histo_Comment as the highlighted
		            // suffix.
		            String histo_Planday_Comment = AppUtils.optString(details, "Planday_histo_Comment", "");
                    if (histo_Planday_Comment.length()>0)
                    {
                        text4.setMaxLines(1);

                        String uniqueString = Planday_Comment + " " + histo_Planday_Comment;
                        StyledText stext = new StyledText( context, uniqueString );
                        stext.addSpan( new StyledText.SpanStyle(histo_Planday_Comment, 0).setEmphasis(true).setTextColor(context.getResources().getColor(R.color.general_color6)));
                        text4.setText(stext.build());
                    }
					break;
				default:
					// Any other index gets the plain text layout showing aText, with no icon,
					// title or colors set.
					rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_text, null);
					
					TextView titleDefault = (TextView) rowView.findViewById(R.id.custom_list_text_title);
					TextView textDefault = (TextView) rowView.findViewById(R.id.custom_list_text_text);
					textDefault.setText(aText);
					break;
			}
			// The tag lets code that holds only the view find its row position.
			rowView.setTag(i);
			return rowView;
		} 
		else
		{
			// Without details, this loading row is the only view, matching the count of 1.
			View rowView = LayoutInflater.from(context).inflate(R.layout.custom_list_item_loading, null);
			TextView text = (TextView) rowView.findViewById(R.id.custom_list_loading_text);
			text.setText(context.getString(R.string.planday_details_load_label));
			return rowView;
		}
	}
	
	/**
	 * Implemented by the host to react to the customer row's arrow; it receives the same details
	 * object that the adapter displays.
	 */
	public interface ActionListener
	{
		 void onAction(JSONObject jsonObject);
	}
}
