/*
 * Shows an assignment's booked work and break times for a week range on a calendar, as a list with
 * work and break totals. loadTimesheet posts an encrypted request for the static rangeStart to
 * rangeEnd window, and its callback hands the response to onResponseReceived. That method stores
 * weekData and assignmentConfig, writes the totals, marks days on the calendar and rebuilds
 * dayData for the first selected date. Calendar selections and list clicks keep selectedDates and
 * dayData in step, then call applyViewMode, which switches the list between a week adapter and a
 * day adapter and recomputes the totals. Creating or editing a booking opens BuchungDialogFragment
 * with this fragment as its target, and its onDismissed callback reloads the range.
 */
package dortavel.randstad.com.dortavel;

import app.adapters2.BookingListAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters2.WorkTimeAdapter;
import app.callbacks.ItemClickListener;
import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.ZeituebersichtListRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.highlight.CircleMarkerSpan;

/**
 * Implements the swipe-to-refresh listener (onRefresh), card clicks from the day adapter
 * (onItemClick2), the booking dialog's close callback (onDismissed) and the day adapter's validity
 * report (onValidityChanged).
 */
public class TimesheetOverviewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, BuchungDialogFragment.BuchungDialogCallback, WorkTimeAdapter.ValidityCallback {

    /**
     * Week window sent to the server as "von" and "bis". onCreateView sets it to the current week
     * when firstLoad is true, and the month listener moves it. Being static, the window is shared
     * by all instances and outlives one fragment's view.
     */
    public static Date rangeStart;
    public static Date rangeEnd;
    /**
     * Read in onCreateView: while true, the range is reset to the start of the current week plus
     * six days.
     */
    public static Boolean firstLoad = true;

    public Context context;
    /**
     * Day last picked from the weekly list; parsed from that row's "targetdate".
     */
    public Date selectedDate;

    /**
     * Dates currently chosen on the calendar, as Date objects. The date listener adds a date only
     * if it is not already present. Element 0 is the day used for new bookings, card edits and
     * rebuilding dayData, so code that reads it needs at least one selection.
     */
    private ArrayList selectedDates = new ArrayList();
    /**
     * When set as a successful response arrives, this date becomes the only selection, its day is
     * shown in daily mode, and the field is cleared so this happens once.
     */
    public Date pendingDate = null;

    /**
     * Server "List" array, one object per day with "targetdate" as dd.MM.yyyy, "aaz" and "apause"
     * as HH:mm, and a nested "List" of bookings. When the server sends no days, it holds one
     * placeholder with Typ -2 and a message in "aStatusColor".
     */
    private JSONArray weekData;
    /**
     * Either empty or holding one element: the nested booking "List" of the selected day.
     * applyViewMode reads it through getJSONArray(0).
     */
    private JSONArray dayData;
    /**
     * Rows the week adapter currently shows, either all of weekData or the filtered subset, so a
     * list position indexes the right day.
     */
    private JSONArray weekListData;
    /**
     * Server "ListAssignmentCfg" entries, each with a "targetdate" and a "canEdit" flag;
     * findAssignmentCfg searches them before any new booking is opened.
     */
    private JSONArray assignmentConfig = null;
    MaterialCalendarView calendarView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ProgressDialog progressDialog = null;
    private BookingListAdapter weekAdapter;
    private WorkTimeAdapter dayAdapter;
    private TextView titleView;
    private TextView workTotalView;
    private TextView pauseTotalView;
    private LinearLayout colorBar;
    private ImageView colorView1;
    private ImageView colorView2;
    private ImageView colorView3;
    /**
     * Set to true when a response has "KundeHatGestochenePausen" equal to "1". It decides whether
     * the main FAB opens the two-row menu or a booking dialog directly, and it is passed to the
     * dialog when a card is edited.
     */
    private Boolean customerHasStampedBreaks = false;


    /**
     * Tracks whether the two FAB rows are slid out; the main FAB's click handler toggles on it,
     * and updateFabVisibility uses it for the label visibility.
     */
    private Boolean fabMenuOpen = false;
    private LinearLayout fabRowFirst;
    private LinearLayout fabRowSecond;
    private TextView fabLabel1;
    private TextView fabLabel2;

    FloatingActionButton menuFab;
    FloatingActionButton bookingFab;
    FloatingActionButton pauseFab;

    /**
     * WEEKLY lists one row per day through BookingListAdapter; DAILY lists one day's bookings
     * through WorkTimeAdapter, and only DAILY shows the FABs.
     */
    private enum ViewMode { WEEKLY, DAILY }
    private ViewMode viewMode;




    /*
        Opens the FAB menu when the customer has stamped breaks, otherwise opens a new booking directly.
     */

