/*
 * Lists booking entries from a JSON array and opens BuchungsdetailsActivity for the tapped row.
 * getView inflates a row per entry, using the message layout when Typ is -2, and tags each booking
 * row with its position. itemClickListener turns that tag back into the entry and passes the
 * entry's Tag field on as the initialDate extra.
 */
package app.adapters2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.BuchungsdetailsActivity;
import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingListAdapter extends BaseAdapter {
    JSONArray data = null;
	Context context;

    public BookingListAdapter(Context context) {
		this.context = context;
		data = new JSONArray();
	}

    /**
     * Replaces the array reference without notifying the list; a null array makes getCount return
     * 0.
     */
    public void setData(JSONArray pData) {
		data=pData;
	}
	
	@Override
	public int getCount() {
		if (data != null)
			return(data.length());
		else return 0;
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
        String lTitle = "", lVonBis = "", lPause = "", lAssistenz = "", lArt = "";
		JSONObject lData = null;
		
		try {
			lData = data.getJSONObject(position);
            lTitle = AppUtils.optString(lData, "atitle", "");
            lVonBis = AppUtils.optString(lData, "avonbis", "");
            lPause = AppUtils.optString(lData, "apause", "");
            lAssistenz = AppUtils.optString(lData, "aaz", "");
            // A missing Typ defaults to "1", so such entries render as booking rows.
            lArt = AppUtils.optString(lData, "Typ", "1");
		} catch (JSONException e) {};
		
		View v;
		if (Integer.valueOf(lArt)==-2) {
			v = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            TextView t = (TextView)v.findViewById(R.id.message_text);
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.booking_item, null);
			TextView t1 = (TextView)v.findViewById(R.id.booking_date);
			TextView t2 = (TextView)v.findViewById(R.id.booking_time);
			TextView t3 = (TextView)v.findViewById(R.id.booking_text);
			TextView t4 = (TextView)v.findViewById(R.id.booking_status);
			t1.setText(lTitle);
	        t2.setText(lVonBis);
			t3.setText(lPause);
			t4.setText(lAssistenz);
			
			// itemClickListener reads this Integer tag back as the index; message rows get no
			// listener.
			v.setTag(Integer.valueOf(position));
			v.setOnClickListener(itemClickListener);
		}
		
		return(v);
	}

    View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View p1) {
			int lIndex = ((Integer)p1.getTag()).intValue();
			JSONObject lData = null;
			try {
				// If the lookup fails, lData stays null and is passed on to AppUtils.optString as
				// is.
				lData = data.getJSONObject(lIndex);
			} catch (JSONException e) {};
			Intent lNextScreen = new Intent(context.getApplicationContext(), BuchungsdetailsActivity.class);
			// The activity is started from the application context, which is not an Activity, so
			// Android requires FLAG_ACTIVITY_NEW_TASK.
			lNextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lNextScreen.putExtra("initialDate", AppUtils.optString(lData, "Tag", ""));
			context.getApplicationContext().startActivity(lNextScreen);
		}
    	
    };

}
