/*
 * Shows the user's availability entries for one month on a calendar, with a colored dot on each
 * day that has an entry, and lists the entries of the selected day below it. onActivityCreated
 * wires the calendar, list and pull-to-refresh, sets the month range and calls loadAvailability.
 * Month changes and pull-to-refresh call loadAvailability again, which posts the range to the
 * server and hands a completed response to handleResponse. handleResponse redraws the dots and
 * fills the list for today or for a date returned by the edit screen. Tapping an entry opens that
 * edit screen with request code 900, and onActivityResult reloads with the returned date selected.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.callbacks.ReadyCallback;
import app.shifts2.ShiftAdapter;
import app.util.AppUtils;
import app.util.SessionUtils;
import ui.highlight.CircleMarkerSpan;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.Schichtplanung.MeineVerfuegbarkeitEditActivity;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cGetPlandayVerfuegbarkeitsListeV3Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityFragment extends Fragment implements ShiftAdapter.OnShiftClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach, or taken from getActivity in onResume and onActivityCreated if still null,
     * and used for dialogs, intents, locale lookup and the decorators.
     */
    public Context context;
    /**
     * Blocking spinner shown only for loads not started by a pull-to-refresh; nulled after
     * dismiss, and each dismiss sits in a try block so a null dialog is ignored.
     */
    private ProgressDialog progressDialog = null;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ShiftAdapter adapter;
    /**
     * Set in onActivityCreated so that the next successful response selects today and fills the
     * list; cleared once that is done.
     */
    private Boolean selectToday;
    /**
     * Set by onActivityResult so that the next successful response refills the list for the date
     * the edit screen returned.
     */
    private Boolean pendingDateSelect = false;
    MaterialCalendarView calendarView;
    /**
     * The whole List array of the last successful response, covering the loaded range; null until
     * then, and filtered per day for the adapter.
     */
    private JSONArray shifts;
    /**
     * True while a request is in flight; loadAvailability defers instead of sending a second
     * request.
     */
    private Boolean loading = false;
    /**
     * Records that a load was asked for while one was running, so the callback drops the old
     * response and loads again.
     */
    private Boolean reloadPending = false;

    /**
     * First and last day of the displayed month, sent to the server as yyyyMMdd; static, so every
     * instance of this fragment shares them.
     */
    public static Date rangeStart;
    public static Date rangeEnd;

    /**
     * When true, onActivityCreated resets the range to the current month; otherwise the static
     * range from before is kept.
     */
    public static Boolean firstLoad = true;

    public AvailabilityFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_position_list, container, false);
        listView = v.findViewById(R.id.listNews);

        return v;
    }

    @Override
    public void onShiftClicked(JSONObject shift) {
        ThisApplication thisApplication = (ThisApplication) (getActivity().getApplication());
        if (ThisApplication.sessionData.emptyMode==1) {
            AppUtils.showAlert(getActivity(), context.getString(R.string.leermodus_hint), getString(R.string.hinweis), getString(R.string.ok), 0, true);
            return;
        }

        String targetDate = AppUtils.optString(shift, "targetdate", "");
        int status = Integer.parseInt(AppUtils.optString(shift, "Verfuegbar", "0"));
        String von = AppUtils.optString(shift, "von", "");
        String bis = AppUtils.optString(shift, "bis", "");
        AppUtils.parseDate(targetDate, "dd.MM.yyyy");
        AppUtils.parseDate(von, "yyyyMMddHHmm");
        AppUtils.parseDate(bis, "yyyyMMddHHmm");

        // The status is inverted for the edit screen: Verfuegbar 1 becomes iStatus 0, and every
        // other value, including the default 0, becomes iStatus 1.
        int iStatus = 0;
        switch (status) {
            case 1:
                iStatus = 0;
                break;
            default:
                iStatus = 1;
                break;
        }

        // The date and times are passed on as the raw strings from the entry, the date as
        // dd.MM.yyyy and von and bis as yyyyMMddHHmm.
        Intent editActivity = new Intent(context, MeineVerfuegbarkeitEditActivity.class);
        editActivity.putExtra("sInitialDate", targetDate);
        editActivity.putExtra("iStatus", iStatus);
        editActivity.putExtra("sVon", von);
        editActivity.putExtra("sBis", bis);

        // Request code 900 is the one onActivityResult checks for.
        startActivityForResult(editActivity, 900);

        return;
    }

    /**
     * The spinner and the refresh indicator are stopped before the isAdded check, so they stop
     * even when the fragment is no longer attached; then the method dispatches on resp.Code.
     */
    public void handleResponse(DefaultResponseObj resp) {
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {
        }
        refreshLayout.setRefreshing(false);
        if (!isAdded())
            return;
        // Code 0 is success, 600 ends the session, -1 shows a fixed connection message, and any
        // other code shows the server's ErrorText.
        switch (resp.Code) {
            case 0:
                JSONObject obj = resp.Obj;
                try {
                    // If List is missing, the exception is swallowed and shifts keeps its previous
                    // array, or stays null on the first load.
                    shifts = obj.getJSONArray("List");
                } catch (JSONException e) {
                }
                if (shifts != null) {
                    // The old dots are removed first so that dots from an earlier month or load do
                    // not remain next to the new ones.
                    calendarView.removeDecorators();
                    for (int i = 0; i < shifts.length(); i++) {
                        // Color stays empty when farbcode is missing or the entry fails to parse,
                        // and such entries get no dot.
                        String color = "";
                        Date targetDate = new Date();
                        try {
                            JSONObject jsonObject = shifts.getJSONObject(i);
                            color = jsonObject.getString("farbcode");
                            targetDate = AppUtils.parseDate(jsonObject.getString("targetdate"), "dd.MM.yyyy");
                        } catch (JSONException e) {
                        }
                        if (!color.equals("")) {
                            // One decorator is added per entry, so a day with several colored
                            // entries gets several spans.
                            calendarView.addDecorator(new ColorDotDecorator(context,targetDate,color));
                        }
                    }
                }
                // Selects today and keeps the entries whose parsed targetdate equals the selected
                // day; Date.equals compares exact milliseconds, so an entry matches only when both
                // dates are the same instant.
                if (selectToday) {
                    calendarView.setSelectedDate(Calendar.getInstance(Locale.GERMAN).getTime());
                    selectToday = false;
                    JSONArray shiftsForDay = new JSONArray();
                    try {
                        for (int t = 0; t < shifts.length(); t++) {
                            Date da = AppUtils.parseDate(shifts.getJSONObject(t).getString("targetdate"), "dd.MM.yyyy");
                            if (calendarView.getSelectedDate().getDate().equals(da)) {
                                shiftsForDay.put(shifts.getJSONObject(t));
                            }
                        }
                        adapter.setShifts(shiftsForDay);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                    }
                }
                // The calendar selection was already set in onActivityResult, so only the list is
                // refilled for that day.
                if (pendingDateSelect) {
                    pendingDateSelect=false;
                    JSONArray shiftsForDay = new JSONArray();
                    try {
                        for (int t = 0; t < shifts.length(); t++) {
                            Date da = AppUtils.parseDate(shifts.getJSONObject(t).getString("targetdate"), "dd.MM.yyyy");
                            if (calendarView.getSelectedDate().getDate().equals(da)) {
                                shiftsForDay.put(shifts.getJSONObject(t));
                            }
                        }
                        adapter.setShifts(shiftsForDay);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                    }
                    }
                break;
                // Session ended: the stored session id and the ConnectionMode preference are
                // removed, and the last tab index is reset to 0; the OK button of the dialog logs
                // out and restarts through the main activity.
                case 600:
                    ThisApplication thisApplication = (ThisApplication) (getActivity().getApplication());
                    SharedPreferences prefs = getActivity().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    SessionUtils.clearSessionId(context);
                    editor.remove("ConnectionMode");
                    // commit writes the preference change synchronously, before the dialog is
                    // shown.
                    editor.commit();
                    SessionUtils.clearSessionId(context);
                    ThisApplication.sessionData.lastTabIndex = 0;
                    AppUtils.showConfirmDialog(getActivity(), resp.ErrorText, getString(R.string.erinnerungen), getString(R.string.ok), 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ThisApplication.sessionData.mainActivity.logoutAndRestart();
                            dialog.cancel();
                        }
                    });
                    break;
                case -1:

                    AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.erinnerungen), getString(R.string.ok), 0, true);
                    break;
                default:

                    AppUtils.showAlert(getActivity(), resp.ErrorText, getString(R.string.erinnerungen), getString(R.string.ok), 0, true);

                    break;
            }
    }

    /**
     * Loads the entries between rangeStart and rangeEnd; callers set the range first, as
     * onMonthChanged and onActivityCreated do.
     */
    public void loadAvailability() {
        // Only one request runs at a time; the flag is cleared in the request callback, and a
        // month change or refresh made meanwhile is loaded once the running request returns.
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        ThisApplication thisApplication = (ThisApplication) (getActivity().getApplication());
        // A load started by pull-to-refresh already shows the swipe indicator, so the blocking
        // dialog is only used otherwise.
        if (!refreshLayout.isRefreshing()) {
            // If a dialog is already showing, the method returns without sending a request.
            if (progressDialog==null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } else
                return;
        }
        // Both range ends become eight digits, year then month then day, in the request's von and
        // bis fields.
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);
        String sRangeStart = df.format(rangeStart);
        String sRangeEnd = df.format(rangeEnd);
        cGetPlandayVerfuegbarkeitsListeV3Request req = new cGetPlandayVerfuegbarkeitsListeV3Request(context);
        req.SessionID = ThisApplication.sessionData.getToken();
        req.von = sRangeStart;
        req.bis = sRangeEnd;
        // The request object, carrying the session token and the range, is turned into encrypted
        // form parameters before it is posted to the availability endpoint.
        String s = SessionUtils.buildEncryptedParams(context, req);
        SessionUtils.postForm(context,"/Api/WebClient/getVerfuegbarkeitsListeV3?", s, new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                // The flag is cleared first so that the reload below is not deferred again by its
                // own check.
                loading = false;
                // A pending reload makes this response out of date, so it is dropped; the dialog
                // is dismissed and nulled so that the new call builds a fresh one instead of
                // returning on the still-showing dialog.
                if (reloadPending && isAdded()) {
                    reloadPending = false;
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    loadAvailability();
                    return;
                }
                // An unreachable server is handled here with the response's own ErrorText, so
                // handleResponse is only called for the other codes.
                if (obj.Code==-1) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ex) {
                    }
                    refreshLayout.setRefreshing(false);
                    if (!isAdded())
                        return;
                    AppUtils.showAlert(context, obj.ErrorText, getString(R.string.erinnerungen), getString(R.string.ok), 0, true);
                } else
                    handleResponse(obj);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen with request code 900 and a result intent
        // counts.
        if (requestCode==900 && resultCode==Activity.RESULT_OK && data!=null) {
            if (data.hasExtra("date")) {
                Date date = AppUtils.parseDate(data.getStringExtra("date"),"dd.MM.yyyy");
                // The returned day is selected before the reload, and pendingDateSelect makes
                // handleResponse refill the list for it from the fresh data.
                calendarView.setSelectedDate(date);
                pendingDateSelect = true;
                loadAvailability();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (context == null)
            context = getActivity();

        ThisApplication thisApplication = (ThisApplication) (getActivity().getApplication());

        ((MainActivity) context).getTitleView().setText(context.getString(R.string.meine_verfuegbarkeit));
        MainActivity.currentTitle = context.getString(R.string.meine_verfuegbarkeit);
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.DarkGray));

        ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.Bluee));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);

        // While the menu is open, both the menu button and the touch area go home and rebind the
        // drawer toggle.
        if (ThisApplication.sessionData.menuOpen) {
            ((MainActivity)context).getMenuButton().setBackgroundResource(R.drawable.menuclosebutton);
            ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
            ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.menuoverviewbutton);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe layout is already refreshing here, so loadAvailability sends the request
        // without the blocking dialog.
        loadAvailability();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first successful response after creation selects today and lists its entries.
        selectToday = true;

        refreshLayout = getActivity().findViewById(R.id.swipeRL);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.Green, R.color.RefershBlue, R.color.RefershOrange);

        listView.setDivider(null);

        if (context == null)
            context = getActivity();

        Calendar lastYear = Calendar.getInstance(Locale.GERMAN);
        lastYear.add(Calendar.YEAR, 1);

        calendarView = (MaterialCalendarView) getActivity().findViewById(R.id.calendarView);
        // week starts on Monday
        calendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // Days of the neighboring months that are visible in the grid cannot be clicked.
        calendarView.setAllowClickDaysOutsideCurrentMonth(false);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                JSONArray shiftsForDay = new JSONArray();
                // Redraws the dots on each selection; the list stays unchanged while no response
                // has arrived yet.
                widget.invalidateDecorators();
                if (shifts == null)
                    return;
                try {
                    for (int t = 0; t < shifts.length(); t++) {
                        Date da = AppUtils.parseDate(shifts.getJSONObject(t).getString("targetdate"), "dd.MM.yyyy");
                        if (date.getDate().equals(da)) {
                            shiftsForDay.put(shifts.getJSONObject(t));
                        }
                    }
                    adapter.setShifts(shiftsForDay);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                }
            }

        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // The range becomes the month of the new page and is reloaded; if a request is
                // still running, the reload happens through reloadPending.
                rangeStart = AppUtils.getStartOfMonth(date.getDate());
                rangeEnd = AppUtils.getEndOfMonth(date.getDate());
                loadAvailability();
            }
        });

        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                Date date = day.getDate();
                // The title shows the full month name and the year in the app locale.
                return new SimpleDateFormat("MMMM yyyy", AppUtils.getLocale(context)).format(date);
            }
        });

        calendarView.setWeekDayFormatter(new WeekDayFormatter() {

            @Override
            public CharSequence format(int dayOfWeek) {
                Locale locale = AppUtils.getLocale(context);
                Calendar calendar = Calendar.getInstance(locale);
                // The library passes a Calendar day constant, and its short display name in the
                // app locale is returned, for example the short name for Monday when given
                // Calendar.MONDAY.
                calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
            }
        });

        // The adapter starts empty and is filled per day from shifts.
        adapter = new ShiftAdapter(context, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        // The static range is reset to the current month only when firstLoad is true; otherwise
        // the range from the previous instance is loaded again.
        if (firstLoad) {
            rangeStart = AppUtils.getStartOfMonth(cal.getTime());
            rangeEnd = AppUtils.getEndOfMonth(cal.getTime());
        }
        firstLoad = true;

        ThisApplication thisApplication = (ThisApplication) (getActivity().getApplication());
        loadAvailability();
    }

    /**
     * Marks the single date it was built with using a dot whose color is the hex farbcode of the
     * entry, given without a leading hash.
     */
    private class ColorDotDecorator implements DayViewDecorator {
        Context context;
        Date date;
        String color;

        ColorDotDecorator(Context context,Date date,String color) {
            this.context = context;
            this.date = date;
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day)
        {
            // Date.equals compares exact instants, so the day matches only when the entry's parsed
            // date is the same moment as the calendar's date for that day.
            return day.getDate().equals(date);
        }

        @Override
        public void decorate(DayViewFacade view)
        {
            // dot radius grows with screen density
            switch (AppUtils.getDensityBucket(context)) {
                // LDPI and MDPI get a radius of 3, HDPI gets 4, and XHDPI to XXXHDPI get 6; a
                // bucket not listed adds no span.
                case LDPI:
                    // The hash is prepended here, so a farbcode of FF0000 becomes #FF0000 before
                    // parsing.
                    view.addSpan(new CircleMarkerSpan(3f, AppUtils.parseColorSafe("#" + color)));
                    break;
                case MDPI:
                    view.addSpan(new CircleMarkerSpan(3f, AppUtils.parseColorSafe("#" + color)));
                    break;
                case HDPI:
                    view.addSpan(new CircleMarkerSpan(4f, AppUtils.parseColorSafe("#" + color)));
                    break;
                case XHDPI:
                    view.addSpan(new CircleMarkerSpan(6f, AppUtils.parseColorSafe("#" + color)));
                    break;
                case XXHDPI:
                    view.addSpan(new CircleMarkerSpan(6f, AppUtils.parseColorSafe("#" + color)));
                    break;
                case XXXHDPI:
                    view.addSpan(new CircleMarkerSpan(6f, AppUtils.parseColorSafe("#" + color)));
                    break;
            }
        }
    }
}
