/*
 * Fragment that shows training courses in a list under two tabs and loads the list from the server
 * when it resumes, when a tab changes and when a swipe-refresh fires. Tab "1" requests type 2 and
 * tab "2" requests type 1. The selected tab is kept in the shared session data so
 * onActivityCreated can restore it. Each load shows a blocking spinner that the response, onPause
 * or onActivityResult closes. A success fills the adapter; other outcomes show an alert. onResume
 * also sets the host activity's title, colors and menu button.
 */
package app.training;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.ReadyCallback;
import app.course.CourseListAdapter;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.EmptyTabFactory;
import dortavel.randstad.com.dortavel.classes.cWCgetWeiterbildungsListeV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	TabHost tabHost;
	private CourseListAdapter adapter;
	ThisApplication app;

	public Context context;
	/**
	 * Spinner for the current load, or null when none is showing. Several callers dismiss it
	 * inside try blocks that swallow the NullPointerException thrown when it is null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Sent as request.typ. The tab listener sets 2 for tab "1" and 1 for tab "2".
	 */
	int tabType;
	int selectedTab = 0;
	private int lastTab = 0;

	/**
	 * Handles a server answer after the spinner closes. The isAdded() check stops alerts and
	 * adapter updates once the fragment is detached.
	 */
	public void onListLoaded(DefaultResponseObj responseObj) {
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {

		}

		if (!isAdded()) { return; }
		switch (responseObj.Code) {
			case -1:
				AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", context.getString(R.string.akzeptieren), context.getString(R.string.webfehler), 0, true);
				break;

			case 0:
				// On success, the payload's "List" array replaces the adapter's items.
				JSONObject obj = responseObj.Obj;
				try {
					// If the payload has no "List" array, the JSONException is swallowed and the
					// adapter keeps its old items, but the review request below still runs.
					JSONArray list = obj.getJSONArray("List");
					adapter.setItems(list);
					adapter.notifyDataSetInvalidated();
				} catch (JSONException e) {

				}

				// Runs only on code 0. The context and activity are handed to SessionUtils for an
				// app review prompt.
				SessionUtils.requestAppReview(context, getActivity());
				break;

			default:
				AppUtils.showAlert(getActivity(), responseObj.ErrorText, context.getString(R.string.akzeptieren), context.getString(R.string.webfehler), 0, true);
				break;
		}
	}

	public void loadTrainingList() {
		// A spinner left over from an earlier load is closed before a new one replaces the
		// reference, so only one is ever showing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
		// The spinner cannot be cancelled, so it blocks input until a response, onPause or
		// onActivityResult dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		if (app != null) {
			app = (ThisApplication) getActivity().getApplication();
		}

		cWCgetWeiterbildungsListeV2Request request = new cWCgetWeiterbildungsListeV2Request(context);
		request.SessionID = ThisApplication.sessionData.getToken();
		// tabType must already match the wanted list. The tab listener and onActivityCreated set
		// it before a load starts.
		request.typ = tabType;

		String fbData = SessionUtils.buildEncryptedParams(context, request);

		SessionUtils.postForm(context, "/Api/WebClient/getWeiterbildungsListeV2", fbData, new ReadyCallback() {
			@Override
			public void readyCallback(DefaultResponseObj responseObj) {
				// Code -1 closes the spinner and alerts with ErrorText here. Every other code goes
				// to onListLoaded.
				if (responseObj.Code == -1) {
					try {
						progressDialog.dismiss();
						progressDialog = null;
					} catch (Exception e) {

					}
					AppUtils.showAlert(context, responseObj.ErrorText, context.getString(R.string.akzeptieren), context.getString(R.string.webfehler), 0, true);
				} else {
					onListLoaded(responseObj);
				}

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (this.context == null) {
			// Falls back to the activity when onAttach has not yet set a context.
			this.context = getActivity();
		}

		if (this.app == null) {
			this.app = (ThisApplication) getActivity().getApplication();
		}
		// Restores the tab saved in session data. A value of 1 sets type 2 and selects tab 0, and
		// a value of 2 sets type 1 and selects tab 1. Any other value leaves tabType and the tab
		// unchanged.
		switch (ThisApplication.sessionData.trainingTab) {
			case 1:
				this.tabType = 2;
				tabHost.setCurrentTab(0);
				break;

			case 2:
				this.tabType = 1;
				//Löst Tab-Callback aus
				tabHost.setCurrentTab(1);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any return from another activity closes a spinner that may still be showing. Request and
		// result codes are not examined.
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {

		}
	}

	@Override
	public void onAttach(Context appContext) {
		super.onAttach(appContext);
		// Captures the context at attach time, so onCreateView can inflate and read resources
		// before onActivityCreated runs.
		this.context = appContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds two tab indicators from the same layout, tints them by package type, adds them
		// with empty content, then hooks up the tab listener and the list adapter.
		View view = inflater.inflate(R.layout.training_list_view, container, false);

		tabHost = (TabHost) view.findViewById(R.id.tabhost);
		tabHost.setup();

		View tabButtonView1 = LayoutInflater.from(this.context).inflate(R.layout.tab_button_view, tabHost.getTabWidget(), false);
		((TextView) tabButtonView1.findViewById(R.id.text_view)).setText(context.getString(R.string.meine));

		((ImageView) tabButtonView1.findViewById(R.id.image_view)).setImageResource(AppUtils.getDrawableId("person_information", context));

		View tabButtonView2 = LayoutInflater.from(this.context).inflate(R.layout.tab_button_view, tabHost.getTabWidget(), false);
		((TextView) tabButtonView2.findViewById(R.id.text_view)).setText(context.getString(R.string.alle));
		((ImageView) tabButtonView2.findViewById(R.id.image_view)).setImageResource(AppUtils.getDrawableId("binoculars", context));

		// The "operational" package type uses its own blue for both labels and icons. Every other
		// type uses the default blue.
		if (AppUtils.getPackageType(context).equals("operational")) {
			((TextView) tabButtonView1.findViewById(R.id.text_view)).setTextColor(ContextCompat.getColorStateList(context, R.color.Blue600_operational));
			ImageViewCompat.setImageTintList(((ImageView) tabButtonView1.findViewById(R.id.image_view)), ContextCompat.getColorStateList(context, R.color.Blue600_operational));

			((TextView) tabButtonView2.findViewById(R.id.text_view)).setTextColor(ContextCompat.getColorStateList(context, R.color.Blue600_operational));
			ImageViewCompat.setImageTintList(((ImageView) tabButtonView2.findViewById(R.id.image_view)), ContextCompat.getColorStateList(context, R.color.Blue600_operational));
		} else {
			((TextView) tabButtonView1.findViewById(R.id.text_view)).setTextColor(ContextCompat.getColorStateList(context, R.color.Blue600));
			ImageViewCompat.setImageTintList(((ImageView) tabButtonView1.findViewById(R.id.image_view)), ContextCompat.getColorStateList(context, R.color.Blue600));

			((TextView) tabButtonView2.findViewById(R.id.text_view)).setTextColor(ContextCompat.getColorStateList(context, R.color.Blue600));
			ImageViewCompat.setImageTintList(((ImageView) tabButtonView2.findViewById(R.id.image_view)), ContextCompat.getColorStateList(context, R.color.Blue600));
		}

		// The specs are tagged "1" and "2", and the change listener switches on these exact tags,
		// so the two must stay in step.
		tabHost.addTab(tabHost.newTabSpec("1").setContent(new EmptyTabFactory(context)).setIndicator(tabButtonView1));
		tabHost.addTab(tabHost.newTabSpec("2").setContent(new EmptyTabFactory(context)).setIndicator(tabButtonView2));

		if (this.app == null) {
			this.app = (ThisApplication) getActivity().getApplication();
		}

		// The listener is set after both tabs are added, so adding them does not start any loads.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				switch (tabId) {
					case "1":
						tabType = 2;
						loadTrainingList();
						// The tab is stored in shared session data so that onActivityCreated can
						// select it again the next time the view is built.
						app.sessionData.trainingTab = 1;
						break;

					case "2":
						tabType = 1;
						loadTrainingList();
						app.sessionData.trainingTab = 2;
						break;
				}
			}
		});

		// loadTrainingList responses call setItems on this adapter, so it must exist before
		// onResume starts the first load.
		this.adapter = new CourseListAdapter(this.context);
		ListView items = (ListView) view.findViewById(R.id.active_items_list);
		items.setAdapter(this.adapter);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing the spinner on pause keeps it from outliving the screen. A response that arrives
		// later finds the field null and its dismiss failure is swallowed.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.context == null) {
			this.context = getActivity();
		}

		// Every resume reloads the list for the current tabType, even when a tab change has just
		// loaded it.
		loadTrainingList();

		((MainActivity) this.context).getTitleView().setText(this.context.getString(R.string.wb_title));
		// The title is stored statically on MainActivity as well as shown in its title view.
		MainActivity.currentTitle = this.context.getString(R.string.wb_title);
		((MainActivity) this.context).getTitleView().setTextColor(ContextCompat.getColor(this.context, R.color.White));
		((MainActivity) this.context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
		MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);

		((MainActivity) this.context).getHelpContainer().setVisibility(View.GONE);

		// This local shadows the field and is not read afterwards. The branch below reads the
		// static session data directly.
		ThisApplication app = (ThisApplication) getActivity().getApplication();

		// When pendingRedirect is false, the button only gets the back arrow, and no click listener is
		// set here.
		if (ThisApplication.sessionData.pendingRedirect) {
			((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.toolbar_menu);
			((MainActivity) this.context).getMenuButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) context).showHomeFragment();
					AppUtils.bindDrawerToggle(context);
				}
			});

			((MainActivity) this.context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity) context).showHomeFragment();
					AppUtils.bindDrawerToggle(context);
				}
			});
		}
		else
		{
			((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.arrow_left);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onRefresh() {
		// Swipe-to-refresh repeats the load for the current tabType and shows the same blocking
		// spinner.
		loadTrainingList();
	}
}
