/*
 * Turns a JSON array of field descriptions into rows of labelled, read-only text inputs. Each
 * object supplies the label from "Name", the shown text from "Bezeichunung" and a type code from
 * "Value". Type "10" makes the row tappable and reports taps through InputClickListener; any other
 * type shows a disabled field. setRows only swaps the array, so the caller must refresh the list
 * afterwards.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.picker.InputType;
import app.util.AppUtils;

public class InputRowAdapter extends BaseAdapter
{
	JSONArray		rows		= null;
	Context			context;
	InputClickListener	listener	= null;
	public InputRowAdapter(Context context, InputClickListener listener)
	{
		this.context = context;
		// Starts with an empty array so getCount is 0 until setRows is called.
		rows = new JSONArray();
		this.listener = listener;
	}
	
	
	public void setRows(JSONArray rows)
	{
		this.rows = rows;
	}
	
	@Override
	public int getCount()
	{
		if (rows != null)
			return rows.length();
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
		View v = li.inflate(R.layout.input_row, null);
		UIRSPTInput tvInput = (UIRSPTInput) v.findViewById(R.id.inputRow);
		
		
		String inputType = "";
		// JSON-Objekt auslesen
		JSONObject json = null;
		String title = "";
		String value = "";
		// Missing keys fall back to empty strings; if the object can't be read, inputType stays
		// empty and the row takes the disabled branch.
		try
		{
			json = rows.getJSONObject(position);
			title = AppUtils.optString(json, "Name", "");
			value = AppUtils.optString(json, "Bezeichunung", "");
			inputType = AppUtils.optString(json, "Value", "");
		}
		catch (JSONException e)
		{
			
		}
		
		if (inputType.equals("10"))
		{
			// Colons are stripped from the label, so "Name:" shows as "Name".
			tvInput.initialize(context, title.replace(":", ""), Boolean.FALSE, Boolean.FALSE, InputType.SINGLELINE);
			tvInput.getEtField().setText(value);
			tvInput.getEtField().setTextColor(ContextCompat.getColor(context, R.color.blackText));
			tvInput.setEnabled(true);
			// With focus off and TYPE_NULL, the keyboard never opens, so the field acts as a
			// button rather than a text entry.
			tvInput.getEtField().setFocusable(false);
			tvInput.getEtField().setInputType(android.text.InputType.TYPE_NULL);
			
			v.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onInputClicked();
					}
					
				}
			});
			// The field gets its own listener too, so a tap that lands on the field instead of the
			// row still reaches onInputClicked.
			tvInput.getEtField().setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onInputClicked();
					}
					
				}
			});
		}
		else
		{
			tvInput.initialize(context, title.replace(":", ""), Boolean.FALSE, Boolean.FALSE, InputType.SINGLELINE);
			tvInput.getEtField().setText(value);
			tvInput.getEtField().setTextColor(ContextCompat.getColor(context, R.color.blackText));
			tvInput.setEnabled(false);
		}
		return v;
	}
	public interface InputClickListener{
		public void onInputClicked();
	}
	
}
