/*
 * Shows the user's task list from the server in a pull-to-refresh list and opens the screen that
 * matches each task's type. loadTasks posts an encrypted request, and its callback passes the
 * result to onTaskListResponse, which fills the adapter and clears the stored notification badge
 * count. Swipe actions, the confirmation dialog and the info dialog's mark-read callback all go
 * through setTasksState; when that succeeds, onStateUpdateResponse reloads the list. Both requests
 * share the progressDialog field and the refreshLayout spinner, so a blocking spinner only appears
 * when pull-to-refresh is not already showing one. onResume reloads the list each time the
 * fragment comes back and restyles the host activity's toolbar.
 */
package app.tasks;

import badge.BadgeUtils;

import app.absence.PayslipFragment;

import app.adapters2.SwipeItemAdapter2;

import app.callbacks.ItemClickListener;
import app.callbacks.ReadyCallback;

import app.shifts.OpenShiftsFragment;
import app.shifts.ShiftCalendarFragment;
import app.shifts.ShiftListFragment;

import app.util.AppUtils;
import app.util.SessionUtils;

import survey.dialog.SurveyDialogFragment;
import survey.dialog.WebDialogFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;
import java.util.Date;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.TimesheetOverviewFragment;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetAufgabenListeV2Request;
import dortavel.randstad.com.dortavel.classes.cSetAufgabenStateV1Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aufgaben
 */
public class TaskListFragment extends Fragment implements WebDialogFragment.DismissCallback, SwipeRefreshLayout.OnRefreshListener, ItemClickListener, SwipeItemAdapter2.ItemActionListener, InfoDialogFragment.MarkReadCallback {

	/**
	 * Set in onAttach and filled from getActivity() in onActivityCreated and onResume if still
	 * null; used for strings, dialogs and building requests.
	 */
	public Context context;

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private SwipeItemAdapter2 adapter;
	/**
	 * Shared by loadTasks and setTasksState; the response handlers dismiss it and set it back to
	 * null.
	 */
	private ProgressDialog progressDialog = null;

