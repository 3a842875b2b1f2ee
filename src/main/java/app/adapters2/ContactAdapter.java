/*
 * Renders a list of KontaktRow entries, each showing its title. Tapping a row opens one of two
 * contact screens, chosen by the row's type.
 */
package app.adapters2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.ArbeitsschutzKontaktActivity;
import dortavel.randstad.com.dortavel.KontaktActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.KontaktRow;

public class ContactAdapter extends BaseAdapter {
Context context;
/**
 * Raw list, expected to hold KontaktRow objects, since getView casts each element.
 */
ArrayList rows;
	
public ContactAdapter(Context c, ArrayList rows) {
		context = c;		
		this.rows = rows;
		
	}

	@Override
	public int getCount() {
		
		int iReturn;
		if (rows != null) {
			iReturn = rows.size();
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
		
		// Final so the click listener below can capture it. It is read once when the row is built.
		final int type;
		
		LayoutInflater inflater = LayoutInflater.from(context);
	
        // A new view is inflated for every call, and convertView is never reused.
        View v = inflater.inflate(R.layout.row_contact, null);     
       
        TextView tvTitle = (TextView) v.findViewById(R.id.tvFTitle);
        
	    String sTitle = ((KontaktRow)rows.get(position)).getsTitel();
	    type = ((KontaktRow)rows.get(position)).getType();
	    
	    tvTitle.setText(sTitle);
	    
	    v.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	Intent intent;
	        	// Type 0 opens KontaktActivity and type 1 opens ArbeitsschutzKontaktActivity. Any
	        	// other value makes the tap do nothing.
	        	switch(type){
	        	case 0:
	        		//Kontakt Allgemein
	            	 intent = new Intent(context, KontaktActivity.class);
	            	 context.startActivity(intent);
	        		
	        		break;
	        	case 1:
	        		//Kontakt Arbeitsschutz
	        		intent = new Intent(context, ArbeitsschutzKontaktActivity.class);
	       	 		context.startActivity(intent);
	        		break;	    
	        	}
	        	
	        }
	    });
	   
	return v;
}
}
