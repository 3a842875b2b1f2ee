/*
 * Shows the user's shifts for one calendar month: it fetches the month's overview from the server,
 * marks each shift day with a coloured dot and lists the shifts of the selected day under the
 * calendar. startDate and endDate hold the month being shown and must be set before loadShifts,
 * which formats them into the request; handleOverviewResponse then stores the list in shifts,
 * which onDateSelected filters again whenever the user taps another day. Tapping a shift's status
 * either confirms it through setShiftRecognized or, for a multi-shift, opens its detail through
 * openShiftDetail and handleDetailResponse. needsReload, skipReload and progressDialog together
 * keep two requests from overlapping, and any options-menu item switches to a week view starting
 * on Monday.
 */
package app.shifts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import badge.BadgeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
 * Acts as the list adapter's row and status listener and as the swipe-to-refresh listener, so taps
 * and pulls in the list come back into this class.
 */
public class ShiftCalendarFragment extends Fragment implements PlandayListAdapter.RowClickListener, PlandayListAdapter.StatusClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Set in onAttach, with getActivity() as a fallback in onCreateView and onResume; onResume
     * casts it to MainActivity, so it must be that activity.
     */
    public Context context;
    /**
     * Its spinning state decides whether a load also needs a modal progress dialog, and each
     * response handler turns it off.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared by all three requests: while a dialog is showing, a new load, confirmation or detail
     * request returns at once, and each response handler dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog = null;
    MaterialCalendarView calendarView;
    private ListView listView;
    private PlandayListAdapter adapter;
    /**
     * First and last day of the month being shown; loadShifts sends both as the von and bis range
     * of the overview request.
     */
    public Date startDate;
    public Date endDate;
    /**
     * Month to open when the view is created; it is cleared after use unless keepSelectedDate is
     * true, in which case handleOverviewResponse also selects that day once the list arrives.
     */
    public Date pendingDate;
    /**
     * Last list received from the overview request; it stays null until the first successful
     * response, and onDateSelected does nothing while it is null.
     */
    private JSONArray shifts;
    /**
     * Null only before the first view is built, which turns it true; the first successful overview
     * then selects today and sets it false, so later loads keep the user's selection.
     */
    public Boolean showToday;
    /**
     * When true, onCreateView moves the range back to the current month; the method sets it true
     * again at its end, so a caller that wants to keep another range must set it false before each
     * view creation.
     */
    public Boolean initialLoad = true;
    /**
     * Keeps pendingDate after view creation so the same day can be selected again after the load.
     */
    public boolean keepSelectedDate = false;
    private ViewMode viewMode = ViewMode.MONTHLY;

    /**
     * Guards against overlapping overview loads. loadShifts sets it false once login is restored,
     * and handleOverviewResponse or an unreachable server sets it back to true. While it is false, refresh, month
     * changes and request code 3 skip loading.
     */
    private Boolean needsReload = true;
    /**
     * Set by onOptionsItemSelected and cleared when the view is created again. Until then the
     * next onMonthChanged consumes it and skips exactly one load.
     */
    private Boolean skipReload = false;

    /**
     * Stores the attaching context before any view exists, so onCreateView and the callbacks can
     * use it.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Any item of this menu leads into onOptionsItemSelected, which does not look at the
        // item's id.
        inflater.inflate(R.menu.actionbar_shift_calendar_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called at
        // all.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_shift_calendar, container, false);
        listView = (ListView) view.findViewById(R.id.listView);

        // Only the first view creation sets this; later ones keep whatever the last successful
        // load left.
        if (showToday == null) showToday = true;

        // A new view starts with no pending skip, so a menu tap that happened before the fragment
        // was recreated cannot swallow this view's first month change.
        skipReload = false;

        // Setup refresh listener which triggers new data loading
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pulling down calls onRefresh, which loads again only when no load is running.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        // onAttach normally sets context already; this covers the case where it is still null.
        if (context == null) context = getActivity();

        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.add(Calendar.YEAR, 1);

        final MaterialCalendarView calendar = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        this.calendarView = calendar;
        // 2 is Calendar.MONDAY, so weeks in the grid start on Monday, as in the week-start
        // arithmetic in onOptionsItemSelected.
        calendar.state()
                .edit()
                .setFirstDayOfWeek(2)
                .commit();

        // Only one day can be selected, which is what onDateSelected and handleOverviewResponse
        // rely on when they read getSelectedDate.
        calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // Days of the neighbouring months can't be tapped, because the loaded list only covers
        // startDate to endDate.
        calendar.setAllowClickDaysOutsideCurrentMonth(false);

        // The month listener is not registered yet at this point, so setCurrentDate below does not
        // trigger a load and the load is started here directly.
        if (pendingDate != null)
        {
            // The range becomes the whole month of pendingDate, from its first to its last day.
            startDate = AppUtils.getStartOfMonth(pendingDate);

            endDate = AppUtils.getEndOfMonth(pendingDate);

            calendar.setCurrentDate(pendingDate);

            // With keepSelectedDate set, pendingDate stays so handleOverviewResponse can select it
            // after the response.
            if (!keepSelectedDate) {
                pendingDate = null;
            }

            // Runs only when no request is in flight; loadShifts sets needsReload false, which
            // makes the later check in this method skip a second load.
            if (needsReload) {
                loadShifts();
            }
        }

        // Highlight today in red
        calendar.addDecorator(new DayViewDecorator() {

            // Builds a fresh "today" on each call and compares era, year and day of year, so the
            // red highlight follows the date whenever decorators are evaluated again.
            @Override
            public boolean shouldDecorate(CalendarDay day) {

                Calendar today = Calendar.getInstance();
                Calendar date = day.getCalendar();

                return (date.get(Calendar.ERA) == (today.get(Calendar.ERA))
                        && date.get(Calendar.YEAR) == (today.get(Calendar.YEAR))
                        && date.get(Calendar.DAY_OF_YEAR) == (today.get(Calendar.DAY_OF_YEAR)));
            }

            @Override
            public void decorate(DayViewFacade view) {

                view.addSpan(new ForegroundColorSpan(Color.RED));
            }
        });

        calendar.setOnDateChangedListener(new OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
            {
                // Makes the calendar evaluate all its decorators again for the new selection.
                widget.invalidateDecorators();

                // Collects the shifts of the tapped day from the full month list, replacing the
                // list items shown before.
                JSONArray newShifts = new JSONArray();
                Date date2;

                try {
                    // Before the first overview has arrived there is nothing to filter, and the
                    // list keeps its current state.
                    if (shifts == null) return;

                    for (int i = 0; i < shifts.length(); i++)
                    {
                        // Each targetdate has the pattern dd.MM.yyyy and is parsed to a Date so it
                        // can be compared with the tapped day.
                        date2 = AppUtils.parseDate(shifts.getJSONObject(i).getString("targetdate"), "dd.MM.yyyy");

                        // Date.equals compares exact instants, so a shift matches only when its
                        // parsed date and the calendar's date for the day are the same point in
                        // time.
                        if (date.getDate().equals(date2) ) {
                            newShifts.put(shifts.getJSONObject(i));
                        }

                    }

                    // If reading a shift throws JSONException, this line is not reached and the
                    // list keeps the items it had before the tap.
                    adapter.setItems(newShifts);

                    // A day without shifts gets a transparent divider of 0 dp; a day with shifts
                    // gets the normal 1 dp divider.
                    if (newShifts.length() == 0) {
                        listView.setDivider(context.getResources().getDrawable(R.color.transparent));
                        listView.setDividerHeight(AppUtils.dpToPx(0, context));
                    } else {
                        listView.setDivider(context.getResources().getDrawable(R.drawable.divider_color));
                        listView.setDividerHeight(AppUtils.dpToPx(1, context));
                    }

                    // Needed after setItems so the ListView draws the new rows.
                    adapter.notifyDataSetChanged();

                }
                catch (JSONException e)
                {

                }
            }
        });

        // Fires when the user pages to another month; any selection and its list belong to the old
        // month and are cleared first.
        calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Empties the list at once, so no shifts of the previous month stay visible while
                // the new month loads.
                adapter.setItems(null);
                adapter.notifyDataSetInvalidated();

                // Clear selection
                calendar.clearSelection();

                // The new range is the whole of the month now shown; loadShifts reads it when the
                // request is built.
                startDate = AppUtils.getStartOfMonth(date.getDate());
                endDate = AppUtils.getEndOfMonth(date.getDate());

                // A pending skipReload from the options menu consumes this one change; otherwise
                // the month loads unless a load is already running.
                if (!skipReload) {
                    if (needsReload) {
                        loadShifts();
                    }
                }
                else {
                    // Skip only this one reload
                    skipReload = false;
                }
            }
        });

        // Month title in the app's locale, formatted as full month name plus four-digit year.
        calendar.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {

                // Uses AppUtils.getLocale rather than the device default, so the title follows the
                // language chosen in the app.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", AppUtils.getLocale(context));
                String string = sdf.format(day.getDate());

                return (string);
            }
        });

        calendar.setWeekDayFormatter(new WeekDayFormatter() {
            @Override
            public CharSequence format(int inValue) {

                String dayOfWeekString;
                // Weekday headers use the same app locale as the month title.
                Locale locale = AppUtils.getLocale(context);
                Calendar tempCal = Calendar.getInstance(locale);
                // inValue is a Calendar DAY_OF_WEEK value (1 is Sunday, 7 is Saturday); setting it
                // on a temporary calendar lets getDisplayName return the short localized name.
                tempCal.set(Calendar.DAY_OF_WEEK, inValue);
                dayOfWeekString = tempCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);

                return (dayOfWeekString);
            }
        });

        // The adapter reports row taps to onRowClick and status taps to onStatusClick through this
        // fragment.
        adapter = new PlandayListAdapter(context, this, this);

        listView.setAdapter(adapter);

        // Current date in the German locale; on an initial load the range becomes the first to the
        // last day of its month.
        final Calendar c = Calendar.getInstance(Locale.GERMAN);
        // When true this overrides a range set from pendingDate above, so the request built here
        // covers the current month.
        if (initialLoad) {
            startDate = AppUtils.getStartOfMonth(c.getTime());
            endDate = AppUtils.getEndOfMonth(c.getTime());
        }

        // Any later view creation resets the range to the current month again, unless a caller
        // sets initialLoad to false before it.
        initialLoad = true;

        ThisApplication application = (ThisApplication) getActivity().getApplication();

        // Skipped when the pendingDate branch already started a load, because that load set
        // needsReload to false.
        if (needsReload) {
            loadShifts();
        }

        // The view is returned while a load may still be in flight; its response fills the
        // calendar and list later.
        return view;
    }

    /**
     * Replaces the content of the container with the given fragment, using slide animations.
     */
    public void showFragment(Fragment fragment) {

        // Holds the tag of the fragment now in the container, or an empty string when the
        // container is empty.
        String tag;
        // Fragments added by this method are tagged with their class name, so the tag shows which
        // class is on screen.
        Fragment fragment1 = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment1 != null) {
            tag = fragment1.getTag();
        }
        else {
            tag = "";
        }

        // Showing a fragment of the class already on screen does nothing, so repeated taps can't
        // stack copies on the back stack.
        if (fragment.getClass().toString().equals(tag) == false) {

            FragmentManager fragmentManager;
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The same slide-in and slide-out animations are used for entering, leaving and for
            // popping back.
            ft.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.right_in, R.anim.right_out);
            // Back returns to the fragment being replaced, such as this month view.
            ft.addToBackStack(null);

            // The tag written here is what the check above reads the next time this method runs.
            ft.replace(R.id.container, fragment, fragment.getClass().toString());

            // Start the animated transition.
            ft.commit();
        }
    }

    /**
     * Every menu item opens the week view; the item's id is not checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If this fragment's calendar reports a month change before a new view is created, that
        // one change won't load data.
        skipReload = true;

        Calendar calendar;
        // The week shown is the one of the selected day, or of today when nothing is selected.
        if (calendarView.getSelectedDate() != null) {
            calendar = calendarView.getSelectedDate().getCalendar();
        }
        else calendar = Calendar.getInstance(Locale.GERMAN);
        // Week-start setting only; the subtraction below computes the Monday itself from
        // DAY_OF_WEEK.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // Move back to the Monday of the selected week (Sunday, DAY_OF_WEEK 1, goes back 6 days)
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));

        // The new fragment gets its context and range before showFragment replaces this one in the
        // container.
        ShiftCalendarFragment2 newFragment = new ShiftCalendarFragment2();
        newFragment.context = getActivity();
        newFragment.loaded = false;

        // Worked example for the step above: a Wednesday has DAY_OF_WEEK 4, (4 + 5) % 7 = 2, so
        // the date moves back 2 days to Monday, and a Monday (2) gives 0 and stays put.
        newFragment.startDate = calendar.getTime();
        // End of the week range is 7 days after the Monday start, as computed by AppUtils.addDays.
        newFragment.endDate = AppUtils.addDays(calendar.getTime(), 7);
        newFragment.initialDate = calendar.getTime();

        // Replaces this fragment in the container with a slide animation and adds it to the back
        // stack.
        showFragment(newFragment);

        return true;
    }

    /**
     * Draws a coloured dot under the one day whose Date equals the given date;
     * handleOverviewResponse adds one per shift that has a colour.
     */
    private class EventDecorator implements DayViewDecorator {

        Context context;
        Date date;
        String color;

        /**
         * color is the hex value from a shift's aFarbe field without the leading hash, which
         * decorate adds.
         */
        EventDecorator(Context context, Date date, String color) {
            this.context = context;
            this.date = date;
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {

            // Exact Date equality, so the parsed shift date must be the same instant as the
            // calendar's date for the day.
            return day.getDate().equals(date);
        }

        /**
         * The dot's radius grows with screen density: 3 for ldpi and mdpi, 4 for hdpi and 6 for
         * xhdpi and above; a bucket not listed in the switch gets no dot.
         */
        @Override
        public void decorate(DayViewFacade view) {

            // Each case parses the colour the same way; only the radius passed to CircleMarkerSpan
            // changes.
            switch (AppUtils.getDensityBucket(context)) {
                case LDPI:
                    view.addSpan(new CircleMarkerSpan(3, AppUtils.parseColorSafe("#" + color)));
                    break;
                case MDPI:
                    view.addSpan(new CircleMarkerSpan(3, AppUtils.parseColorSafe("#" + color)));
                    break;
                case HDPI:
                    view.addSpan(new CircleMarkerSpan(4, AppUtils.parseColorSafe("#" + color)));
                    break;
                case XHDPI:
                    view.addSpan(new CircleMarkerSpan(6, AppUtils.parseColorSafe("#" + color)));
                    break;
                case XXHDPI:
            case XXXHDPI:
                    view.addSpan(new CircleMarkerSpan(6, AppUtils.parseColorSafe("#" + color)));
                break;
            }
        }
    }

    /**
     * Runs on every return to this screen and sets MainActivity's title, colours and menu button
     * for the shift plan.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Same fallback as in onCreateView, so context is usable even if onAttach has not set it.
        if (context == null) context = getActivity();


        ThisApplication application = (ThisApplication) getActivity().getApplication();
        ((MainActivity) context).getTitleView().setText(context.getString(R.string.title_shift_plan));
        // Also kept in the static MainActivity.currentTitle, which the activity holds next to the
        // visible title view.
        MainActivity.currentTitle = context.getString(R.string.title_shift_plan);

        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorShiftCalendarMonth));
        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorInfoContainer));

        // Shares one static drawable for the action bar background with MainActivity.
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);


        // With the close button shown, both the button and its container go home and
        // rebind the drawer toggle.
        if (ThisApplication.sessionData.showCloseButton) {

            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.navigation_close_shifts);


            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        }
        else {

            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.navigation_shift_plan);
        }
    }

    /**
     * Fetches the overview for startDate to endDate; both must be set before the call, and the
     * response is handled in handleOverviewResponse.
     */
    public void loadShifts()
    {
        ThisApplication application;

        // If no login can be restored, nothing is requested and needsReload is left unchanged; OK
        // in the dialog restarts the process.
        if (!SessionUtils.restoreLogin(context)) {
            AppUtils.showDialog(context, context.getString(R.string.login_required) , getString(R.string.error), getString(R.string.btn_ok), "", 0, false
                    , new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            try {
                                // ProcessPhoenix starts the app again in a new process; if that
                                // throws, the process is ended with System.exit.
                                ProcessPhoenix.triggerRebirth(getActivity());
                            }
                            catch (Exception e)
                            {
                                System.exit(0);
                            }
                        }
                    },
                    null);

            return;
        }

        // Set before the request goes out, so refresh, month changes and request code 3 skip
        // loading until the response resets it to true.
        needsReload = false;

        application = (ThisApplication) getActivity().getApplication();

        // A swipe refresh already shows its own spinner, so the modal dialog is only created when
        // the load was not started by pulling.
        if (!refreshLayout.isRefreshing())
        {
            // An existing progress dialog means another request is running, so this call returns
            // without sending a new one.
            if (progressDialog != null && progressDialog.isShowing())
            {
                return;
            }
            // Not cancelable, so the user can't leave the dialog while the request is in flight.
            progressDialog = new ProgressDialog(getActivity(), R.style.Theme_Starthelden_Dialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        // Dates go to the server as yyyyMMdd; a range over a whole month is sent as its first and
        // its last day in that format.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);
        String von = df.format(startDate);
        String bis = df.format(endDate);

        // Session token and range go into the request object, which
        // SessionUtils.buildEncryptedParams turns into the encrypted form body.
        cWCgetSchichtUebersichtV4Request data = new cWCgetSchichtUebersichtV4Request(context);
        data.SessionID = ThisApplication.sessionData.getToken();
        data.von = von;
        data.bis = bis;
        String encrypted = SessionUtils.buildEncryptedParams(context, data);

        // Code -1 is handled here; every other code, including session errors, goes to
        // handleOverviewResponse.
        ReadyCallback callback = new ReadyCallback()
        {
            @Override
            public void readyCallback(DefaultResponseObj response)
            {
                // The dialog and spinner are cleared here and needsReload is set back to true.
                if (response.Code == -1) // Server not reachable
                {
                    // close dialog
                    try
                    {
                        // Dismiss can throw when no dialog was created (for example during a swipe
                        // refresh); that is ignored so the rest of the cleanup still runs.
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception ex)
                    {
                    }
                    refreshLayout.setRefreshing(false);
                    // Allows loads again even if the fragment has been detached meanwhile.
                    needsReload = true;
                    // getString needs the fragment to be attached, so a detached fragment shows no
                    // alert.
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.error), getString(R.string.btn_ok), 0, true);
                }
                else
                {
                    // handleOverviewResponse does its own cleanup and resets needsReload itself.
                    handleOverviewResponse(response);
                }
            }
        };

        // Sends the encrypted form to the overview endpoint; the callback above receives the
        // response.
        SessionUtils.postForm(context,"/Api/WebClient/getSchichtUebersichtV4", encrypted, callback);
    }


    /**
     * Marks a shift as recognized on the server; sId is the shift id and iV the value to send,
     * which onStatusClick passes as "1".
     */
    public void setShiftRecognized(final String sId, final String iV)
    {
        ThisApplication application = (ThisApplication) getActivity().getApplication();

        // Without a PIN in the session data nothing is sent, and the user sees an error instead.
        if (ThisApplication.sessionData.pin.equalsIgnoreCase("")) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.error_pin_required), getString(R.string.error), getString(R.string.btn_ok), 0, true);
            return;
        }

        // Same dialog rules as loadShifts: no dialog during a swipe refresh, and no second request
        // while a dialog is showing.
        if (!refreshLayout.isRefreshing())
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                return;
            }
            // create dialog
            progressDialog = new ProgressDialog(getActivity(), R.style.Theme_Starthelden_Dialog);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        // Built like the overview request: session token plus shift id and value, then encrypted
        // into the form body.
        cWCsetSchichtRecognizedV2Request data = new cWCsetSchichtRecognizedV2Request(context);
        data.SessionID = ThisApplication.sessionData.getToken();
        data.sId = sId;
        // iV must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // otherwise.
        data.iV = Integer.parseInt(iV);
        String encrypted = SessionUtils.buildEncryptedParams(context, data);

        ReadyCallback callback = new ReadyCallback()
        {
            @Override
            public void readyCallback(DefaultResponseObj response)
            {
                // needsReload is not touched on this path, because this request does not change
                // it.
                if (response.Code == -1) // Server not reachable
                {
                    // close dialog
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception ex)
                    {
                    }
                    refreshLayout.setRefreshing(false);
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.error), getString(R.string.btn_ok), 0, true);
                }
                else
                {
                    // On success the handler reloads the month, so the confirmed status shows in
                    // the calendar and list.
                    handleRecognizedResponse(response);
                }
            }
        };

        // Sends the encrypted form to the recognition endpoint; the callback above receives the
        // response.
        SessionUtils.postForm(context,"/Api/WebClient/setSchichtRecognizedV2", encrypted, callback);

    }

    /**
     * Called by the swipe layout; if a load is running, nothing new starts and that load's
     * response stops the spinner.
     */
    @Override
    public void onRefresh()
    {
        if (needsReload) {
            loadShifts();
        }
    }

    /**
     * Opens the detail screen for a plain row tap, whatever kind of shift the row holds.
     */
    @Override
    public void onRowClick(JSONObject obj)
    {
        Intent intent = new Intent(context, MeineSchichtenDetailActivity.class);
        // The whole row object goes along as a JSON string in the "oData" extra.
        intent.putExtra("oData", obj.toString());

        startActivity(intent);

    }

    /**
     * Status tap: a single shift is confirmed after a dialog, a multi-shift opens its detail
     * first.
     */
    @Override
    public void onStatusClick(JSONObject obj)
    {
        // Defaults used when the row lacks a field: an empty id means nothing happens, and a
        // missing istMultishift counts as 0, a single shift.
        int isMultishift = 0;
        String shiftId = "";

        // A missing "id" throws before istMultishift is read, so shiftId stays empty and the tap
        // is ignored.
        try {
            shiftId = obj.getString("id");
            isMultishift = AppUtils.optInt(obj, "istMultishift", 0);
        }
        catch (JSONException ex) {
        }

        if (!shiftId.isEmpty())
        {
            ThisApplication application = (ThisApplication) ((Activity) context).getApplication();
            // A shiftsBlocked value of 1 in the session data stops any confirmation and shows a
            // warning.
            if (ThisApplication.sessionData.shiftsBlocked == 1)
            {
                AppUtils.showAlert(getActivity(), context.getString(R.string.error_block_shift), getString(R.string.warning), getString(R.string.btn_ok), 0, true);
                return;
            }

            // Only single shifts are confirmed from the list; any non-zero istMultishift goes to
            // the detail request.
            if (isMultishift == 0) {

                final String id = shiftId;

                // The confirm button sends the confirmation; the cancel button only closes the
                // dialog.
                AppUtils.showDialog(getActivity(), context.getString(R.string.app_confirm_shift), "", getString(R.string.btn_confirm), "Abbruch", 0, false, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id_btn)
                    {
                        // The value "1" is parsed to the integer 1 by setShiftRecognized before it
                        // is sent.
                        setShiftRecognized(id, "1");
                        dialog.cancel();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
            }
            else
            {
                // Multi-shifts are loaded from the server first, and their detail screen opens
                // from handleDetailResponse.
                openShiftDetail(shiftId);
            }
        }
    }

    /**
     * Loads one shift by id and hands the result to handleDetailResponse, which opens the
     * multi-shift detail screen.
     */
    private void openShiftDetail(String id)
    {
        // A running request with a visible dialog makes this call return without loading.
        final String myId = id;
        // open detail
        if (progressDialog != null && progressDialog.isShowing())
        {
            return;
        }
        // create dialog
        progressDialog = new ProgressDialog(context, R.style.Theme_Starthelden_Dialog);
        // The dialog is always shown here, even during a swipe refresh, unlike in loadShifts.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        ThisApplication application = (ThisApplication) context.getApplicationContext();

        // Session token plus shift id, encrypted into the form body like the other requests.
        cGetShiftV1Request params = new cGetShiftV1Request(context);
        params.SessionID = ThisApplication.sessionData.getToken();
        params.id = myId;
        String encrypted = SessionUtils.buildEncryptedParams(context, params);

        // Dismisses the dialog first for every response code, then reports -1 itself and hands all
        // other codes on.
        ReadyCallback callback = new ReadyCallback() {

            @Override
            public void readyCallback(DefaultResponseObj response) {

                // A dialog that is already gone throws here; the exception is ignored so the
                // response is still handled.
                try {
                    progressDialog.dismiss();
                    progressDialog =null;
                }
                catch (Exception ex) {}

                // getString needs an attached fragment, so a detached fragment shows no alert.
                if (response.Code == -1) { // Server not reachable
                    if (!isAdded()) {
                        return;
                    }
                    AppUtils.showAlert(context, response.ErrorText, getString(R.string.error), getString(R.string.btn_ok), 0, true);
                    return;
                }
                handleDetailResponse(response);
            }
        };

        // Sends the encrypted form to the shift detail endpoint; the callback above receives the
        // response.
        SessionUtils.postForm(context,"/Api/WebClient/getShiftV1?", encrypted, callback);
    }

    /**
     * Turns the detail response into the multi-shift screen, a logout after a session error, or an
     * error alert.
     */
    private void handleDetailResponse(DefaultResponseObj response){

        // All branches below need an attached fragment for getString, getActivity or starting an
        // activity.
        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case -1: // Server not reachable
                AppUtils.showAlert(context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error), getString(R.string.btn_ok), 0, true);
                break;
            case 0: // Success
                // Only the first entry of "List" is used; an empty or missing list throws
                // JSONException, which is caught, and no screen opens.
                JSONObject responseObj = response.Obj;
                JSONArray  listArray = null;
                try {
                    listArray = responseObj.getJSONArray("List");
                    JSONObject jsonObj;
                    jsonObj = listArray.getJSONObject(0);
                    // Opened for a result; onActivityResult reloads the month when it returns
                    // RESULT_OK.
                    Intent intent = new Intent(getActivity(), MultiSchichtenDetailActivity.class);
                    intent.putExtra("oData", jsonObj.toString());
                    intent.putExtra("iIsOpen", 0);
                    intent.putExtra("isApplied", 0);
                    // 3542 is the request code that onActivityResult matches for this screen.
                    startActivityForResult(intent, 3542);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Session error: the stored session id and the ConnectionMode preference are removed
            // and the tab index reset before the user is asked to log in again.
            case 600: // Session Error
                ThisApplication application = (ThisApplication) ((Activity) context).getApplication();
                // ConnectionMode is removed from this preferences file with commit, which writes
                // synchronously.
                SharedPreferences sharedPref = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);
                // Resetting lastTabIndex to 0 goes with the session reset before logging out.
                ThisApplication.sessionData.lastTabIndex = 0;
                // The dialog is not cancelable, so the user must press OK, which logs out and
                // restarts through MainActivity.
                AppUtils.showConfirmDialog(
                        context,
                        response.ErrorText,
                        getString(R.string.error), getString(R.string.btn_ok), 0,
                        false,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();
                                dialog.cancel();
                            }
                        }
                );
                break;
            // Any other code shows the server's ErrorText.
            default: // Error
                AppUtils.showAlert(context, response.ErrorText, getString(R.string.error), getString(R.string.btn_ok), 0, true);
                break;
        }
    }

    /**
     * Reloads the month after screens started for a result have closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        switch (requestCode) {
            // Request code 3 reloads only if no load is already running.
            case 3:
                if (needsReload) {
                    loadShifts();
                }
                break;
            // A multi-shift detail screen that returns RESULT_OK reloads the month without
            // checking needsReload.
            case 3542: // MultiSchichtenDetailActivity
                if (resultCode == Activity.RESULT_OK) {
                    loadShifts();
                }
                break;

        }
    }

    /**
     * Removes this screen's unread count from the stored total and from the app icon badge after a
     * successful load.
     */
    private void updateBadgeCount()
    {
        ThisApplication application = (ThisApplication) getActivity().getApplication();

        SharedPreferences sharedPref = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        int iBC;
        // bc_pd_3 holds the count for this screen and NewBadgeCountTotal the sum across screens;
        // both default to 0.
        iBC = sharedPref.getInt("bc_pd_3", 0);
        int iBCT = sharedPref.getInt("NewBadgeCountTotal", 0);
        // Worked example: a total of 5 with 2 for this screen gives a total of 3, which is stored
        // and shown on the icon.
        iBCT = iBCT - iBC;
        SharedPreferences.Editor editor = sharedPref.edit();
        // This screen's count is zeroed, so running the method again subtracts nothing more.
        editor.putInt("bc_pd_3",0);
        editor.putInt("NewBadgeCountTotal",iBCT);
        editor.commit();
        try {
            // The drawer shows the counts, so it is redrawn; any exception here, such as a missing
            // activity or adapter, is ignored.
            ThisApplication.sessionData.mainActivity.drawerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
        // set appicon badge

        BadgeUtils.setBadgeCount(context, iBCT);

    }

    /**
     * Handles the overview response: stops the progress UI, allows loads again, then draws the
     * markers and list or reports the error.
     */
    public void handleOverviewResponse(DefaultResponseObj response)
    {
        // close dialog
        try {
            // No dialog exists when the load came from a swipe refresh; the resulting exception is
            // ignored so cleanup continues.
            progressDialog.dismiss();
            progressDialog =null;
        }
        catch (Exception ex) {
        }

        refreshLayout.setRefreshing(false);

        // Reset before the isAdded check, so a fragment that was detached while loading can still
        // load later.
        this.needsReload = true;

        // The steps below need views and resources of an attached fragment.
        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case -1: // Server not reachable
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error), getString(R.string.btn_ok), 0, true);
                break;
            // Success: select a day first, then add the markers and fill the list for the selected
            // day.
            case 0: // Success

                JSONObject responseObj = response.Obj;
                JSONArray  listArray = null;

                // Not used further in this branch.
                HashMap<String, String> eventDict = new HashMap<>();

                // Selects today once, after the first successful load; later loads keep the user's
                // selection.
                if (showToday) {
                    calendarView.setSelectedDate(Calendar.getInstance(Locale.GERMAN).getTime());
                    showToday = false;
                }

                // Runs after the today branch, so a kept pendingDate wins over today when both
                // apply.
                if (keepSelectedDate && pendingDate != null) {
                    calendarView.setSelectedDate(pendingDate);
                    showToday = false;
                }

                try {
                    // A response without "List" throws here and goes to the catch below, before
                    // any decorator is removed.
                    shifts = responseObj.getJSONArray("List");
                    JSONObject jsonObj;
                    Date date = new Date();
                    JSONArray newShifts = new JSONArray();

                    if (shifts != null) {

                        // Every decorator is removed before the markers for this list are added,
                        // so markers of an earlier range don't remain.
                        calendarView.removeDecorators();

                        // One pass does two jobs: it adds a marker per shift and collects the
                        // shifts of the selected day for the list.
                        for (int i=0;i<shifts.length();i++){
                            jsonObj = shifts.getJSONObject(i);

                            // aFarbe is the hex colour of the marker without a hash; getString
                            // throws when it is missing, which ends the loop and skips the list
                            // update.
                            String color = jsonObj.getString("aFarbe");

                            String dateStr = jsonObj.getString("targetdate");
                            // targetdate uses the pattern dd.MM.yyyy, the same as in
                            // onDateSelected, so markers and list filtering agree.
                            date = AppUtils.parseDate(dateStr, "dd.MM.yyyy");

                            // A shift with an empty colour gets no marker but can still appear in
                            // the list.
                            if (!color.equals("")) {

                                // Each shift adds its own decorator, so several shifts on one day
                                // add several dots there.
                                calendarView.addDecorator(new EventDecorator(context, date, color));

                            }

                            // With no day selected getSelectedDate returns null; the exception is
                            // ignored and the shift is just not listed.
                            try {
                                Date selectedDate = calendarView.getSelectedDate().getDate();
                                if (selectedDate.equals(date)) {
                                    newShifts.put(shifts.getJSONObject(i));
                                }
                            }
                            catch (Exception ex) {

                            }
                        }

                        // Shows only the selected day's shifts; the whole month stays in shifts
                        // for later taps.
                        adapter.setItems(newShifts);

                        // Same divider rule as onDateSelected: 0 dp and transparent when empty, 1
                        // dp otherwise.
                        if (newShifts.length() == 0) {
                            listView.setDivider(context.getResources().getDrawable(R.color.transparent));
                            listView.setDividerHeight(AppUtils.dpToPx(0, context));
                        }
                        else {
                            listView. setDivider(context.getResources().getDrawable(R.drawable.divider_color));
                            listView.setDividerHeight(AppUtils.dpToPx(1, context));
                        }


                        adapter.notifyDataSetChanged();

                    }

                    // Runs after every readable list, so opening the shift plan clears its unread
                    // count.
                    updateBadgeCount();

                } catch (JSONException e) {
                    // A response without a readable List leaves the calendar and list as they are.
                    e.printStackTrace();
                }
                break;
            // Same session reset as in handleDetailResponse, but with getActivity() as the context
            // for preferences and dialog.
            case 600: // Session Error
                ThisApplication application = (ThisApplication) getActivity().getApplication();
                SharedPreferences sharedPref = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;
                // Not cancelable; OK logs out and restarts the app through MainActivity.
                AppUtils.showConfirmDialog(
                        getActivity(),
                        response.ErrorText,
                        getString(R.string.error), getString(R.string.btn_ok), 0,
                        false,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();
                                dialog.cancel();
                            }
                        }
                );
                break;
            default: // Error
                AppUtils.showAlert(getActivity(), response.ErrorText, getString(R.string.error), getString(R.string.btn_ok), 0, true);
                break;
        }
    }

    /**
     * Handles the result of setShiftRecognized: stops the progress UI and reloads the month on
     * success.
     */
    public void handleRecognizedResponse(DefaultResponseObj response)
    {
        // close dialog
        try {
            // No dialog exists when the request started during a swipe refresh; the exception is
            // ignored.
            progressDialog.dismiss();
            progressDialog =null;
        }
        catch (Exception ex) {
        }

        // needsReload is not reset here, so this handler follows loadShifts' own rules on whether
        // a load can start.
        refreshLayout.setRefreshing(false);

        // getString and getActivity below need an attached fragment.
        if (!isAdded()) {
            return;
        }

        switch (response.Code) {
            case -1: // Server not reachable
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error), getString(R.string.btn_ok), 0, true);
                break;
            case 0: // Success
                // perform reload
                adapter.notifyDataSetInvalidated();
                // The list is invalidated first so its old status isn't drawn while the new
                // overview loads; loadShifts may still stop if login can't be restored.
                loadShifts();
                break;
            case 600: // Session Error
                ThisApplication application = (ThisApplication) getActivity().getApplication();
                SharedPreferences sharedPref = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SessionUtils.clearSessionId(context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.clearSessionId(context);
                ThisApplication.sessionData.lastTabIndex = 0;
                AppUtils.showConfirmDialog(
                        getActivity(),
                        response.ErrorText,
                        getString(R.string.error), getString(R.string.btn_ok), 0,
                        false,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ThisApplication.sessionData.mainActivity.logoutAndRestart();
                                dialog.cancel();
                            }
                        }
                );
                break;
            default: // Error
                AppUtils.showAlert(getActivity(), response.ErrorText, getString(R.string.error), getString(R.string.btn_ok), 0, true);
                break;
        }
    }

    private enum ViewMode {
        WEEKLY,
        MONTHLY
    }
}
