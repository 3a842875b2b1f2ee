/*
 * Dialog that lists four fixed languages, marks the stored one as checked, and reports the user's
 * choice to the callback returned by getCallback(). Picking a different language while a session
 * token is present posts it to the server first. The choice is then reported only if the server
 * answers with code 0. Without a token the choice is reported at once. The close button reports
 * null, and picking the current language just dismisses.
 */
package app.language;

import app.adapters2.LanguageAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.PreferenceStore;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.SpracheAuswahlItem;
import dortavel.randstad.com.dortavel.classes.cSetLanguageV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;
import dortavel.randstad.com.dortavel.view_components.UIRSPTButton;

public class LanguageSelectionDialog extends KupDialogFragment implements LanguageAdapter.LanguageClickListener {

	private UIRSPTButton closeButton;
	private ListView languageList;
	LanguageAdapter adapter;
	ArrayList languages;

	/**
	 * The responseObj argument is not read. The list is rebuilt from scratch on each call, and
	 * each item's checked flag comes from comparing its culture code with the stored one.
	 */
	private void loadLanguages(DefaultResponseObj responseObj) {
		languages = new ArrayList();
		languages.add(new SpracheAuswahlItem("Deutsch", "de-DE", R.drawable.flag_de));
		languages.add(new SpracheAuswahlItem("Englisch", "en", R.drawable.flag_en));
		languages.add(new SpracheAuswahlItem("Türkisch", "tr-TR", R.drawable.flag_tu));
		languages.add(new SpracheAuswahlItem("Polnisch", "pl-PL", R.drawable.flag_pl));

		ThisApplication app = (ThisApplication) mContext.getApplicationContext();
		for (SpracheAuswahlItem sp : (ArrayList<SpracheAuswahlItem>) languages) {
			// This is an exact string comparison, and the four codes differ, so at most one item
			// ends up checked. A stored code that matches none leaves all four unchecked.
			sp.setChecked(sp.getCultureCode().equals(PreferenceStore.getCultureCode(mContext)));
		}
		adapter = new LanguageAdapter(mContext, languages, this);
		languageList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void reloadLanguages() {
		loadLanguages(null);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_language_select_dialog_layout, container, false);

		closeButton = view.findViewById(R.id.close_button);
		languageList = view.findViewById(R.id.language_list);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LanguageSelectedListener listener = (LanguageSelectedListener) getCallback();
				if (listener != null) {
					// Passing null tells the listener that the dialog closed without a choice.
					listener.onLanguageSelected(null);
				}
				LanguageSelectionDialog.this.dismiss();
			}
		});

		reloadLanguages();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onSaveLanguageResult(DefaultResponseObj responseObj, SpracheAuswahlItem item) {

		// The spinner is dismissed before the isAdded() check so it never stays up. The check
		// stops the alert and the dismiss when the server answer arrives after the fragment has
		// left its activity.
		dismissProgressDialog();
		if (!isAdded()) { return; }
		// -1 means the server could not be reached and 0 means success. Any other code shows the
		// server's ErrorText.
		switch (responseObj.Code) {
			case -1:
				AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.akzeptieren), getString(R.string.webfehler), 0, true);
				break;

			case 0:
				LanguageSelectedListener listener = (LanguageSelectedListener) getCallback();
				if (listener != null) {
					listener.onLanguageSelected(item);
				}

				// The listener is told about the new language before the dialog closes.
				dismiss();
				break;

			default:
				AppUtils.showAlert(getActivity(), responseObj.ErrorText, getString(R.string.akzeptieren), getString(R.string.webfehler), 0, true);
				break;
		}
	}

	public void saveLanguage(SpracheAuswahlItem item) {

		showProgressDialog();
		ThisApplication appState = (ThisApplication) getActivity().getApplication();
		cSetLanguageV1Request request = new cSetLanguageV1Request(mContext);
		request.SessionID = ThisApplication.sessionData.getToken();
		request.NewCultureCode = item.getCultureCode();

		// The request, holding the session token and the new culture code, is encrypted into form
		// data before it is posted.
		String fbData = SessionUtils.buildEncryptedParams(mContext, request);

		SessionUtils.postForm(mContext, "/Api/Allgemein/setLanguageV1?", fbData, new ReadyCallback() {
			@Override
			public void readyCallback(DefaultResponseObj responseObj) {
				// Code -1 is alerted here using the response's ErrorText. Every other code,
				// including 0, goes to onSaveLanguageResult with the chosen item.
				if (responseObj.Code == -1) {
					dismissProgressDialog();
					if (!isAdded()) { return; }
					AppUtils.showAlert(mContext, responseObj.ErrorText, getString(R.string.akzeptieren), getString(R.string.webfehler), 0,true);
				} else {
					onSaveLanguageResult(responseObj, item);
				}
			}
		});
	}

	@Override
	public void onLanguageSelected(int pos, SpracheAuswahlItem item) {
		ThisApplication app = (ThisApplication) mContext.getApplicationContext();
		// Equal codes mean nothing changed, so no request is made and the dialog only closes.
		if (!PreferenceStore.getCultureCode(mContext).equals(item.getCultureCode())) {
			// Logged in: the new language is saved on the server first
			if (!ThisApplication.sessionData.getToken().equals("")) {
				saveLanguage(item);
			}
			else
			{
				// An empty token takes this branch: the choice is reported locally with no server
				// call.
				LanguageSelectedListener listener = (LanguageSelectedListener) getCallback();
				if (listener != null) {
					listener.onLanguageSelected(item);
				}
				dismiss();
			}
		} else {
			dismiss();
		}
	}

	/**
	 * Implemented by the dialog's callback target. It receives the chosen item, or null when the
	 * close button was used.
	 */
	public interface LanguageSelectedListener {
		public void onLanguageSelected(SpracheAuswahlItem item);
	}
}