    private void expandFabMenu() {
        // In the menu branch, nothing opens yet: the rows slide up, the labels fade in over 400 ms
        // and the main FAB turns by -45 degrees.
        if(this.customerHasStampedBreaks) {
            Animation fabLabelFadeIn = new AlphaAnimation(0.0F, 1.0F);
            fabLabelFadeIn.setDuration(400);
            fabLabelFadeIn.setRepeatCount(0);
            fabLabelFadeIn.setRepeatMode(Animation.REVERSE);

            fabMenuOpen = true;
            // A negative translationY moves a row up. Each row has its own dimension, so the
            // second row ends above the first instead of on top of it.
            fabRowFirst.animate().translationY(-getResources().getDimension(R.dimen.fab_item1_translate));
            fabRowSecond.animate().translationY(-getResources().getDimension(R.dimen.fab_item2_translate));
            fabLabel1.startAnimation(fabLabelFadeIn);
            fabLabel1.setVisibility(View.VISIBLE);
            fabLabel2.startAnimation(fabLabelFadeIn);
            fabLabel2.setVisibility(View.VISIBLE);
            menuFab.animate().rotation(-45);
        } else {
            // bookings are only possible when online and when the assignment config of the selected day allows editing.

            ThisApplication app = (ThisApplication) getActivity().getApplication();
            // A connectionMode of 1 is treated as offline, and no dialog is opened.
            if(ThisApplication.sessionData.connectionMode == 1) {
                AppUtils.showAlert( getActivity(), context.getString(R.string.offline_generic_header), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
                return;
            }

            // Formatted as dd.MM.yyyy so the string can be compared with the "targetdate" values
            // in assignmentConfig.
            String selectionDate = AppUtils.formatDate((Date) selectedDates.get(0), "dd.MM.yyyy");
            JSONObject aConfigDate = this.findAssignmentCfg(selectionDate);
            // A day with no config entry may still be booked. Only an entry whose "canEdit" is 0,
            // or whose "canEdit" key is missing (optInt falls back to 0), blocks the booking.
            if(aConfigDate != null && AppUtils.optInt(aConfigDate, "canEdit", 0) == 0) {
                AppUtils.showAlert( getActivity(), context.getString(R.string.booking_forbidden), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
                return;
            }


            // New-booking arguments: an empty booking id, not a break, and false for the customer
            // flag, which equals customerHasStampedBreaks in this branch.
            BuchungDialogFragment newFragment = new BuchungDialogFragment();
            final Bundle args = new Bundle();
            args.putBoolean("bistNeueBuchung", true);
            args.putString("BuchungsID", "");
            args.putBoolean("bIsGestochenePause", false);
            args.putBoolean("bKundeHatGestochenePausen", false);
            args.putString("sInitDate", selectionDate);
            newFragment.setArguments(args);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullHeightDialog);
            newFragment.setCancelable(false);
            // The target fragment is how the dialog reaches onDismissed, which reloads the data
            // after a save.
            newFragment.setTargetFragment(this, 0);
            newFragment.show(getFragmentManager(), "");
        }
    }

    /**
     * Undoes expandFabMenu: both rows return to zero translation, the labels fade out over 250 ms,
     * the main FAB turns back to 0 and fabMenuOpen becomes false.
     */
    private void collapseFabMenu() {
        Animation fabLabelFadeOut = new AlphaAnimation(1.0F, 0.0F);
        fabLabelFadeOut.setDuration(250);
        fabLabelFadeOut.setRepeatCount(0);
        fabLabelFadeOut.setRepeatMode(Animation.REVERSE);
        fabMenuOpen = false;
        fabRowFirst.animate().translationY(0);
        fabRowSecond.animate().translationY(0);
        fabLabel1.startAnimation(fabLabelFadeOut);
        fabLabel1.setVisibility(View.INVISIBLE);
        fabLabel2.startAnimation(fabLabelFadeOut);
        fabLabel2.setVisibility(View.INVISIBLE);
        menuFab.animate().rotation(0);
    }

    /**
     * Linear scan for the first config entry whose "targetdate" string equals checkDate exactly.
     * Entries that are not objects or lack "targetdate" are skipped. Returns null when the config
     * is null or nothing matches. For example, with entries for "03.06.x" and "04.06.x", asking
     * for "04.06.x" returns the second one.
     */
    private JSONObject findAssignmentCfg(String checkDate) {
        JSONObject aConfigDate = null;

        try {
            if (this.assignmentConfig != null) {
                for (int i=0; i < this.assignmentConfig.length(); i++) {
                    try {
                        String date = this.assignmentConfig.getJSONObject( i ).getString("targetdate");
                        if ( date.equals(checkDate) ) {
                            aConfigDate = this.assignmentConfig.getJSONObject(i);
                            break;
                        }
                    }
                    catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        catch( Exception e) {

        }

        return aConfigDate;
    }


    /**
     * Called by onValidityChanged(false); hides all three FABs and both labels whatever the view
     * mode.
     */
    private void hideFabs() {
        menuFab.hide();
        bookingFab.hide();
        pauseFab.hide();
        fabLabel1.setVisibility(View.INVISIBLE);
        fabLabel2.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by onValidityChanged(true). Unlike updateFabVisibility, it makes both labels visible
     * even when the menu is collapsed.
     */
    private void showFabs() {
        menuFab.show();
        bookingFab.show();
        pauseFab.show();
        fabLabel1.setVisibility(View.VISIBLE);
        fabLabel2.setVisibility(View.VISIBLE);
    }

    /**
     * FABs appear only in DAILY mode, and the labels follow fabMenuOpen. In WEEKLY mode everything
     * is hidden, since a booking needs one chosen day.
     */
    private void updateFabVisibility() {
        if (viewMode == ViewMode.DAILY) {
            menuFab.show();
            bookingFab.show();
            pauseFab.show();
            if ( fabMenuOpen ) {
                fabLabel1.setVisibility(View.VISIBLE);
                fabLabel2.setVisibility(View.VISIBLE);
            } else {
                fabLabel1.setVisibility(View.INVISIBLE);
                fabLabel2.setVisibility(View.INVISIBLE);
            }
        } else {
            menuFab.hide();
            bookingFab.hide();
            pauseFab.hide();
            fabLabel1.setVisibility(View.INVISIBLE);
            fabLabel2.setVisibility(View.INVISIBLE);
        }
    }


    /*
        called by the WorkTimeAdapter when one of the entries (cards) is touched.
    */
    @Override
    public void onItemClick2(JSONObject selectedObject, int selectedPosition, View selectedView) {
        // A card without "id" gives an empty id, the same value a new booking uses.
        String bookingId = AppUtils.optString(selectedObject, "id", "");

        // Type 0 opens the card as an ordinary booking; any other value, for example 1, opens it
        // as a stamped break.
        int bookingType = AppUtils.optInt(selectedObject, "typ", 0);

        BuchungDialogFragment frag = new BuchungDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("bistNeueBuchung", false);
        args.putString("BuchungsID", bookingId);

        if(bookingType == 0) {
            args.putBoolean("bIsGestochenePause", false);
        } else {
            args.putBoolean("bIsGestochenePause", true);
        }

        args.putBoolean("bKundeHatGestochenePausen",this.customerHasStampedBreaks);
        // The dialog starts on the first selected date, not on a date read from the card.
        args.putString("sInitDate", AppUtils.formatDate((Date) selectedDates.get(0), "dd.MM.yyyy"));
        frag.setArguments(args);
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullHeightDialog);
        frag.setCancelable(false);

        frag.setTargetFragment(TimesheetOverviewFragment.this, 0);
        frag.show(getFragmentManager(), "");
    }

    /**
     * Rebuilds the list and the totals for the mode given. DAILY sums the minute strings "azmin"
     * and "pausemin" over dayData[0]. WEEKLY sums the HH:mm strings "aaz" and "apause", over all
     * of weekData when at most one date is selected, otherwise only over the selected days. A
     * JSONException stops the rebuild early, but updateFabVisibility still runs afterwards.
     */
    public void applyViewMode(ViewMode newMode) {
        JSONArray tmpdata;

        try {
            if (newMode == ViewMode.DAILY) {
                int minutes_az = 0;
                int minutes_pause = 0;
                viewMode = ViewMode.DAILY;

                boolean bHasTimes = false;
                // With no day data, an inner array is added holding one typ -2 row that carries
                // the "not available" message. JSONArray.put returns the same array, so dayArr is
                // dayData itself, and getJSONArray(0) below always finds an element.
                if (this.dayData.length() == 0) {
                    JSONArray emptyData = new JSONArray();
                    JSONArray dayArr = this.dayData.put(emptyData);
                    JSONArray arr = dayArr.getJSONArray(0);
                    arr.put(new JSONObject().put("typ", -2).put("aStatusColor", getString(R.string.errormsg_datanotavailable)));
                } else {
                    bHasTimes = true;
                }

                JSONArray dayArray = dayData.getJSONArray(0);
                // The colour bar takes "aFarbe1" to "aFarbe3" from the first booking. These are
                // hex values without '#', so "FF8800" becomes "#FF8800" for parseColor. The
                // placeholder path skips this because bHasTimes stays false.
                if (bHasTimes && dayArray.length() > 0) {
                    colorBar.setVisibility(View.VISIBLE);

                    JSONObject firstBooking = dayArray.getJSONObject(0);
                    String Farbe1 = firstBooking.getString("aFarbe1");
                    String Farbe2 = firstBooking.getString("aFarbe2");
                    String Farbe3 = firstBooking.getString("aFarbe3");
                    colorView1.setBackgroundColor(Color.parseColor("#" + Farbe1));
                    colorView2.setBackgroundColor(Color.parseColor("#" + Farbe2));
                    colorView3.setBackgroundColor(Color.parseColor("#" + Farbe3));
                }

                // An empty string counts as "0". For example, bookings with azmin "240" and "225"
                // give 465 minutes, which formatMinutes renders for the work total. The
                // placeholder row has neither key and adds 0.
                for (int i = 0; i < dayArray.length(); i++) {
                    JSONObject dayItem = dayArray.getJSONObject(i);
                    String sdate_az = AppUtils.optString(dayItem, "azmin", "0");
                    String sdate_pause = AppUtils.optString(dayItem, "pausemin", "0");
                    if (sdate_az.length() == 0) {
                        sdate_az = "0";
                    }
                    if (sdate_pause.length() == 0) {
                        sdate_pause = "0";
                    }
                    minutes_az += Integer.valueOf(sdate_az);
                    minutes_pause += Integer.valueOf(sdate_pause);
                }

                workTotalView.setText(AppUtils.formatMinutes(minutes_az));
                pauseTotalView.setText(AppUtils.formatMinutes(minutes_pause));
                // The day adapter gets the rows before it is attached, so its first draw already
                // shows the chosen day.
                dayAdapter.setRows(dayData);
                listView.setAdapter(dayAdapter);
                dayAdapter.setAssignments(assignmentConfig);
                dayAdapter.setDates(selectedDates);
                dayAdapter.notifyDataSetChanged();
                weekAdapter.notifyDataSetChanged();
            }

            if (newMode == ViewMode.WEEKLY) {
                colorBar.setVisibility(View.INVISIBLE);
                // With zero or one date selected, the weekly view covers the whole range. Zero
                // happens after a deselection or a month change.
                if (selectedDates.size() <= 1) {

                    int minutes_az = 0;
                    int minutes_pause = 0;
                    if (weekData != null) {
                        for (int i = 0; i < weekData.length(); i++) {
                            JSONObject dayItem = weekData.getJSONObject(i);

                            String sdate_az = AppUtils.optString(dayItem, "aaz", "00:00");
                            String sdate_pause = AppUtils.optString(dayItem, "apause", "00:00");
                            if (sdate_az.length() == 0) {
                                sdate_az = "00:00";
                            }

                            if (sdate_pause.length() == 0) {
                                sdate_pause = "00:00";
                            }

                            // Hours come from characters 0 to 1 and minutes from characters 3 to
                            // 4, so "07:45" counts as 7*60+45 = 465 minutes. The format therefore
                            // has to be zero-padded HH:mm.
                            minutes_az += Integer.valueOf(sdate_az.substring(0, 2)) * 60;
                            minutes_az += Integer.valueOf(sdate_az.substring(3, 5));
                            minutes_pause += Integer.valueOf(sdate_pause.substring(0, 2)) * 60;
                            minutes_pause += Integer.valueOf(sdate_pause.substring(3, 5));
                        }
                    }


                    workTotalView.setText(AppUtils.formatMinutes(minutes_az));
                    pauseTotalView.setText(AppUtils.formatMinutes(minutes_pause));
                    weekAdapter.setData(weekData);
                    weekListData = weekData;
                } else {
                    // With several dates selected, only the days whose parsed "targetdate" equals
                    // one of them are kept. Date.equals compares exact instants, so the parsed
                    // dates and the calendar's dates must both fall at the same time of day.
                    tmpdata = new JSONArray();

                    for (int i = 0; weekData != null && i < weekData.length(); i++) {
                        boolean bAddItem = false;
                        JSONObject dayItem = weekData.getJSONObject(i);
                        Date dItem = null;

                        try {
                            String sItem = dayItem.getString("targetdate");
                            dItem = AppUtils.parseDate(sItem, "dd.MM.yyyy");
                        } catch (Exception ex) {
                        }

                        if (dItem != null) {
                            for (int selIndex = 0; selIndex < selectedDates.size(); selIndex++) {
                                if (dItem.equals(selectedDates.get(selIndex))) {
                                    bAddItem = true;
                                }
                            }

                            if (bAddItem) {
                                tmpdata.put(dayItem);
                            }
                        }
                    }

                    // When no selected day has data, a single Typ -2 message row is shown and both
                    // totals come out as 00:00.
                    if (tmpdata.length() == 0) {
                        tmpdata.put(new JSONObject().put("Typ", -2).put("aStatusColor", getString(R.string.errormsg_datanotavailable)));
                    }

                    int minutes_az = 0;
                    int minutes_pause = 0;
                    for (int i = 0; i < tmpdata.length(); i++) {
                        JSONObject dayItem = tmpdata.getJSONObject(i);

                        String sdate_az = AppUtils.optString(dayItem, "aaz", "00:00");
                        String sdate_pause = AppUtils.optString(dayItem, "apause", "00:00");
                        if (sdate_az.length() == 0) {
                            sdate_az = "00:00";
                        }

                        if (sdate_pause.length() == 0) {
                            sdate_pause = "00:00";
                        }

                        minutes_az += Integer.valueOf(sdate_az.substring(0, 2)) * 60;
                        minutes_az += Integer.valueOf(sdate_az.substring(3, 5));
                        minutes_pause += Integer.valueOf(sdate_pause.substring(0, 2)) * 60;
                        minutes_pause += Integer.valueOf(sdate_pause.substring(3, 5));
                    }

                    workTotalView.setText(AppUtils.formatMinutes(minutes_az));
                    pauseTotalView.setText(AppUtils.formatMinutes(minutes_pause));
                    weekAdapter.setData(tmpdata);
                    // Keeps the click listener's index source in step with the filtered rows.
                    weekListData = tmpdata;
                }

                // The day adapter still gets the current config and dates, so it is up to date
                // when the daily mode comes back.
                viewMode = ViewMode.WEEKLY;
                listView.setAdapter(weekAdapter);
                dayAdapter.setAssignments(assignmentConfig);
                dayAdapter.setDates(selectedDates);
                dayAdapter.notifyDataSetChanged();
                weekAdapter.notifyDataSetChanged();

            }
        } catch (JSONException ex) {
        }

        // Runs after the try, so the FAB state matches viewMode even when the JSON rebuild stopped
        // part-way.
        updateFabVisibility();
    }


    @Override
    public void onValidityChanged(boolean isValid) {
        // Called by WorkTimeAdapter. The effect lasts until the next updateFabVisibility, which
        // applies the mode rule again.
        if (isValid) {
            showFabs();
        } else {
            hideFabs();
        }
    }

    /**
     * The clicked position is used directly as an index into the rows the weekly list shows. A day is then selected on
     * its own and its "List" array is shown in daily mode.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            try {
                // Indexes weekListData, because the list may show a filtered subset of the week. A
                // placeholder row has no "targetdate", so its click throws, is caught, and changes
                // nothing.
                JSONObject clickedItem = weekListData.getJSONObject(i);
                String tmpDate = clickedItem.getString("targetdate");

                selectedDate = AppUtils.parseDate(tmpDate, "dd.MM.yyyy");
                if (selectedDate != null) {
                    // The calendar is reduced to this one day so that its selection and
                    // selectedDates agree before the day view opens.
                    calendarView.clearSelection();
                    selectedDates = new ArrayList();
                    selectedDates.add(selectedDate);
                    calendarView.setDateSelected(selectedDate, true);
                }

                // The day's bookings are looked up in the full weekData, not in the filtered list,
                // so the day is found whatever the current filter is.
                dayData = new JSONArray();

                for (int j = 0; j < weekData.length(); j++) {
                    JSONObject dayItem = new JSONObject();
                    Date dItem = new Date();

                    try {
                        dayItem = weekData.getJSONObject(j);
                        String sItem = dayItem.getString("targetdate");
                        dItem = AppUtils.parseDate(sItem, "dd.MM.yyyy");
                    } catch (JSONException ex) {
                    }

                    if (selectedDate.equals(dItem)) {
                        try {
                            dayData.put(dayItem.getJSONArray("List"));
                        } catch (JSONException e) {
                        }
                    }
                }

                applyViewMode(ViewMode.DAILY);
            } catch (JSONException e) {
            }
        }
    };



    /**
     * Swipe-to-refresh reloads the same range. Because the layout is refreshing, loadTimesheet
     * shows no progress dialog.
     */
    @Override
    public void onRefresh() {
        loadTimesheet();
    }


    /**
     * Puts a small circle (size 6, colour calendarDot) under each calendar day that has an entry
     * in weekData. shouldDecorate scans the whole current weekData on every call, so invalidating
     * the decorators picks up new data without building a new decorator.
     */
    DayViewDecorator highlightDecorator = new DayViewDecorator() {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            boolean isMatched = false;

            if (weekData != null) {
                for (int i = 0; i < weekData.length(); i++) {
                    try {
                        JSONObject dayItem = weekData.getJSONObject(i);
                        String sDate = dayItem.getString("targetdate");
                        Date tmpDate = AppUtils.parseDate(sDate, "dd.MM.yyyy");

                        if (day.getDate().equals(tmpDate)) {
                            isMatched = true;
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            return isMatched;
        }

        @Override
        public void decorate(DayViewFacade facade) {
            facade.addSpan((new CircleMarkerSpan(6, ContextCompat.getColor(context, R.color.calendarDot))));
        }
    };

    /**
     * Applies a server response; it returns at once when the fragment is no longer attached, since
     * the views and getString need an attached fragment.
     */
    public void onResponseReceived(final DefaultResponseObj response) {
        if (!isAdded()) return;

        // Read before the code is checked, so an error response can also set the flag.
        String kundeHatGestochenePausen = AppUtils.optString(response.Obj, "KundeHatGestochenePausen", "0");
        if ( kundeHatGestochenePausen.equalsIgnoreCase("1")) {
            this.customerHasStampedBreaks = true;
        }

        // Code 0 is success, 600 is handled as an expired session, and any other code shows the
        // server's ErrorText. The callback in loadTimesheet shows its own alert for -1 and passes
        // it here only once the fragment has left, to be dropped above.
        switch (response.Code) {
            case 0:
                // Success turns multiple selection and paging back on after an error response had
                // turned them off.
                calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
                calendarView.setPagingEnabled(true);
                JSONObject dataObj = response.Obj;
                try {
                    // weekData is replaced before the config is read. A missing
                    // "ListAssignmentCfg" therefore keeps the new week but skips the totals, the
                    // adapter update and the decorator below.
                    weekData = dataObj.getJSONArray("List");
                    assignmentConfig = dataObj.getJSONArray("ListAssignmentCfg");

                    int minutes_az = 0;
                    int minutes_pause = 0;
                    for (int i = 0; i < weekData.length(); i++) {
                        JSONObject data = weekData.getJSONObject(i);
                        String sdate_az = AppUtils.optString(data, "aaz", "00:00");
                        String sdate_pause = AppUtils.optString(data, "apause", "00:00");
                        if (sdate_az.length() == 0) {
                            sdate_az = "00:00";
                        }

                        if (sdate_pause.length() == 0) {
                            sdate_pause = "00:00";
                        }

                        minutes_az += Integer.valueOf(sdate_az.substring(0, 2)) * 60;
                        minutes_az += Integer.valueOf(sdate_az.substring(3, 5));
                        minutes_pause += Integer.valueOf(sdate_pause.substring(0, 2)) * 60;
                        minutes_pause += Integer.valueOf(sdate_pause.substring(3, 5));
                    }

                    // The placeholder is added after the totals, so it adds nothing to them; it
                    // carries the "no data this week" message for the list.
                    if (weekData.length() == 0) {
                        weekData.put(new JSONObject().put("Typ", -2).put("aStatusColor", context.getString(R.string.errormsg_currentwecknodata)));
                    }

                    workTotalView.setText(AppUtils.formatMinutes(minutes_az));
                    pauseTotalView.setText(AppUtils.formatMinutes(minutes_pause));
                    weekAdapter.setData(weekData);
                    weekListData = weekData;
                    weekAdapter.notifyDataSetChanged();

                    // Old decorators are dropped and the live highlight decorator is added again,
                    // so the dots match the new weekData.
                    this.calendarView.removeDecorators();
                    if (weekData != null) {
                        calendarView.addDecorator(highlightDecorator);
                    }

                } catch (JSONException e) {
                }

                // Rebuilt on every success, so the day adapter never keeps bookings from an
                // earlier response.
                this.dayData = new JSONArray();
                for (int i = 0; weekData != null && i < weekData.length(); i++) {
                    JSONObject dayItem = new JSONObject();
                    String sDate = "";

                    try {
                        dayItem = weekData.getJSONObject(i);
                        sDate = dayItem.getString("targetdate");
                    } catch (JSONException ex) {
                    }

                    // The day data is rebuilt for the first selected date; with no day selected it
                    // stays empty.
                    if (!this.selectedDates.isEmpty() && sDate.equals(AppUtils.formatDate((Date) this.selectedDates.get(0), "dd.MM.yyyy"))) {
                        try {
                            this.dayData.put(dayItem.getJSONArray("List"));
                        } catch (JSONException e) {
                        }
                    }
                }

                dayAdapter.setRows(this.dayData);
                dayAdapter.setAssignments(this.assignmentConfig);
                dayAdapter.setDates(this.selectedDates);
                dayAdapter.notifyDataSetChanged();
                weekAdapter.notifyDataSetChanged();
                // The day view stays on its day: its totals, written above for the week, are the day's again.
                if (viewMode == ViewMode.DAILY) applyViewMode(ViewMode.DAILY);

                // The pending date is reduced to the start of its day so that it formats and
                // compares like the calendar's dates and the parsed "targetdate" values.
                if (this.pendingDate != null) {
                    calendarView.clearSelection();
                    selectedDates = new ArrayList();
                    this.pendingDate = AppUtils.getStartOfDay(this.pendingDate);
                    selectedDates.add(this.pendingDate);
                    calendarView.setDateSelected(this.pendingDate, true);

                    this.dayData = new JSONArray();
                    // weekData can still be null here only when the response had no "List". A
                    // placeholder then gives the loop below something to scan.
                    if (this.weekData == null) {
                        this.weekData = new JSONArray();
                        try {
                            this.weekData.put(new JSONObject().put("Typ", -2).put("aStatusColor", context.getString(R.string.errormsg_currentwecknodata)));
                        } catch (JSONException e) {
                        }
                    }

                    for (int i = 0; i < this.weekData.length(); i++) {
                        JSONObject dayItem = new JSONObject();
                        String sDate = "";

                        try {
                            dayItem = this.weekData.getJSONObject(i);
                            sDate = dayItem.getString("targetdate");
                        } catch (JSONException ex) {
                        }

                        String selDate = AppUtils.formatDate((Date) this.selectedDates.get(0), "dd.MM.yyyy");
                        if (sDate.equals(selDate)) {
                            try {
                                this.dayData.put(dayItem.getJSONArray("List"));
                            } catch (JSONException e) {
                            }
                        }
                    }

                    dayAdapter.setRows(this.dayData);
                    // Shows the pending day in daily mode regardless of the mode that was active
                    // before.
                    applyViewMode(ViewMode.DAILY);
                    this.pendingDate = null;
                }

                break;
            case -1:
                AppUtils.showAlert(getActivity(), "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", getString(R.string.error_dialog_title), getString(R.string.button_okay), 0, true);
                // After a -1 response, the calendar is frozen (no selection, no paging) until a
                // later success enables it again.
                calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
                calendarView.setPagingEnabled(false);
                break;
            case 600:
                // An expired session drops the stored ConnectionMode, resets the session and marks
                // the user as logged out. Only then is the dialog shown, and its button hands over
                // to mainActivity.
                ThisApplication application = (ThisApplication) ((Activity) this.context).getApplication();
                // Uses the "randstad.dortavel" private preferences. commit writes synchronously,
                // so the removal is stored before the dialog appears.
                SharedPreferences sharedPref = ((Activity) this.context).getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                SessionUtils.resetSession(this.context);
                editor.remove("ConnectionMode");
                editor.commit();
                SessionUtils.resetSession(this.context);
                // Makes the app open on its first tab after the restart.
                ThisApplication.sessionData.lastTabIndex = 0;

                AppUtils.showConfirmDialog(getActivity(), response.ErrorText, getString(R.string.error_dialog_title), getString(R.string.button_okay), 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int id){
                            ThisApplication.sessionData.mainActivity.logoutAndRestart();
                            dialog.cancel();
                        }
                    });

                break;
            default:
                // Any other code shows the server's ErrorText and freezes the calendar, as for -1.
                AppUtils.showAlert(getActivity(), response.ErrorText, getString(R.string.error_dialog_title), getString(R.string.button_okay), 0, true);
                calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
                calendarView.setPagingEnabled(false);
                break;
        }
    }

    /**
     * Requests the current range for the session's assignment. The spinner appears only when no
     * swipe refresh is running, and the reply reaches onResponseReceived on the callback. Calls
     * made while the spinner is up return without sending, so only one request of that kind is in
     * flight.
     */
    public void loadTimesheet() {
        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();
        // Without an assignment id there is nothing to request; the alert is shown instead.
        if (ThisApplication.sessionData.einsatzId.equalsIgnoreCase("")) {
            AppUtils.showAlert( getActivity(), context.getString(R.string.status_noassignment), getString(R.string.error_dialog_title), getString(R.string.button_okay), 0, true);
            return;
        }

        // A showing progress dialog means a load is already running, so a second call returns here
        // without a duplicate request.
        if (!refreshLayout.isRefreshing()) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    return;
                }
            }
            progressDialog = new ProgressDialog(this.getActivity(), R.style.Spinner);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        // von and bis are sent as eight digits, year, month and day, such as a week's first and
        // seventh day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);
        String von = format.format(rangeStart);
        String bis = format.format(rangeEnd);

        ZeituebersichtListRequest listreq = new ZeituebersichtListRequest(this.context);
        listreq.SessionID = ThisApplication.sessionData.getToken();
        listreq.EinsatzID = ThisApplication.sessionData.einsatzId;
        listreq.von = von;
        listreq.bis = bis;

        // The request object goes out encrypted together with the session token and the assignment
        // id.
        String reqData = SessionUtils.buildEncryptedParams(this.context, listreq);

        ReadyCallback callback = new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj result) {
                // Both the spinner and the swipe indicator are cleared before the result is
                // handled, whatever the result is.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                    }
                }

                refreshLayout.setRefreshing(false);
                // For -1 only the alert is shown. onResponseReceived is not called, so the
                // calendar keeps its current selection mode; once the fragment has left, -1 goes
                // there and is dropped.
                if (result.Code == -1 && isAdded()) {
                    // Uses the server's ErrorText, unlike the fixed text that onResponseReceived
                    // shows for -1.
                    AppUtils.showAlert(context, result.ErrorText, getString(R.string.error_dialog_title), getString(R.string.button_okay), 0, true);
                } else {
                    onResponseReceived(result);
                }
            }
        };

        // Posts the form to the timesheet list endpoint; the callback above receives the
        // DefaultResponseObj.
        SessionUtils.postForm(context, "/Api/WebClient/getZeituebersichtListV4?", reqData, callback);
    }

