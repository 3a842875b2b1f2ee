/*
 * Supplies a list with exactly one row that shows a fixed hint text, read from resources once when
 * the adapter is built; the alternate flag picks which of two row layouts is inflated.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dortavel.randstad.com.dortavel.R;

public class HintRowAdapter extends BaseAdapter
{
	private String text;
	private Context context;
	private boolean alternate;
	
	public HintRowAdapter(Context context, boolean bAlternate)
	{
		text = context.getString(R.string.txtHintWizardInfo);
		this.alternate = bAlternate;
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		return 1;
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
		LayoutInflater inflater = LayoutInflater.from(context);
		View v;
		// Both layouts must contain wizardHintRowText, or the lookup below returns null and
		// setText throws.
		if (alternate)
			v = inflater.inflate(R.layout.wizard_hint_cont_row, null);
		else v = inflater.inflate(R.layout.wizard_hint_row, null);
		
		TextView hint = (TextView) v.findViewById(R.id.wizardHintRowText);
		hint.setText(text);
		
		return v;
	}
	
}
