/*
 * Lists terms-of-use entries by title. When one is tapped, the entry's target string picks what
 * opens: a localized PDF from assets for the privacy policy or the terms of use, a scrollable text
 * dialog for licences, or a chatbot help dialog. The context passed in must be a FragmentActivity,
 * because each dialog is shown through its support fragment manager.
 */
package app.adapters2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.chatbot.ChatbotHelpFragment;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.NutzungsbedingungenRow;
import dortavel.randstad.com.dortavel.view_components.PdfViewerV2DialogFragment;
import terms.ui.ScrollableTextDialog;
import app.util.SessionUtils;

public class TermsRowAdapter extends BaseAdapter
{
	Context context;
	ArrayList<NutzungsbedingungenRow> terms;
	
	public TermsRowAdapter(Context context, ArrayList<NutzungsbedingungenRow> terms)
	{
		this.context = context;
		this.terms = terms;
	}
	
	
	@Override
	public int getCount()
	{
		if (terms != null)
			return terms.size();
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
		View row = LayoutInflater.from(context).inflate(R.layout.nutzungsbedingungen_row, null);
		TextView tvTitel = (TextView) row.findViewById(R.id.tvTitel);
		
		// The title and target are read once during binding and captured for the click handler.
		final String title = terms.get(position).getsTitel();
		final String target = terms.get(position).getsAbsprung();
		tvTitel.setText(title);
		
		
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Targets are matched exactly, case included. Any other value makes the tap do
				// nothing, and a null target throws NullPointerException, as switching on a null
				// String always does.
				switch (target)
				{
					case "Datenschutz":
						PdfViewerV2DialogFragment.launchPdfFromAssets(SessionUtils.getLocalizedAssetName(context, "texte/dokumentePdf/PrivacyPolicy", "pdf"), context.getString(R.string.termsPrivacyPolicy), true)
								.show(((FragmentActivity) context).getSupportFragmentManager(), "");
						break;
					case "Lizenzen":
						// Lizenzen
						DialogFragment dialog = new ScrollableTextDialog();
						dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_TermsOfUse);
						// Back presses and outside taps won't dismiss it; the dialog must close
						// itself.
						dialog.setCancelable(false);
						dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
						break;
					case "Nutzungsbedingungen":
						PdfViewerV2DialogFragment.launchPdfFromAssets(SessionUtils.getLocalizedAssetName(context, "texte/dokumentePdf/NutzungsbedingungenApp", "pdf"), context.getString(R.string.termsTermsOfUse), true)
								.show(((FragmentActivity) context).getSupportFragmentManager(), "");
						break;
					case "Chatbot":
						ChatbotHelpFragment f = new ChatbotHelpFragment();
						Bundle b = new Bundle();
						// The flag is handed over in the fragment's arguments Bundle, which the
						// fragment reads once it is created.
						b.putBoolean("bHideButtons", false);
						f.setArguments(b);
						f.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_TermsOfUse);
						f.setCancelable(false);
						f.show(((FragmentActivity) context).getSupportFragmentManager(), "");
						break;
				}
			}
		});
		
		return row;
	}
	
}