	public TaskListFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the info menu never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reload task list
		if (requestCode == 7874 && resultCode == 9999) {
			loadTasks();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored before any view exists, so onCreateView can hand it to the adapter.
		this.context = context;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// onOptionsItemSelected reacts to any item from this menu by opening the info dialog.
		inflater.inflate(R.menu.menu_info, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_aufgaben, container, false);

		// Setup ListView
		listView = rootView.findViewById(R.id.fragaufgaben_listview);
		// The fragment is passed twice: once as the ItemClickListener for taps, and once as the
		// ItemActionListener for the primary and secondary swipe actions.
		adapter = new SwipeItemAdapter2(context, this, this);

		// Setup SwipeRefreshLayout
		refreshLayout = rootView.findViewById(R.id.fragaufgaben_srl);
		// Pulling down calls onRefresh, which calls loadTasks; while the layout is refreshing,
		// loadTasks skips its own progress dialog.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.color_swipe_refresh, R.color.color_swipe_refresh_holo, R.color.color_swipe_refresh_light);

		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The item id is not checked, so every menu item opens the info dialog; the super result
		// is still returned.
		showInfoDialog();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Aufgaben-Fragment wurde gestartet

		if (context == null) {
			context = getActivity();
		}

		// Trigger Aufgaben-List-Update
		loadTasks();

		// Update Toolbar
		final MainActivity mainActivity = getMainActivity();
		// Without a MainActivity the toolbar is left as it is; the task load above has already
		// started either way.
		if (mainActivity == null) return;

		mainActivity.getTitleView().setText(context.getString(R.string.menu_aufgaben));
		// The static title is kept equal to the text just put in the title view.
		MainActivity.currentTitle = context.getString(R.string.menu_aufgaben);
		mainActivity.getTitleView().setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.dunkles_grau));
		mainActivity.getToolbarLayout().setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.color_toolbar_bg_in));
		MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
		mainActivity.getHelpContainer().setVisibility(View.GONE);

		ThisApplication globalVariables = (ThisApplication) getActivity().getApplication();
		// With a pending redirect, the menu button gets a home icon, and both the button and its
		// container are rebound to open the home fragment; otherwise only the menu icon is set and
		// this branch changes no click listener.
		if (!ThisApplication.sessionData.pendingRedirect) {
			// Show menu icon
			mainActivity.getMenuButton().setBackgroundResource(R.drawable.ic_menu);
		} else {
			// Update on-click-function
			mainActivity.getMenuButton().setBackgroundResource(R.drawable.ic_home);
			mainActivity.getMenuButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Skips navigation if the click arrives after the fragment is no longer
					// attached.
					if (!isAdded()) return;
					if (getMainActivity() != null) {
						getMainActivity().showHomeFragment();
						AppUtils.bindDrawerToggle(context);
					};
				}
			});
			mainActivity.getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isAdded()) return;
					if (getMainActivity() != null) {
						getMainActivity().showHomeFragment();
						AppUtils.bindDrawerToggle(context);
					};
				}
			});
		}
	}

	/**
	 * Needs a restorable login; otherwise it shows a dialog and sends no request. A success
	 * response ends in onTaskListResponse; Code -1 is handled inside the callback.
	 */
	public void loadTasks() {
		// Restore login data
		if (!SessionUtils.restoreLogin(context)) {
			// The only button restarts the app process through ProcessPhoenix; if that throws,
			// System.exit(0) ends the process.
			AppUtils.showDialog(context,
				context.getString(R.string.ersteinrichtungErforderlich),
				context.getString(R.string.info),
				context.getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							ProcessPhoenix.triggerRebirth(getActivity());
						} catch (Exception e) {
							System.exit(0);
						}
					}
				}, null);
			return;
		}

		// Show progressdialog
		if (progressDialog != null) {
			// The old dialog is dismissed first, so a second call replaces the spinner instead of
			// stacking a new one on top.
			progressDialog.dismiss();
		}
		// While the pull-to-refresh spinner is active, no progress dialog is created, but the
		// request is still sent.
		if (!refreshLayout.isRefreshing()) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} else {
				return; // Do Nothing.
			}
		}

		// Do the work
		ThisApplication globalVariables = (ThisApplication) getActivity().getApplication();
		// The request carries only the session token; buildEncryptedParams turns it into the form
		// body posted below.
		cGetAufgabenListeV2Request request = new cGetAufgabenListeV2Request(context);
		request.SessionID = ThisApplication.sessionData.getToken();

		String params = SessionUtils.buildEncryptedParams(context, request);

		SessionUtils.postForm(context, "/Api/WebClient/getAufgabenListeV4?", params, new ReadyCallback() {
			public void readyCallback(DefaultResponseObj o) {
				// Code -1 is handled here and never reaches onTaskListResponse, so refreshLayout
				// is reset and the isAdded check made on this path as well.
				if (o.Code == -1) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					refreshLayout.setRefreshing(false);
					if (!isAdded()) {
						return;
					}
					AppUtils.showAlert(context, o.ErrorText, context.getString(R.string.info), context.getString(R.string.ok), 0, true);
				} else {
					onTaskListResponse(o);
				}
			}
		});
	}

	/**
	 * Stops both spinners, then on Code 0 replaces the adapter contents with the response's "List"
	 * array and updates the badge; any other code shows the server's ErrorText.
	 */
	public void onTaskListResponse(DefaultResponseObj ro) {
		try {
			// After a load started by pull-to-refresh no dialog was created, so progressDialog can
			// be null here; the exception that follows is swallowed by the empty catch.
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
		}

		refreshLayout.setRefreshing(false);

		// The spinners are already stopped above, so a detached fragment is left with no spinner
		// but no alert is shown.
		if (!isAdded()) {
			return;
		}

		if (ro.Code == -1) {
			AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", context.getString(R.string.info), context.getString(R.string.ok), 0, true);
			return;
		}

		switch (ro.Code) {
			case 0:
				try {
					JSONObject oObj = ro.Obj;

					// A missing "List" key throws JSONException, which is caught; the list then
					// keeps its old items and the badge is not changed.
					JSONArray jsonArray = oObj.getJSONArray("List");
					adapter.setItems(jsonArray);
					adapter.notifyDataSetChanged();
					updateBadgeCount();

				} catch (JSONException e) {
				}

				break;

			default:

				AppUtils.showAlert(getActivity(), ro.ErrorText, context.getString(R.string.info), context.getString(R.string.ok), 0, true);

		}
	}

	/**
	 * Stops spinners the same way as onTaskListResponse. On Code 0 it reloads the list; because
	 * progressDialog was set to null above, that reload shows a fresh dialog unless
	 * pull-to-refresh is active.
	 */
	public void onStateUpdateResponse(DefaultResponseObj ro) {
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
		}

		refreshLayout.setRefreshing(false);

		if (!isAdded()) {
			return;
		}

		if (ro.Code == -1) {
			AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.", context.getString(R.string.info), context.getString(R.string.ok), 0, true);
			return;
		}

		switch (ro.Code) {
			case 0:
				// Refresh tasks-list
				loadTasks();
				// Update badge
				updateBadgeCount();
				break;
			default:

				AppUtils.showAlert(getActivity(), ro.ErrorText, context.getString(R.string.info), context.getString(R.string.ok), 0, true);
		}
	}

	/**
	 * Opens a screen chosen by the numeric "typ" field; any type not listed reaches default and
	 * nothing happens.
	 */
	@Override
	public void onItemClick2(JSONObject item, int position, View view) {
		int iTyp = Integer.valueOf(AppUtils.optString(item,"typ", ""));

		switch (iTyp) {
			case 3: // Timesheet
				// "Von" and "Bis" are parsed as eight digits: year, month, day. rangeStart,
				// rangeEnd and firstLoad are static, so they are set on the class, not on the new
				// instance.
				Date startDate = AppUtils.parseDate(AppUtils.optString(item, "Von", ""), "yyyyMMdd");
				Date endDate = AppUtils.parseDate(AppUtils.optString(item, "Bis", ""), "yyyyMMdd");
				TimesheetOverviewFragment nextFragmentTimesheet = new TimesheetOverviewFragment();
				nextFragmentTimesheet.context = getActivity();
				TimesheetOverviewFragment.rangeStart = startDate;
				TimesheetOverviewFragment.rangeEnd = endDate;
				TimesheetOverviewFragment.firstLoad = false;
				showFragment(nextFragmentTimesheet);
				break;
			// Type 8 takes the same path as type 3: same fields, same statics, same screen.
			case 8: // Timesheet mit Daten
				startDate = AppUtils.parseDate(AppUtils.optString(item, "Von", ""), "yyyyMMdd");
				endDate = AppUtils.parseDate(AppUtils.optString(item, "Bis", ""), "yyyyMMdd");
				TimesheetOverviewFragment nextFragmentTimesheetWithDates = new TimesheetOverviewFragment();
				nextFragmentTimesheetWithDates.context = getActivity();
				TimesheetOverviewFragment.rangeStart = startDate;
				TimesheetOverviewFragment.rangeEnd = endDate;
				TimesheetOverviewFragment.firstLoad = false;
				showFragment(nextFragmentTimesheetWithDates);
				break;
			case 11:
				// Entgeltnachweis
				PayslipFragment nextFragmentPayslip = new PayslipFragment();
				nextFragmentPayslip.context = getActivity();
				showFragment(nextFragmentPayslip);
				break;
			case 14: // Survey
				// Both values are kept in fields. An empty url opens SurveyDialogFragment with the
				// survey id; otherwise WebDialogFragment loads the url. setTargetFragment lets the
				// dialog reach this fragment, whose onDismissed reloads the list.
				url = AppUtils.optString(item, "url", "");
				surveyId = AppUtils.optString(item, "tp_id", "");

				if (url.length()==0) {
					SurveyDialogFragment fragment = new SurveyDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putString("sSurveyID", surveyId);
					fragment.setArguments(bundle);
				 	fragment.setStyle(0, R.style.SurveyDialog);
					fragment.setCancelable(false);
					fragment.setTargetFragment(this, 0);
					fragment.show(getFragmentManager(), "");
				} else {
					WebDialogFragment fragment = new WebDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putString("sUrl", url);
					fragment.setArguments(bundle);
					fragment.setStyle(0, R.style.SurveyDialog);
					fragment.setCancelable(false);
					fragment.setTargetFragment(this, 0);
					fragment.show(getFragmentManager(), "");
				}
				break;
			// Types 50 and 70 open the same shift list, types 51 and 81 the same open-shifts
			// screen, and types 71, 72 and 82 the same calendar setup.
			case 50: // Schichtliste
				ShiftListFragment nextFragmentShiftList = new ShiftListFragment();
				nextFragmentShiftList.context = getActivity();
				showFragment(nextFragmentShiftList);
				break;
			case 51: // anstehende Schichtliste
				OpenShiftsFragment openShiftsFragment = new OpenShiftsFragment();
				openShiftsFragment.context = getActivity();
				showFragment(openShiftsFragment);
				break;
			case 70: // Schichtliste
				nextFragmentShiftList = new ShiftListFragment();
				nextFragmentShiftList.context = getActivity();
				showFragment(nextFragmentShiftList);
				break;
			case 71: // Schichtliste mit gel. Datum

				// The calendar covers the whole month of the "data2" date. For a date in the
				// middle of a month, startDate is that month's first day, endDate its last day,
				// and the date itself is preselected and kept selected.
				startDate = AppUtils.parseDate(AppUtils.optString(item, "data2", ""), "yyyyMMdd");
				ShiftCalendarFragment fragmentShiftCalendar = new ShiftCalendarFragment();
				fragmentShiftCalendar.context = getActivity();
				fragmentShiftCalendar.showToday = false;
				fragmentShiftCalendar.startDate = AppUtils.getStartOfMonth(startDate);
				fragmentShiftCalendar.endDate = AppUtils.getEndOfMonth(startDate);
				fragmentShiftCalendar.pendingDate = startDate;
				fragmentShiftCalendar.keepSelectedDate = true;
				fragmentShiftCalendar.context = getActivity();
				showFragment(fragmentShiftCalendar);
				break;
			case 72: // Schichtliste mit gel. Datum
				startDate = AppUtils.parseDate(AppUtils.optString(item, "data2", ""), "yyyyMMdd");
				fragmentShiftCalendar = new ShiftCalendarFragment();
				fragmentShiftCalendar.context = getActivity();
				fragmentShiftCalendar.showToday = false;
				fragmentShiftCalendar.startDate = AppUtils.getStartOfMonth(startDate);
				fragmentShiftCalendar.endDate = AppUtils.getEndOfMonth(startDate);
				fragmentShiftCalendar.pendingDate = startDate;
				fragmentShiftCalendar.keepSelectedDate = true;
				fragmentShiftCalendar.context = getActivity();
				showFragment(fragmentShiftCalendar);
				break;
			case 81: // Open-Shifts
				openShiftsFragment = new OpenShiftsFragment();
				openShiftsFragment.context = getActivity();
				showFragment(openShiftsFragment);
				break;
			case 82: // Schichtliste mit gel. Datum
				startDate = AppUtils.parseDate(AppUtils.optString(item, "data2", ""), "yyyyMMdd");
				fragmentShiftCalendar = new ShiftCalendarFragment();
				fragmentShiftCalendar.context = getActivity();
				fragmentShiftCalendar.showToday = false;
				fragmentShiftCalendar.startDate = AppUtils.getStartOfMonth(startDate);
				fragmentShiftCalendar.endDate = AppUtils.getEndOfMonth(startDate);
				fragmentShiftCalendar.pendingDate = startDate;
				fragmentShiftCalendar.keepSelectedDate = true;
				fragmentShiftCalendar.context = getActivity();
				showFragment(fragmentShiftCalendar);
				break;
			default:
				break;
		}
	}

	@Override
	public void markTasksRead(JSONArray taskList) {
		if (taskList==null) {
			loadTasks();
			return;
		}

		ArrayList<String> aufgabenids = new ArrayList<String>();
		for (int i=0; i<taskList.length(); i++) {
			try {
				JSONObject item = taskList.getJSONObject(i);
				String aufgabenid = AppUtils.optString(item,"aufgabenid", "");
				if (!aufgabenid.equals("")) {
					aufgabenids.add(aufgabenid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		setTasksState(aufgabenids, "1");
	}

	/**
	 * Filled by the type-14 branch of onItemClick2 just before a survey or web dialog opens.
	 */
	String url;
	String surveyId;

	@Override
	public void onDismissed() {
		loadTasks();
	}

	@Override
	public void onPrimaryAction(int position) {
		// Positions with no item, or items with an empty aufgabenid, are ignored and no request is
		// sent.
		JSONObject item = adapter.getJsonObject(position);
		if (item==null) return;

		String aufgabenid = AppUtils.optString(item,"aufgabenid", "");
		if (!aufgabenid.equals("")) {
			// Open swipe rows are closed before the request so no row stays swiped while the list
			// reloads.
			adapter.closeAllItems();

			// Set state of single task
			ArrayList<String> aufgabenIDs = new ArrayList<String>();
			aufgabenIDs.add(aufgabenid);
			setTasksState(aufgabenIDs, "2");
		}

	}

	@Override
	public void onSecondaryAction(int position) {
		// Works like onPrimaryAction, but asks for confirmation first. Only the positive button
		// has a listener, and only it sends state "3"; the other button passes null and just
		// closes the dialog.
		final JSONObject item = adapter.getJsonObject(position);
		if (item==null) return;

		// Show confirmation alert
		final String aufgabenid = AppUtils.optString(item,"aufgabenid", "");
		if (!aufgabenid.equals("")) {
			// Show confirmation alert
			AppUtils.showDialog(
				context,
				context.getString(R.string.fragAufgabenEntfernenText),
				context.getString(R.string.fragAufgabenEntfernenTitle),
				context.getString(R.string.fragAufgabenEntfernenEntfernen),
				context.getString(R.string.fragAufgabenEntfernenAbbrechen),
				0,
				false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Close swiped items
						adapter.closeAllItems();

						// Remove single task
						ArrayList<String> aufgabenIDs = new ArrayList<String>();
						aufgabenIDs.add(aufgabenid);
						setTasksState(aufgabenIDs, "3");
					}
				},
				null);
		}
	}

	@Override
	public void onRefresh() {
		loadTasks();
	}

	/**
	 * Uses the same spinner handling as loadTasks. It sends the session token, the id list and the
	 * state string; Code -1 is handled in the callback, and every other code goes to
	 * onStateUpdateResponse.
	 */
	private void setTasksState(ArrayList<String> aufgabenids, String aufgabenstate) {
		// Show progressdialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!refreshLayout.isRefreshing()) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			} else {
				// Already displayed. Do nothing.
				return;
			}
		}

		// Do the work
		ThisApplication globalVariables = (ThisApplication) getActivity().getApplication();
		cSetAufgabenStateV1Request request = new cSetAufgabenStateV1Request(context);
		request.SessionID = ThisApplication.sessionData.getToken();
		request.ListAufgaben = aufgabenids;
		request.State = aufgabenstate;

		String params = SessionUtils.buildEncryptedParams(context, request);

		SessionUtils.postForm(context, "/Api/WebClient/setAufgabenStateV1", params, new ReadyCallback() {
			public void readyCallback(DefaultResponseObj o) {
				if (o.Code == -1) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					refreshLayout.setRefreshing(false);
					if (!isAdded()) {
						return;
					}
					AppUtils.showAlert(context, o.ErrorText, context.getString(R.string.info), context.getString(R.string.ok), 0, true);
				} else {
					onStateUpdateResponse(o);
				}
			}
		});
	}

	/**
	 * The target fragment is this one, so the dialog's MarkReadCallback reaches markTasksRead.
	 */
	private void showInfoDialog() {
		InfoDialogFragment fragment = new InfoDialogFragment();
		fragment.setStyle(0, R.style.SurveyDialog);
		fragment.setCancelable(false);
		fragment.setTargetFragment(this, 0);
		fragment.show(getParentFragmentManager(), "");
	}

	/**
	 * Subtracts the stored notification count from the total badge count and sets the notification
	 * count to zero. Example: total 5 and notifications 3 give badge 2 and notifications 0. A
	 * second call computes 2 minus 0, so the badge stays at 2.
	 */
	private void updateBadgeCount() {
		// Reduce badge count
		SharedPreferences prefs = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
		int notificationCount = prefs.getInt("NewBenachrichtigungenCount", 0);
		int badgeCount = prefs.getInt("NewBadgeCountTotal", 0) - notificationCount;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NewBenachrichtigungenCount", 0);
		editor.putInt("NewBadgeCountTotal", badgeCount);
		// commit() writes the values before the launcher badge is set from the same number.
		editor.commit();
		BadgeUtils.setBadgeCount(context, badgeCount);
	}

	/**
	 * The class's toString() is used as the transaction tag. If the container already holds a
	 * fragment with that tag, nothing happens, which stops the same screen from being stacked
	 * twice. addToBackStack lets Back return to the task list.
	 */
	public void showFragment(final Fragment fragment) {
		final Fragment fragmentMain = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
		String currentFragTag = (fragmentMain!=null) ? fragmentMain.getTag() : "";

		//Prevent multiple instances
		if (!fragment.getClass().toString().equals(currentFragTag)) {

			getActivity().getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(
					R.anim.slide_fragment_in, R.anim.slide_fragment_out,
					R.anim.slide_fragment_in, R.anim.slide_fragment_out)
				.addToBackStack(null)
				.replace(R.id.container, fragment, fragment.getClass().toString())
				.commit();
		}
	}

	/**
	 * Checks three sources in order: context if it is a MainActivity, then the MainActivity stored
	 * in the session data, then getActivity(). Returns null if none of them applies.
	 */
	public MainActivity getMainActivity() {
		MainActivity mainActivity = (context != null && (context instanceof MainActivity)) ? (MainActivity) context : null;

		// Fallback
		if (mainActivity == null && (ThisApplication) getActivity().getApplication() != null
			&& ThisApplication.sessionData != null && ThisApplication.sessionData.mainActivity != null) {
			mainActivity = ThisApplication.sessionData.mainActivity;
		}
		if (mainActivity == null && getActivity() != null && getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		return mainActivity;
	}

}
