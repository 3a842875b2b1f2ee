/*
 * Displays a JSONArray of rows as a single-choice list, where each row's "cChecked" field holds
 * its checked state. getView builds a fresh row view for each position and tags its checkbox with
 * that position. All checkboxes share checkedListener, which uses the tag to find the row,
 * rewrites the "cChecked" flags and calls notifyDataSetChanged so every visible checkbox is
 * redrawn from the data. getCheckedItem then reads the selection back from the same flags.
 * setItems only swaps the array reference and does not notify the list.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTCheckbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckableJsonAdapter extends BaseAdapter {

	Context context;
	JSONArray items = null;

	/**
	 * Shared by every row's checkbox. The tag set in getView is the row index, so the listener
	 * needs no per-row state.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int pos = (int)buttonView.getTag();
			JSONObject row;

			try {
				row = items.getJSONObject(pos);
			} catch (JSONException e) {
				row = null;
			}

			JSONArray jsonLst = new JSONArray();

			// Checking a row makes the choice exclusive. For example, with three rows, checking
			// index 1 leaves the flags as 0, 1, 0.
			if (isChecked){
				for(int i = 0; i < items.length(); i++) {
					try {
						JSONObject o = items.getJSONObject(i);
						if(i == pos){
							o.put("cChecked", 1);
						}else{
							o.put("cChecked", 0);
						};
						jsonLst.put(o);
					} catch (JSONException e) {
					}
				}
				// The rebuilt array holds the same row objects. Any entry that getJSONObject
				// rejects is dropped from it.
				items = jsonLst;
			} else {
				// Unchecking clears only this row's flag, directly on the stored object. The
				// rebuilt array is not kept here.
				for(int i = 0; i < items.length(); i++) {
					try {
						JSONObject o = items.getJSONObject(i);
						if(i == pos){
							o.put("cChecked", 0);
						};
						jsonLst.put(o);
					} catch (JSONException ignored) { }
				}
			}

			// Forces a redraw so the other rows' checkboxes pick up the flags cleared above.
			notifyDataSetChanged();
		}
	};


	public CheckableJsonAdapter(Context c) {
		context = c;
		items = new JSONArray();
	}
	
	/**
	 * Returns the first row whose "cChecked" is 1, or null if there is none. Rows without a
	 * readable integer "cChecked" make getInt throw and are skipped.
	 */
	public JSONObject getCheckedItem(){
		
		JSONObject o ;
		for(int i = 0; i < items.length(); i++) {
			try {
				o = items.getJSONObject(i);  
				int cChecked = o.getInt("cChecked");
				
				if(cChecked==1){
					return o;
				}
				
			} catch (JSONException ignored) {
			}
		}		
		return null;		
	}
	
	public void setItems(JSONArray i){
		this.items = i;
	}

	/**
	 * Null-guarded because setItems accepts any reference, including null.
	 */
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

	/**
	 * Ignores convertView and inflates a new view on every call. The date text stays in the
	 * position text's colour when "istAbgelaufen" is 0 (the default when missing) and turns red
	 * for any other integer.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		JSONObject row = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		String title = "", 
			   nBranch = "", 
			   nPosition = "", 
			   nDeployment = "", 
			   nDate = "",
			   nOrderRef = "",
			   cChecked = "",
			   nTyp = "",
			   expired = "";

		View v = null;
		try {
			row = items.getJSONObject(position);

			title = AppUtils.optString(row, "Caption","" );
			nBranch = AppUtils.optString(row, "Niederlassung","" );
			nPosition = AppUtils.optString(row, "Position","" );
			nDeployment = AppUtils.optString(row, "Einsatz","" );
			nDate = AppUtils.optString(row, "Zeitraum","" );
			nOrderRef = AppUtils.optString(row, "Bestellref","" );
			expired = AppUtils.optString(row, "istAbgelaufen","0" );

			// The checkbox is ticked only when this field reads "1", compared without regard to
			// case.
			cChecked = AppUtils.optString(row, "cChecked", "");
			nTyp = AppUtils.optString(row, "Typ","");

		} catch (JSONException e) {}

		// Typ -2 marks a placeholder row that only shows Caption. A missing Typ yields "", which
		// is drawn as a normal row.
		if (!nTyp.isEmpty() && Integer.valueOf(nTyp) == -2){
			//NO DATA
			v = inflater.inflate(R.layout.row_no_data, null);							
			
			TextView tvFTitle =  (TextView) v.findViewById(R.id.tvNoData);
			tvFTitle.setText ( title );

		} else {
			
			v = inflater.inflate(R.layout.row_chkuseritem_complete, null);
			v.setTag(position);	
	        TextView tvOChosenTitle =  (TextView) v.findViewById(R.id.tvOChosenTitle);
	        TextView tvOChosenBranch =  (TextView) v.findViewById(R.id.tvOChosenBranch);
	        TextView tvOChosenPosition =  (TextView) v.findViewById(R.id.tvOChosenPosition);
	        TextView tvOChosenDeployment =  (TextView) v.findViewById(R.id.tvOChosenDeployment);
	        TextView tvOChosenOrderDate =  (TextView) v.findViewById(R.id.tvOChosenOrderDate);
	        TextView tvOChosenOrderRef =  (TextView) v.findViewById(R.id.tvOChosenOrderRef);
	        UIRSPTCheckbox chkOK =  (UIRSPTCheckbox) v.findViewById(R.id.chkOK);

	        tvOChosenTitle.setText(title);
	        tvOChosenBranch.setText(nBranch);
	        tvOChosenPosition.setText(nPosition);
	        tvOChosenDeployment.setText(nDeployment);
	        tvOChosenOrderDate.setText(nDate);
	        tvOChosenOrderRef.setText(nOrderRef);
	        //setting custom checkbox selected or not
	        chkOK.setTag(position);
            if(cChecked.equalsIgnoreCase("1")){
            	chkOK.setChecked(true);
			}else{
				chkOK.setChecked(false);
			}
            // Attached after the initial setChecked, so the listener is registered only once the
            // row's starting state is applied.
            chkOK.setOnCheckedChangeListener(checkedListener);
	        chkOK.setTag(position);
	        
			//Set Color
			if (Integer.valueOf(expired)==0) {
				//Nicht Abgelaufen
				//change text color
				tvOChosenOrderDate.setTextColor(tvOChosenPosition.getCurrentTextColor());
			} else {
				//change text color
				tvOChosenOrderDate.setTextColor(context.getResources().getColor(R.color.rs_red));
			}
			
		}
		
		return v;
	}

}
