/*
 * Shows one Monday-to-Sunday week of the user's shifts as a calendar with a coloured dot on each
 * shift day, plus a list of that week's shifts. onActivityCreated sets up the calendar and its
 * listeners and works out the week range. loadShifts posts that range to the server, and its
 * callback passes the reply to onShiftsLoaded, which adds the day markers and fills the list.
 * needsReload is cleared while a week request is in flight and set again when it answers, so
 * refresh, month-change and activity-result loads are held back until then. Tapping a shift's
 * status either confirms it and reloads, or fetches its details and opens a detail screen whose OK
 * result triggers a reload.
 */
package app.shifts;

import android.app.Activity;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import app.callbacks.ReadyCallback;
import app.shifts2.PlandayListAdapter;
import app.util.AppUtils;
import app.util.SessionUtils;
import ui.highlight.CircleMarkerSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.Schichtplanung.MeineSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.Schichtplanung.MultiSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetShiftV1Request;
import dortavel.randstad.com.dortavel.classes.cWCgetSchichtUebersichtV4Request;
import dortavel.randstad.com.dortavel.classes.cWCsetSchichtRecognizedV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter created in onActivityCreated gets this fragment as both its row-click and
 * status-click listener, and the swipe layout gets it as its refresh listener.
 */
public class ShiftCalendarFragment2 extends Fragment implements PlandayListAdapter.RowClickListener, PlandayListAdapter.StatusClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inclusive bounds of the week being shown; loadShifts sends them as yyyyMMdd. They are set
     * from initialDate and on every month change of the calendar, always as a Monday and the
     * Sunday six days later.
     */
    public Date startDate;
    public Date endDate;
    /**
     * Optional week to open on; when set before onActivityCreated it picks the first range and the
     * calendar's current date, and it is then nulled so a recreated view does not jump back to it.
     */
    public Date initialDate;
    /**
     * Set to TRUE the first time onActivityCreated runs and left as is afterwards.
     */
    public Boolean loaded;
    /**
     * Filled in onAttach, with getActivity() as fallback in onActivityCreated and onResume;
     * onResume casts it to MainActivity.
     */
    public Context context;
    public Boolean enabled;
    MaterialCalendarView calendarView;
    private ProgressDialog progressDialog;
    private PlandayListAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last list received from the server; a selected day filters it by its "targetdate" field, and
     * deselecting shows all of it again.
     */
    private JSONArray shifts;
    private Boolean refreshing;
    private ViewMode viewMode;
    /**
     * TRUE means no week request is pending; loadShifts clears it and every reply path sets it
     * back.
     */
    private Boolean needsReload;
    /**
     * One-shot flag that stops the next month-change callback from loading.
     */
    private Boolean skipNextLoad;

    /**
     * Defaults: loads are allowed at first, no dialog exists yet, and no month change is
     * suppressed.
     */
    public ShiftCalendarFragment2() {
        progressDialog = null;
        enabled = Boolean.TRUE;
        refreshing = Boolean.FALSE;
        viewMode = ViewMode.WEEKLY;
        needsReload = Boolean.TRUE;
        skipNextLoad = Boolean.FALSE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Only the first creation sets loaded; it stays TRUE when the activity is recreated.
        if (loaded == null) {
            loaded = Boolean.TRUE;
        }

        // The swipe layout and calendar are looked up through the activity, not the inflated view,
        // so their ids must be unique in the activity's view tree.
        swipeRefreshLayout = getActivity().findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_steel_blue, R.color.swipe_red, R.color.swipe_blue);

        if (context == null) {
            context = this.getActivity();
        }

        Calendar nextYear = Calendar.getInstance(Locale.GERMAN);
        nextYear.add(Calendar.YEAR, 1);
        calendarView = getActivity().findViewById(R.id.calendarView);
        // A Monday week start matches the Monday-based range computed from initialDate and on
        // month change.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
        // Multiple selection is turned on, but the selection listener calls setSelectedDate, which
        // keeps a single day selected.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setAllowClickDaysOutsideCurrentMonth(false);

        if (initialDate != null) {
            // Start the range on the Monday of the initial date's week
            Calendar cal = Calendar.getInstance(Locale.GERMAN);
            cal.setTime(initialDate);
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            // Calendar counts Sunday as 1 and Monday as 2, so a Wednesday (4) moves back 2 days
            // and a Sunday (1) 6 days to Monday.
            cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            startDate = cal.getTime();
            // Sunday end of the week, e.g. a Monday start on the 10th gives the 16th.
            endDate = AppUtils.addDays(startDate, 6);

            // Moves the calendar page to the week that holds initialDate.
            calendarView.setCurrentDate(initialDate);

            initialDate = null;

            // The first call here clears needsReload, so the call at the end of this method is
            // skipped while this request is in flight.
            if (needsReload) {
                loadShifts();
            }

        }

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                // Redraws all decorators so the markers stay in step with the new selection.
                widget.invalidateDecorators();

                if (selected) {
                    widget.setSelectedDate(date);
                    JSONArray dayShifts = new JSONArray();
                    try {
                        // The shifts null check makes a tap before the first reply show an empty
                        // list.
                        for (int i = 0; shifts != null && i < shifts.length(); i++) {
                            Date d = AppUtils.parseDate(shifts.getJSONObject(i).getString("targetdate"), "dd.MM.yyyy");
                            // Exact Date equality: only entries whose parsed targetdate is the
                            // same instant as the calendar day's Date are kept.
                            if (date.getDate().equals(d)) {
                                dayShifts.put(shifts.getJSONObject(i));
                            }
                        }

                        adapter.setItems(dayShifts);

                        // With no shifts for the day the divider is hidden (transparent, 0 dp);
                        // otherwise a 1 dp list divider is used.
                        if (dayShifts.length() == 0) {
                            listView.setDivider(context.getResources().getDrawable(R.color.transparent));
                            listView.setDividerHeight(AppUtils.dpToPx(0, context));
                        } else {
                            listView.setDivider(context.getResources().getDrawable(R.drawable.list_divider));
                            listView.setDividerHeight(AppUtils.dpToPx(1, context));
                        }

                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                    }
                } else {
                    // Deselecting a day shows the whole loaded week again.
                    widget.clearSelection();
                    adapter.setItems(shifts);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

                // Reload the shifts
                adapter.setItems(null);
                // Invalidated rather than just changed, so the list drops its old rows while the
                // new week loads.
                adapter.notifyDataSetInvalidated();
                calendarView.clearSelection();

                // Same Monday rounding as above: a Friday (DAY_OF_WEEK 6) gives (6 + 5) % 7 = 4
                // and moves back four days.
                Calendar cal = Calendar.getInstance(Locale.GERMAN);
                cal.setTime(date.getDate());
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                startDate = cal.getTime();
                endDate = AppUtils.addDays(startDate, 6);

                // skipNextLoad is set by the options menu and cleared here or when the view is
                // created again; until then it suppresses exactly one month-change load.
                if (!skipNextLoad) {
                    if (needsReload) {
                        loadShifts();
                    }
                } else {
                    // The suppressed change uses up the flag, so the next month change loads
                    // again.
                    skipNextLoad = Boolean.FALSE;
                }

            }
        });

        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                // Month name and year in the app's locale; a new formatter is built for every
                // title.
                return new SimpleDateFormat("MMMM yyyy", AppUtils.getLocale(context)).format(day.getDate());
            }
        });

        calendarView.setWeekDayFormatter(new WeekDayFormatter() {
            @Override
            public CharSequence format(int dayOfWeek) {
                Locale locale = AppUtils.getLocale(context);
                Calendar cal = Calendar.getInstance(locale);
                // Sets today's calendar to the asked weekday and returns its short name in the app
                // locale.
                cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
            }
        });

        // The adapter calls back into this fragment for row and status clicks.
        adapter = new PlandayListAdapter(this.context, this, this);
        // listView was found in onCreateView, which runs before this method.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ThisApplication app = (ThisApplication) ((Activity) this.getActivity()).getApplication();
        // Without a user id no week is requested; the calendar and empty list are still set up.
        if (app.sessionData.userId.equalsIgnoreCase("")) {
            return;
        }
        // Skipped if the initialDate branch above already started a request.
        if (needsReload) {
            loadShifts();
        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 3 reloads only when no week request is pending; code 3542 is the one used by
        // onShiftDetailResponse and reloads on RESULT_OK whether or not a request is pending.
        switch (requestCode) {
            case (3):
                if (needsReload) {
                    loadShifts();
                }
                break;
            case (3542):
                if (resultCode == Activity.RESULT_OK) {
                    // reload the shifts
                    this.loadShifts();
                }
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds this screen's menu items; onOptionsItemSelected handles any of them the same way.
        inflater.inflate(R.menu.menu_shift_calendar, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_shift_calendar2, container, false);
        listView = view.findViewById(R.id.listView);

        // A new view starts without a pending skip, so a flag left from an earlier menu selection
        // cannot swallow its first month change.
        skipNextLoad = Boolean.FALSE;

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Date selectedDate;
        // Set before switching screens so a month-change callback fired in this fragment does not
        // start a week request.
        skipNextLoad = Boolean.TRUE;

        // The month view opens on the selected day, or on today if nothing is selected.
        if (calendarView.getSelectedDate() != null) {
            selectedDate = calendarView.getSelectedDate().getDate();
        } else {
            selectedDate = Calendar.getInstance(Locale.GERMAN).getTime();
        }

        // Switches to the month fragment, with the first and last day of the chosen day's month as
        // its range and that day as its pending date.
        ShiftCalendarFragment calendarFragment = new ShiftCalendarFragment();
        calendarFragment.context = getActivity();
        calendarFragment.showToday = Boolean.FALSE;
        calendarFragment.startDate = AppUtils.getStartOfMonth(selectedDate);
        calendarFragment.endDate = AppUtils.getEndOfMonth(selectedDate);
        calendarFragment.pendingDate = selectedDate;
        replaceFragment(calendarFragment);

        return true;

    }

    @Override
    public void onResume() {

        super.onResume();

        if (this.context == null) {
            this.context = this.getActivity();
        }

        // Every title and toolbar call below casts context to MainActivity, so this fragment only
        // works inside that activity.
        ThisApplication app = (ThisApplication) ((Activity) this.getActivity()).getApplication();
        ((MainActivity) this.context).getTitleView().setText(this.context.getString(R.string.tab_schichten));
        MainActivity.currentTitle = this.context.getString(R.string.tab_schichten);
        ((MainActivity) this.context).getTitleView().setTextColor(ContextCompat.getColor(this.context, R.color.colorNavTitel));
        ((MainActivity) this.context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(this.context, R.color.addy_lila));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) this.context).getHelpContainer().setVisibility(View.GONE);

        // With the menu enabled, both the button and its container go to the home screen and bind
        // the drawer toggle; otherwise only the up icon is set and no click listener is added
        // here.
        if (app.sessionData.menuEnabled) {
            ((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.menu_icon);
            ((MainActivity) this.context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity) this.context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.up_icon);
        }

    }

    /**
     * Handles a week reply, whether it came from the server or was passed on by loadShifts'
     * callback.
     */
    public void onShiftsLoaded(DefaultResponseObj response) {

        // In the swipe-refresh path no dialog is created, so progressDialog can be null here; the
        // catch absorbs that.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {}

        swipeRefreshLayout.setRefreshing(false);
        needsReload = Boolean.TRUE;

        // Set back before the isAdded check, so a response arriving after detach still allows
        // later loads; a detached fragment gets no UI updates.
        if (!isAdded()) {
            return;
        }

        // -1 means the server could not be reached, 0 means success, 600 means the session has
        // ended; any other code shows the server's ErrorText.
        switch (response.Code) {
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
                break;
            case 0:
                try {
                    // Replaces the stored week; a reply without "List" throws and leaves the old
                    // list in place.
                    shifts = response.Obj.getJSONArray("List");

                    Date date;
                    if (shifts != null) {
                        for (int i = 0; i < shifts.length(); i++) {
                            date = new Date();
                            String color;
                            JSONObject shift = shifts.getJSONObject(i);
                            // A missing "aFarbe" or "targetdate" throws and ends the loop; markers
                            // already added for earlier entries stay.
                            color = shift.getString("aFarbe");
                            date = AppUtils.parseDate(shift.getString("targetdate"), "dd.MM.yyyy");
                            // Only entries with a non-empty colour get a day marker; the '#' is
                            // added when the marker is drawn.
                            if (!color.equals("")) {
                                calendarView.addDecorator(new ShiftDecorator(this.context, date, color));
                            }
                        }

                        // The full week is shown after a load, even if a day had been selected
                        // before.
                        adapter.setItems(shifts);

                        if (shifts.length() == 0) {
                            listView.setDivider(context.getResources().getDrawable(R.color.transparent));
                            listView.setDividerHeight(AppUtils.dpToPx(0, context));
                        } else {
                            listView.setDivider(context.getResources().getDrawable(R.drawable.list_divider));
                            listView.setDividerHeight(AppUtils.dpToPx(1, context));
                        }

                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and leaves the list as it is.
                    e.printStackTrace();
                }

                break;
            case 600:
                // Ends the session: clears the session id, removes the stored ConnectionMode,
                // resets the last tab index, then shows a non-cancelable dialog whose OK logs out
                // and restarts.
                ThisApplication app = (ThisApplication) ((Activity) this.getActivity()).getApplication();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("randstad.dortavel", 0).edit();
                SessionUtils.clearSessionId(this.context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(this.context);
                app.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(this.getActivity(), response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;
            default:
                AppUtils.showAlert(this.getActivity(), response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
        }

    }

    /**
     * Requests the shifts for startDate to endDate; callers decide whether needsReload must be
     * checked first.
     */
    public void loadShifts() {

        // If the login cannot be restored, a dialog offers a process restart through
        // ProcessPhoenix, falling back to System.exit(0) if that throws; needsReload is left
        // unchanged.
        if (!SessionUtils.restoreLogin(this.context)) {
            AppUtils.showDialog(context, context.getString(R.string.no_internet), getString(R.string.system_error), getString(R.string.btn_ok), "", 0, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        ProcessPhoenix.triggerRebirth(getActivity());
                    } catch (Exception e) {
                        System.exit(0);
                    }
                }
            }, null);
            return;
        }
        // Cleared before the request is posted, so refresh, month change and result code 3 skip
        // loading while a request is in flight; the reply sets it back to TRUE.
        needsReload = Boolean.FALSE;
        ThisApplication app = (ThisApplication) ((Activity) this.getActivity()).getApplication();

        // During a swipe refresh its own spinner is the only indicator; otherwise the call returns
        // early if another request's dialog is still showing.
        if (!swipeRefreshLayout.isRefreshing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new ProgressDialog(this.getActivity(), R.style.NewDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        // Set the start and end date
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);
        String from = format.format(this.startDate);
        String to = format.format(this.endDate);
        // Captured so the callback can tell whether the user has moved to another week since this
        // request was sent.
        final Date requestedStart = this.startDate;
        cWCgetSchichtUebersichtV4Request request = new cWCgetSchichtUebersichtV4Request(this.context);
        request.SessionID = app.sessionData.getToken();
        request.von = from;
        request.bis = to;
        // The request object is turned into encrypted form parameters before posting.
        String requestData = SessionUtils.buildEncryptedParams(this.context, request);

        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // A response for a week that is no longer shown is dropped and the shown week is
                // requested instead, while the fragment is still added.
                if (!requestedStart.equals(startDate) && isAdded()) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {}

                    // Set so that if the new loadShifts returns at the login check, later loads
                    // are still allowed.
                    needsReload = Boolean.TRUE;
                    loadShifts();
                } else if (response.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {}

                    swipeRefreshLayout.setRefreshing(false);
                    needsReload = Boolean.TRUE;
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
                } else {
                    onShiftsLoaded(response);
                }
            }
        };
        SessionUtils.postForm(this.context, "/Api/WebClient/getSchichtUebersichtV4", requestData, readyCallback);

    }

    /**
     * Fetches one shift's details and opens the multi-shift detail screen; it does nothing while
     * any request dialog is showing, and unlike loadShifts it always shows its own dialog.
     */
    private void loadShiftDetail(String sId) {

        // Show loader
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new ProgressDialog(this.context, R.style.NewDialog);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Reaches the application through getApplicationContext rather than through the activity.
        ThisApplication app = (ThisApplication) this.context.getApplicationContext();
        cGetShiftV1Request request = new cGetShiftV1Request(this.context);
        request.SessionID = app.sessionData.getToken();
        request.id = sId;

        String requestData = SessionUtils.buildEncryptedParams(this.context, request);
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // The dialog is closed first in every case, before the reply is checked.
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {}
                if (response.Code == -1) {
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
                } else {
                    onShiftDetailResponse(response);
                }
            }
        };

        SessionUtils.postForm(this.context, "/Api/WebClient/getShiftV1?", requestData, readyCallback);

    }

    /**
     * Handles the reply to loadShiftDetail; once the fragment is detached, nothing is shown.
     */
    private void onShiftDetailResponse(DefaultResponseObj response) {

        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case -1:
                AppUtils.showAlert(this.context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
                break;
            case 0:
                JSONObject data = response.Obj;
                JSONObject firstShift = null;
                try {
                    // Only the first entry of "List" is passed on; an empty or missing list throws
                    // and nothing opens.
                    firstShift = data.getJSONArray("List").getJSONObject(0);
                    Intent intent = new Intent(getActivity(), MultiSchichtenDetailActivity.class);
                    intent.putExtra("oData", firstShift.toString());
                    intent.putExtra("iIsOpen", 0);
                    intent.putExtra("isApplied", 0);
                    // The detail screen opens as unopened and not applied, and request code 3542
                    // makes an OK result reload the week.
                    startActivityForResult(intent, 3542);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 600:
                ThisApplication app = (ThisApplication) ((Activity) this.context).getApplication();
                SharedPreferences.Editor editor = this.context.getSharedPreferences("randstad.dortavel", 0).edit();
                SessionUtils.clearSessionId(this.context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(this.context);
                app.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(this.context, response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;
            default:
                AppUtils.showAlert(this.context, response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
        }

    }

    /**
     * A pull while a week request is in flight starts nothing; the spinner runs until that
     * request's reply turns it off.
     */
    @Override
    public void onRefresh() {

        if (needsReload) {
            loadShifts();
        }

    }

    @Override
    public void onRowClick(JSONObject rowData) {

        Intent intent = new Intent(this.context, MeineSchichtenDetailActivity.class);
        intent.putExtra("oData", rowData.toString());
        startActivity(intent);

    }

    /**
     * Marks a shift as recognized; status must be a decimal integer string, as Integer.parseInt
     * throws otherwise, and onStatusClick passes "1".
     */
    public void setShiftRecognized(final String shiftId, String status) {

        final ThisApplication app;

        app = (ThisApplication) this.getActivity().getApplication();
        // Same indicator rule as loadShifts: no dialog during a swipe refresh, and no second
        // request while a dialog is showing.
        if (!swipeRefreshLayout.isRefreshing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new ProgressDialog(this.getActivity(), R.style.NewDialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        cWCsetSchichtRecognizedV2Request request = new cWCsetSchichtRecognizedV2Request(this.context);
        request.SessionID = app.sessionData.getToken();
        request.sId = shiftId;
        request.iV = Integer.parseInt(status);
        String requestData = SessionUtils.buildEncryptedParams(this.context, request);

        SessionUtils.postForm(this.context, "/Api/WebClient/setSchichtRecognizedV2", requestData, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj response) {
                // Unreachable-server replies are handled here with the server's ErrorText; all
                // other codes go to onRecognizedResponse.
                if (response.Code == -1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {}
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
                } else {
                    onRecognizedResponse(response);
                }
            }
        });

    }

    /**
     * On success the list is invalidated and the week is reloaded directly, without checking
     * needsReload.
     */
    public void onRecognizedResponse(DefaultResponseObj response) {

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {}

        swipeRefreshLayout.setRefreshing(false);

        if (!isAdded()) {
            return;
        }

        // Same code handling as onShiftsLoaded, except that success starts a reload.
        switch (response.Code) {
            case -1:
                AppUtils.showAlert(this.getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
                break;
            case 0:
                adapter.notifyDataSetInvalidated();
                loadShifts();
                break;
            case 600:
                ThisApplication app = (ThisApplication) ((Activity) this.getActivity()).getApplication();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("randstad.dortavel", 0).edit();
                SessionUtils.clearSessionId(this.context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(this.context);
                app.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(this.getActivity(), response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThisApplication.sessionData.mainActivity.logoutAndRestart();
                        dialog.cancel();
                    }
                });
                break;
            default:
                AppUtils.showAlert(this.getActivity(), response.ErrorText, getString(R.string.system_error), getString(R.string.btn_ok), 0, true);
        }

    }

    @Override
    public void onStatusClick(final JSONObject shift) {

        // A shift without "id" keeps the empty string and is ignored below; a missing
        // "istMultishift" counts as 0 through optInt's default.
        String sId = "";
        int multishift = 0;
        try {
            sId = shift.getString("id");
            multishift = AppUtils.optInt(shift, "istMultishift", 0);
        } catch (JSONException e) {
        }

        final String shiftId = sId;

        if (shiftId.isEmpty()) {
            return;
        }

        ThisApplication app = (ThisApplication) ((Activity) this.context).getApplication();

        // Access mode 1 only gets a contact-only notice and cannot confirm shifts.
        if (app.sessionData.accessMode == 1) {
            AppUtils.showAlert(this.getActivity(), this.context.getString(R.string.shift_contactonly), getString(R.string.shift_yellow_sucess), getString(R.string.btn_ok), 0, true);
            return;
        }
        // A single shift is confirmed through a confirm/cancel dialog; a multi-shift loads its
        // details and opens the detail screen instead.
        if (multishift == 0) {
            AppUtils.showDialog(this.getActivity(), this.context.getString(R.string.shift_adjust_title), "", getString(R.string.btn_confirm), "Abbruch", 0, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setShiftRecognized(shiftId, "1");
                    dialog.cancel();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            loadShiftDetail(shiftId);
        }

    }

    /**
     * Replaces the container with the given fragment and adds the change to the back stack,
     * tagging it with its class's toString.
     */
    public void replaceFragment(Fragment fragment) {

        // We have to check if the current top fragment is the same as the new one:
        Fragment topFragment = this.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        String currentTag = "";
        if (topFragment != null) {
            currentTag = topFragment.getTag();
        }

        // Nothing happens when the top fragment's tag already matches the new fragment's class, so
        // the same screen is never stacked twice in a row.
        if (!fragment.getClass().toString().equals(currentTag)) {

            this.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_style2_in_left, R.anim.fragment_style2_out_left, R.anim.fragment_style2_in_left, R.anim.fragment_style2_out_left).addToBackStack(null).replace(R.id.container, fragment, fragment.getClass().toString()).commit();
        }

    }

    private enum ViewMode {WEEKLY, MONTHLY}

    /**
     * One decorator per coloured shift entry; it draws a dot in that entry's colour on the one day
     * whose Date equals its own.
     */
    private class ShiftDecorator implements DayViewDecorator {

        Date date;
        Context context;
        String colorHex;

        ShiftDecorator(Context context, Date date, String aFarbe) {
            this.context = context;
            this.date = date;
            this.colorHex = aFarbe;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Exact Date equality, the same rule the day filter uses.
            return day.getDate().equals(date);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Dot radius by screen density: 3 for LDPI and MDPI, 4 for HDPI, 6 for XHDPI and up;
            // any other bucket adds no dot.
            switch (AppUtils.getDensityBucket(context)) {
                case LDPI:
                    view.addSpan(new CircleMarkerSpan(3, AppUtils.parseColorSafe("#" + colorHex)));
                    break;
                case MDPI:
                    view.addSpan(new CircleMarkerSpan(3, AppUtils.parseColorSafe("#" + colorHex)));
                    break;
                case HDPI:
                    view.addSpan(new CircleMarkerSpan(4, AppUtils.parseColorSafe("#" + colorHex)));
                    break;
                case XHDPI:
                    view.addSpan(new CircleMarkerSpan(6, AppUtils.parseColorSafe("#" + colorHex)));
                    break;
                case XXHDPI:
                    view.addSpan(new CircleMarkerSpan(6, AppUtils.parseColorSafe("#" + colorHex)));
                    break;
                case XXXHDPI:
                    view.addSpan(new CircleMarkerSpan(6, AppUtils.parseColorSafe("#" + colorHex)));
                    break;
            }
        }

    }

}