    /**
     * Request code 1 reloads unless the result says "changed" is false. Code 2, the assignment
     * picker, also refreshes the title and enables selection. Code 3 reloads whatever the result
     * code is. A missing "changed" extra defaults to true, so it still reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String sCurrentRangeStart = data.getStringExtra("von");
                    String sCurrentRangeEnd = data.getStringExtra("bis");
                    boolean bChanged = data.getBooleanExtra("changed", true);

                    if (!bChanged) break;
                    loadTimesheet();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    boolean bChanged = data.getBooleanExtra("changed", true);
                    if (!bChanged) break;

                    ThisApplication application = (ThisApplication) ((Activity) this.context).getApplication();
                    // The title takes the assignment name that the picker left in the session
                    // data.
                    titleView.setText(ThisApplication.sessionData.einsatzName);
                    if (!ThisApplication.sessionData.einsatzId.equals("")) {
                        // Re-enables date selection, which onCreateView turned off when there was
                        // no assignment yet.
                        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
                    }

                    loadTimesheet();
                }
                break;

            case 3:
                loadTimesheet();
                break;
        }
    }

    /**
     * Tapping the title opens the assignment picker with request code 2, whose result
     * onActivityResult handles.
     */
    View.OnClickListener assignmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent selAssignmentActivityIntent = new Intent(getActivity(), EinsatzauswahlActivity.class);
            startActivityForResult(selAssignmentActivityIntent, 2);
        }
    };

    /**
     * Booking FAB: it runs the same offline and canEdit checks as expandFabMenu, then opens a new
     * ordinary booking for the first selected date.
     */
    View.OnClickListener addBookingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ThisApplication app = (ThisApplication) getActivity().getApplication();
            if( ThisApplication.sessionData.connectionMode == 1) {
                AppUtils.showAlert( getActivity(), context.getString(R.string.offline_generic_header), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
                return;
            }


            String selectionDate = AppUtils.formatDate((Date) selectedDates.get(0), "dd.MM.yyyy");
            JSONObject aConfigDate = findAssignmentCfg(selectionDate);
            if (aConfigDate != null && AppUtils.optInt(aConfigDate, "canEdit", 0) == 0) {
                AppUtils.showAlert( getActivity(), context.getString(R.string.booking_forbidden), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
                return;
            }

            BuchungDialogFragment frag = new BuchungDialogFragment();
            final Bundle args = new Bundle();
            args.putBoolean("bistNeueBuchung", true);
            args.putString("BuchungsID", "");
            args.putBoolean("bIsGestochenePause", false);
            // Always passes true for the customer flag, while onItemClick2 and the options menu
            // pass customerHasStampedBreaks.
            args.putBoolean("bKundeHatGestochenePausen",true);
            args.putString("sInitDate", selectionDate);
            frag.setArguments(args);
            frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullHeightDialog);
            frag.setCancelable(false);

            frag.setTargetFragment(TimesheetOverviewFragment.this, 0);
            frag.show(getFragmentManager(), "");
        }
    };

    /**
     * Break FAB: same checks as the booking FAB, but the new entry opens as a stamped break
     * ("bIsGestochenePause" true).
     */
    View.OnClickListener addPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ThisApplication app = (ThisApplication) getActivity().getApplication();
            if( ThisApplication.sessionData.connectionMode == 1) {
                AppUtils.showAlert( getActivity(), context.getString(R.string.offline_generic_header), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
                return;
            }
            String selectionDate = AppUtils.formatDate((Date) selectedDates.get(0), "dd.MM.yyyy");
            JSONObject aConfigDate = findAssignmentCfg(selectionDate);
            if (aConfigDate != null && AppUtils.optInt(aConfigDate, "canEdit", 0) == 0) {
                AppUtils.showAlert( getActivity(), context.getString(R.string.booking_forbidden), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
                return;
            }

            BuchungDialogFragment frag = new BuchungDialogFragment();
            final Bundle args = new Bundle();
            args.putBoolean("bistNeueBuchung", true);
            args.putString("BuchungsID", "");
            args.putBoolean("bIsGestochenePause", true);
            args.putBoolean("bKundeHatGestochenePausen",true);
            args.putString("sInitDate", selectionDate);
            frag.setArguments(args);
            frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullHeightDialog);
            frag.setCancelable(false);

            frag.setTargetFragment(TimesheetOverviewFragment.this, 0);
            frag.show(getFragmentManager(), "");
        }
    };


    /**
     * Keeps the host as context; later code casts it to Activity and, in onResume, to
     * MainActivity, so the host has to be MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Older Activity overload; it stores the same host.
     */
    @Override
    public void onAttach(Activity activty) {
        super.onAttach(activty);
        this.context = activty;
    }


    /**
     * Adds the app bar buttons; a tap on any of them reaches onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.appbar_btns, menu);
    }

    /**
     * Builds the view, wires up all listeners and adapters, sets up the calendar, sets the range
     * on first load and starts the first load when an assignment exists. The calendar listeners
     * are attached before the adapters exist, so they must not fire before the adapters are
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timesheet_overview, container, false);
        listView = view.findViewById(R.id.idListView);
        // Every new view starts in weekly mode, so the branch below always attaches the week
        // adapter at this point.
        this.viewMode = ViewMode.WEEKLY;

        titleView = view.findViewById(R.id.einsatzSelect);
        titleView.setOnClickListener(assignmentClickListener);

        refreshLayout = view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.material_amber, R.color.material_cyan, R.color.material_orange);

        workTotalView = view.findViewById(R.id.summaryWorktimeView);
        pauseTotalView = view.findViewById(R.id.summaryPauseView);

        colorBar = view.findViewById(R.id.colorBar);
        colorView1 = view.findViewById(R.id.imageView1);
        colorView2 = view.findViewById(R.id.imageView2);
        colorView3 = view.findViewById(R.id.imageView3);

        fabRowFirst = view.findViewById(R.id.fab1_row);
        fabRowSecond = view.findViewById(R.id.fab2_row);
        fabLabel1 = view.findViewById(R.id.fabText1);
        fabLabel2 = view.findViewById(R.id.fabText2);
        menuFab = view.findViewById(R.id.fabMain);
        bookingFab = view.findViewById(R.id.fab1);
        pauseFab = view.findViewById(R.id.fab2);


        // The main FAB icon is tinted by package type; other package types keep the layout's tint.
        if(AppUtils.getPackageType( this.context ).equals("operational") ) {
            int color = ContextCompat.getColor(this.context, R.color.colorPrimaryOperational);
            menuFab.setImageTintList(ColorStateList.valueOf(color));
        } else if(AppUtils.getPackageType( this.context ).equals("professional") ) {
            int color = ContextCompat.getColor(this.context, R.color.colorPrimaryProfessional);
            menuFab.setImageTintList(ColorStateList.valueOf(color));
        }

        menuFab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fabMenuOpen) {
                    expandFabMenu();
                } else {
                    collapseFabMenu();
                }
            }
        });
        bookingFab.setOnClickListener(addBookingClickListener);
        pauseFab.setOnClickListener(addPauseClickListener);

        this.listView.setOnItemClickListener(listItemClickListener);

        // Covers the case where neither onAttach overload set the context.
        if (this.context == null) {
            this.context = getActivity();
        }

        Calendar.getInstance(Locale.GERMAN).add(Calendar.YEAR, 1);

        calendarView = view.findViewById(R.id.calView);
        Calendar.getInstance(Locale.GERMAN);
        // First day of week 2 is Calendar.MONDAY, so weeks start on Monday.
        calendarView.state().edit().setFirstDayOfWeek(2).commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setPagingEnabled(true);

        ThisApplication application = (ThisApplication) ((Activity) this.context).getApplication();
        // Without an assignment the calendar is frozen, and an alert explains why no data can be
        // loaded.
        if (ThisApplication.sessionData.einsatzId.equals("")) {
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
            calendarView.setPagingEnabled(false);
            AppUtils.showAlert(this.context, this.context.getString(R.string.status_noassignment_available), getString(R.string.error_dialog_title), getString(R.string.button_okay), 0, true);
        }

        // Keeps selectedDates in step with the calendar: a selection adds the date only if it is
        // not present, and a deselection removes the last equal entry. After that, exactly one
        // date opens daily mode; zero or several show weekly mode, filtered when several.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            // Re-runs shouldDecorate so the dots are redrawn after the selection changes.
            widget.invalidateDecorators();

            if (selected) {
                Boolean bAddDate = true;

                for (int i = 0; i < selectedDates.size(); i++) {
                    if (date.getDate().equals(selectedDates.get(i))) {
                        bAddDate = false;
                    }
                }

                if (bAddDate) {
                    selectedDates.add(date.getDate());
                }
            } else {
                Boolean bRemoveDate = false;
                int iRemoveIndex = 0;

                for (int i=0;i<selectedDates.size();i++) {
                    if (date.getDate().equals(selectedDates.get(i))) {
                        bRemoveDate = true;
                        iRemoveIndex = i;
                    }
                }

                if (bRemoveDate) {
                    selectedDates.remove(iRemoveIndex);
                }
            }

            if (selectedDates.size() == 1) {
                dayData = new JSONArray();
                // Without weekData the handler returns early, leaving viewMode and the FABs
                // unchanged.
                if (weekData == null) return;

                for (int i = 0; i < weekData.length(); i++) {
                    JSONObject dayItem = new JSONObject();
                    String sDate = "";

                    try {
                        dayItem = weekData.getJSONObject(i);
                        sDate = dayItem.getString("targetdate");
                    } catch (JSONException ex) {
                    }

                    String selDate = AppUtils.formatDate((Date) selectedDates.get(0), "dd.MM.yyyy");
                    if (sDate.equals(selDate)) {
                        try {
                            dayData.put(dayItem.getJSONArray("List"));
                        } catch (JSONException e) {
                        }
                    }
                }

                applyViewMode(ViewMode.DAILY);
            } else {
                applyViewMode(ViewMode.WEEKLY);
            }

            updateFabVisibility();
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            // A page change clears every selection, so the new range opens in weekly mode with all
            // of its days.
            selectedDates = new ArrayList();
            calendarView.clearSelection();
            Date startDate = date.getDate();
            // The range runs from the date the listener gives for the new page to six days later,
            // the same seven-day span as the first load.
            Date endDate = AppUtils.addDays(startDate, 6);

            rangeStart = startDate;
            rangeEnd = endDate;
            // The load is asynchronous: applyViewMode runs right away with the old weekData, and
            // the response refreshes the list when it arrives.
            loadTimesheet();
            applyViewMode(ViewMode.WEEKLY);
        }
        });

        weekAdapter = new BookingListAdapter(this.context);
        // The day adapter receives this fragment for its callbacks, which lead to onItemClick2 and
        // onValidityChanged.
        dayAdapter = new WorkTimeAdapter(this.context, this, this);

        if (viewMode == ViewMode.WEEKLY) {
            listView.setAdapter(weekAdapter);
            dayAdapter.setAssignments(assignmentConfig);
            dayAdapter.setDates(selectedDates);
            dayAdapter.notifyDataSetChanged();
            weekAdapter.notifyDataSetChanged();
        } else if (viewMode == ViewMode.DAILY) {
            listView.setAdapter(dayAdapter);
            dayAdapter.setAssignments(assignmentConfig);
            dayAdapter.setDates(selectedDates);
            dayAdapter.notifyDataSetChanged();
            weekAdapter.notifyDataSetChanged();
        }


        if (firstLoad) {
            // Starts at the current week: the start of the week plus six days, for example Monday
            // to Sunday.
            Date startDate = AppUtils.getStartOfWeek();
            Date endDate = AppUtils.addDays(startDate, 6);
            rangeStart = startDate;
            rangeEnd = endDate;
        }


        firstLoad = true;

        titleView.setText(ThisApplication.sessionData.einsatzName);
        // An empty assignment name falls back to the "select assignment" prompt.
        if (ThisApplication.sessionData.einsatzName.length() == 0) {
            titleView.setText(this.context.getString(R.string.select_assignment));
        }

        // Loads only with an assignment, since the missing-assignment alert was already shown
        // above.
        if (!ThisApplication.sessionData.einsatzId.equalsIgnoreCase("")) {
            loadTimesheet();
        }

        return view;
    }

    /**
     * Any app bar item opens a new ordinary booking for the first selected date, after the offline
     * and canEdit checks. It returns false when one of them blocks the booking and true once the
     * dialog is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ThisApplication app = (ThisApplication) getActivity().getApplication();
        if( ThisApplication.sessionData.connectionMode == 1) {
            AppUtils.showAlert( getActivity(), context.getString(R.string.offline_generic_header), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
            return false;
        }


        String selectionDate = AppUtils.formatDate((Date) selectedDates.get(0), "dd.MM.yyyy");
        JSONObject aConfigDate = this.findAssignmentCfg(selectionDate);
        if(aConfigDate != null && AppUtils.optInt(aConfigDate, "canEdit", 0) == 0) {
            AppUtils.showAlert( getActivity(), context.getString(R.string.booking_forbidden), getString(R.string.info_dialog_title), getString(R.string.button_okay), 0, true);
            return false;
        }

        BuchungDialogFragment frag = new BuchungDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("bistNeueBuchung", true);
        args.putString("BuchungsID", "");
        args.putBoolean("bIsGestochenePause", false);
        args.putBoolean("bKundeHatGestochenePausen",this.customerHasStampedBreaks);
        args.putString("sInitDate", selectionDate);
        frag.setArguments(args);
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullHeightDialog);
        frag.setCancelable(false);

        frag.setTargetFragment(TimesheetOverviewFragment.this, 0);
        frag.show(getFragmentManager(), "");


        return true;
    }


    /**
     * Checks the stored login first and, on failure, offers only a process restart. Otherwise it
     * styles MainActivity's title, toolbar and menu button for this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.context == null) {
            this.context = getActivity();
        }


        if (!SessionUtils.restoreLogin(this.context)) {
            AppUtils.showDialog(this.context, this.context.getString(R.string.errormsg_external_storage_unavailable), getString(R.string.error_dialog_title), getString(R.string.button_okay), "", 0, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog,int which){
                    try {
                        // ProcessPhoenix restarts the app process; if that throws, the process is
                        // ended with System.exit.
                        ProcessPhoenix.triggerRebirth(getActivity());
                    } catch (Exception ex) {
                        System.exit(0);
                    }
                }
            }, null);

            return;
        }

        ThisApplication application = (ThisApplication) ((Activity) this.context).getApplication();

        TextView currentMainActivityTitle = ((MainActivity) this.context).getTitleView();

        currentMainActivityTitle.setText(this.context.getString(R.string.title_timeManagement));
        // The static MainActivity.currentTitle is updated along with the visible title.
        MainActivity.currentTitle = this.context.getString(R.string.title_timeManagement);


        currentMainActivityTitle.setTextColor(ContextCompat.getColor(this.context, R.color.colorTextInfo));
        ((MainActivity) this.context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(this.context, R.color.fragmentBackground));
        MainActivity.actionBar.setBackgroundDrawable(MainActivity.menuBarDrawable);
        ((MainActivity) this.context).getHelpContainer().setVisibility(View.GONE);

        // With showBackButton set, the icon and its container both return to the home fragment and
        // rebind the drawer toggle; otherwise the hamburger icon is shown.
        if (ThisApplication.sessionData.showBackButton) {
            ((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.icon_back_new);
            ((MainActivity) this.context).getMenuButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });

            ((MainActivity) this.context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThisApplication.sessionData.mainActivity.showHomeFragment();
                    AppUtils.bindDrawerToggle(context);
                }
            });
        } else {
            ((MainActivity) this.context).getMenuButton().setBackgroundResource(R.drawable.hamburger_menu);
        }
    }


    /**
     * Called when the booking dialog closes. Both modes reload the range; the adapters are
     * refreshed at once with the current data, and the new data arrives through
     * onResponseReceived.
     */
    @Override
    public void onDismissed() {
        ThisApplication app = (ThisApplication) ((Activity) context).getApplication();
        // Without an assignment there is nothing to reload.
        if ( ThisApplication.sessionData.einsatzId.equalsIgnoreCase("") ) return;

        if(viewMode == ViewMode.DAILY) {
            this.loadTimesheet();
            dayAdapter.setAssignments(assignmentConfig);
            dayAdapter.setDates( selectedDates );

            dayAdapter.notifyDataSetChanged();
         } else {
             this.loadTimesheet();
             weekAdapter.notifyDataSetChanged();
         }
    }


}
