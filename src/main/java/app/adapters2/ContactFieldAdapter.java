/*
 * Shows each JSON row as a read-only input field, labelled with "Info" and filled with "Text". The
 * row's "typ" decides how it behaves: 0 is display only, 1 places a phone call on tap, and 2 opens
 * a mail composer on tap. Calls need the CALL_PHONE permission. Without it, a tap only requests
 * the permission through the hosting Activity, using callPermissionRequestCode. setItems swaps the
 * array without notifying the list.
 */
package app.adapters2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.picker.InputType;
import app.util.AppUtils;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFieldAdapter extends BaseAdapter {
	
	Context context;
	JSONArray items = null;

	/**
	 * Public so the hosting Activity can match this code in its permission-result callback.
	 */
	public int callPermissionRequestCode = 120;

	/**
	 * Holds the most recently built call intent, overwritten on each phone tap.
	 */
	Intent callIntent;	

	public ContactFieldAdapter(Context c) {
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
		LayoutInflater inflater = LayoutInflater.from(context);
	
        View v = inflater.inflate(R.layout.row_eingabefeld, null);             
        UIRSPTInput edInput = (UIRSPTInput) v.findViewById(R.id.edInput);
        JSONObject row = null;
        String info = "";
        String text = "";
		String sType = "";

        try {
			row = items.getJSONObject( position );

			info = AppUtils.optString(row, "Info", "");
			text = AppUtils.optString(row, "Text", "");
			sType = AppUtils.optString(row, "typ", "");

           
        } catch (JSONException je) {
        }
        
		// A missing typ gives "", which like values other than 0 to 2 leaves the input
		// uninitialised.
		int iType = sType.isEmpty() ? -1 : Integer.valueOf(sType);
		// Final copy of the row text, captured by the click listeners below.
		final String value = text;

		switch(iType){
		case 0:
			//Text

			edInput.initialize(context,info, (Boolean) false, (Boolean) false, InputType.DATE);
			// TYPE_NULL together with the non-focusable field keeps the keyboard away, so the
			// value can only be read.
			edInput.getEtField().setInputType( android.text.InputType.TYPE_NULL);
			edInput.getEtField().setFocusable(false);
			edInput.getEtField().setText( text );
			
			break;
		case 1:
			//Phone
			edInput.initialize(context,info, (Boolean) false, (Boolean) false, app.picker.InputType.DATE);
			edInput.setFocusable(false);
			edInput.getEtField().setFocusable(false);
			edInput.getEtField().setText( text );
			edInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					String sText;
					// For example, a text of "0123" gives the URI "tel:0123".
					sText = "tel:" + value;

					callIntent = new Intent("android.intent.action.CALL");
                    callIntent.setData(Uri.parse(sText));
					if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						// Casts context to Activity, so this path needs the adapter to be built
						// with an Activity. The early return means no call is placed on the tap
						// that asks for permission.
						androidx.core.app.ActivityCompat.requestPermissions((Activity) context,
								new String[]{Manifest.permission.CALL_PHONE},
								callPermissionRequestCode);
						return;
					}
					context.startActivity(callIntent);
                }
            });			
			
			break;
		case 2:
			//Mail
			edInput.initialize(context,info, (Boolean) false, (Boolean) false, InputType.DATE);
			edInput.setFocusable(false);
			edInput.getEtField().setFocusable(false);
			edInput.getEtField().setText( text );
			edInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	//Intent Mail starten
                    Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                    // For example, a value "x" yields "mailto:x?subject=Kontakt&body=", which
                    // prefills the subject "Kontakt" with an empty body.
                    Uri data = Uri.parse("mailto:"+value+"?subject=Kontakt" + "&body=");
                    mailIntent.setData(data);
                    context.startActivity(mailIntent);
                }
            });	
			break;			
		}
		
	return v;
}
}
