/*
 * Lists payslip rows from a JSONArray. A row whose "typ" is -2 shows only its "description" in the
 * no-data layout. Every other row shows its description, a month line and a salary icon. Each view
 * is inflated fresh, and setItems swaps the array without notifying the list.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayslipAdapter extends BaseAdapter {
	
	Context context;
	JSONArray items = null;	
			
	public PayslipAdapter(Context c) {
		context = c;
		items = new JSONArray();
	}
	
	public void setItems(JSONArray i){
		this.items = i;
	}

	@Override
	public int getCount() {
		int iReturn;
		if (items != null) {
			iReturn = items.length();
		} else {
			iReturn = 0;
		};
		return iReturn;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject row = null;
        LayoutInflater inflater = LayoutInflater.from(context);
		String description = "", nTyp = "";
		View v;

		try {
			row = items.getJSONObject(position);
			nTyp = AppUtils.optString(row, "typ","");

		} catch (JSONException e) {
		}

		// A missing typ gives "", which is shown as a data row.
		if (!nTyp.isEmpty() && Integer.valueOf(nTyp) == -2){

			v = inflater.inflate(R.layout.row_no_data, null);
			// The placeholder keeps the tag "NoData". Data rows first get "Data", which is then
			// replaced by their position.
			v.setTag("NoData");

			TextView tvFTitle =  (TextView) v.findViewById(R.id.tvNoData);
			// Guarded in case the inflated layout lacks tvNoData.
			if(tvFTitle!=null){
				tvFTitle.setText ( AppUtils.optString(row, "description", "") );}
		} else {

			v = inflater.inflate(R.layout.row_chkpayslip, null);
			v.setTag("Data");

			description = AppUtils.optString(row, "description","" );
			String month = AppUtils.optString(row, "aMonat","");

			TextView tvDescription =  (TextView) v.findViewById(R.id.tvDescription);
			TextView tvMonth =  (TextView) v.findViewById(R.id.tvMonth);
			// For example, an "aMonat" of "03" yields the R.string.Monat text followed by " 03.".
			String sMonth = context.getString(R.string.Monat) + " " + month + ".";
			tvDescription.setText(description);
			tvMonth.setText ( sMonth );
			ImageView iv = (ImageView) v.findViewById(R.id.imgPayslipIcon);
			// The icon's resource id is looked up by the name "salary" through AppUtils.
			int resId = AppUtils.getDrawableId("salary",context);
			iv.setImageResource(resId);
			// Overwrites the "Data" tag set above, so data rows end up tagged with their integer
			// position.
			v.setTag(position);
		}
		return v;
	}

}
