/*
 * Shows a month calendar limited to days 1 to 24 of month value 11 in the session's advent
 * calendar year, and turns a tap on a day into a server request for that day's page. onCreateView
 * fixes the bounds and the starting selection, and the initializing flag keeps the date listener
 * silent until that setup ends. A tapped day goes to requestRedirect, which posts the encrypted
 * request while a spinner blocks further taps. showRedirectResult then opens a full-screen
 * WebPageDialog on the returned Url or alerts on an error. onResume restyles the host
 * MainActivity's toolbar and may swap the menu button for a back arrow.
 */
package app.absence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;

import app.callbacks.ReadyCallback;
import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cAdventskalenderRedirectRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.KupDialogFragment;

import org.json.JSONObject;

public class AdventCalendarFragment extends Fragment {

  /**
   * Set in onAttach, and from getActivity in onActivityCreated and onResume if still null;
   * requests, alerts and the casts to MainActivity all go through it.
   */
  public Context context;
  MaterialCalendarView calendarView;
  CalendarDay selectedDay;
  CalendarDay minDay = CalendarDay.from(2022, 11, 1);
  CalendarDay maxDay = CalendarDay.from(2022, 11, 24);

  /**
   * Doubles as a busy flag: it is non-null and showing while a redirect request is outstanding,
   * and the response callback dismisses and clears it.
   */
  private ProgressDialog progressDialog = null;
  /**
   * Cleared at the end of onCreateView, after setSelectedDate, so the listener ignores any
   * callback raised while the calendar is configured.
   */
  private boolean initializing = true;

  private OnDateChangedListener dateListener = new OnDateChangedListener() {
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
      // ignore selections made while the calendar is being set up
      if (!initializing) {
        // Example: tapping day 5 of the range sends that date formatted as dd.MM.yyyy and passes 5
        // on for the dialog title.
        requestRedirect(AppUtils.formatDate(date.getDate(), "dd.MM.yyyy"), date.getDay());
      }
    }
  };

  private void requestRedirect(String dateStr, int day) {
    try {
      // A showing dialog means a request is still outstanding, so this tap is dropped rather than
      // posting a second request; if creating the dialog throws, the request is still sent.
      if (progressDialog != null && progressDialog.isShowing()) {
        return;
      } else {
        progressDialog = new ProgressDialog(context, R.style.ProgressBar_color);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
      }
    } catch (Exception ignored) {
    }
    ThisApplication etpApp = (ThisApplication) ((Activity) context).getApplication();
    cAdventskalenderRedirectRequest req = new cAdventskalenderRedirectRequest(context);
    req.SessionID = ThisApplication.sessionData.getToken();
    req.Datum = dateStr;

    // The session token and date must be set on the request before it is encrypted into form
    // parameters.
    String postParams = SessionUtils.buildEncryptedParams(context, req);
    SessionUtils.postForm(getHostContext(), "/Api/WebClient/V1/adventskalenderRedirect?", postParams, new ReadyCallback() {
      @Override
      public void readyCallback(DefaultResponseObj obj) {
        // The spinner is dismissed before the isAdded check so it never stays on screen after the
        // fragment is gone; failures while dismissing are swallowed.
        try {
          progressDialog.dismiss();
          progressDialog = null;
        } catch (Exception ignored) {
        }
        if (!isAdded()) {
          return;
        }
        // Code -1 is alerted here with the server's error text; every other code goes to
        // showRedirectResult, which separates success from other failures.
        if (obj.Code == -1) {
          AppUtils.showAlert(context, obj.ErrorText, getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
        } else {
          showRedirectResult(obj, day);
        }
      }
    });
  }

  private void showRedirectResult(DefaultResponseObj obj, int day) {
    if (!isAdded()) {
      return;
    }

    // Code 0 carries a JSON object whose Url is opened in a non-cancelable full-screen
    // WebPageDialog; a missing Url yields an empty string.
    if (obj.Code == 0) {
      JSONObject dr = obj.Obj;
      try {
        String sUrl = AppUtils.optString(dr, "Url", "");
        WebPageDialog dialog = new WebPageDialog();
        Bundle args = new Bundle();
        args.putString("sUrl", sUrl);
        // The title is the day number followed by a resource string; for example, day 7 gives "7"
        // plus that text.
        args.putString("sTitle", String.valueOf(day) + context.getString(R.string.advent_calendar_day));
        dialog.setArguments(args);
        dialog.setStyle(KupDialogFragment.STYLE_NORMAL, R.style.DialogFullScreen);
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 0);
        // The dialog is shown with an empty tag; any exception while building or showing it is
        // swallowed, and then nothing appears.
        dialog.show(getFragmentManager(), "");
      } catch (Exception ignored) {
      }
      return;
    }

    // Non-zero codes show the server's error text; code -1 already got its alert in the response
    // callback.
    if (obj.Code != 0) {
      AppUtils.showAlert(context, obj.ErrorText, getString(R.string.placeholder_error_title_default), getString(R.string.placeholder_error_btn), 0, true);
      return;
    }
  }

  /**
   * Takes today and clamps it into minDay..maxDay: a date before the range gives minDay, a date
   * after it gives maxDay, and otherwise today stays. Example: a date after day 24 selects day 24.
   * It must run after onCreateView rebuilds the bounds.
   */
  private void clampSelectedDate() {
    selectedDay = CalendarDay.today();
    if (selectedDay.isBefore(minDay))
      selectedDay = minDay;
    if (selectedDay.isAfter(maxDay))
      selectedDay = maxDay;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (context == null)
      context = getActivity();

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout

    this.setHasOptionsMenu(true);

    View v =
      inflater.inflate(R.layout.advent_calendar_fragment, container, false);

    ThisApplication etpApp = (ThisApplication) getActivity().getApplication();
    // The year of the range comes from sessionData.adventCalendarYear. The bounds are then rebuilt from
    // that year, replacing the field initialisers.
    int iYear = ThisApplication.sessionData.adventCalendarYear;
    minDay = CalendarDay.from(iYear, 11, 1);
    maxDay = CalendarDay.from(iYear, 11, 24);
    // Clamping must follow the rebuilt bounds, or it would compare against the field initialiser
    // values.
    clampSelectedDate();
    calendarView = (MaterialCalendarView) v.findViewById(R.id.calendarView);
    // initDate becomes the latest selectable day: normally the clamped today, or day 24 when
    // lastTabIndex is 1.
    CalendarDay initDate = selectedDay;
    if (ThisApplication.sessionData.lastTabIndex == 1)
      initDate = maxDay;
    calendarView.setTopbarVisible(true);
    // With paging disabled the view stays on the single month that holds the range.
    calendarView.setPagingEnabled(false);
    // populate header image resource
    ((ImageView) v.findViewById(R.id.imgCalendarHeader)).setImageResource(AppUtils.getDrawableId("christmas", context));
    // The package type picks the colours; any other type keeps the view's defaults.
    if (AppUtils.getPackageType(context).equals("operational")) {
      calendarView.setSelectionColor(ContextCompat.getColor(context, R.color.selection_ORG));
      calendarView.setDateTextAppearance(R.style.SmallTextYellowLrg);
    } else if (AppUtils.getPackageType(context).equals("professional")) {
      calendarView.setSelectionColor(ContextCompat.getColor(context, R.color.selection_PRO));
      calendarView.setDateTextAppearance(R.style.SmallTextRedLrg);
    }
    calendarView.setWeekDayTextAppearance(R.style.SmallTextWhite);
    calendarView.setOnDateChangedListener(dateListener);
    // limit the selectable range, week starts on Monday
    calendarView.state().edit().setMinimumDate(minDay).setMaximumDate(initDate).setFirstDayOfWeek(2).commit();
    // selectedDay always lies between minDay and initDate, since initDate is either selectedDay
    // itself or maxDay.
    calendarView.setSelectedDate(selectedDay);
    // Only from here on do taps trigger requests.
    initializing = false;

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (context == null)
      context = getActivity();

    ThisApplication etpApp = (ThisApplication) getActivity().getApplication();
    // Toolbar restyling is skipped when the host has no drawer list; the back-arrow handling below
    // still runs.
    if (((MainActivity) context).getDrawerList() != null) {
      ((MainActivity) context).getTitleView().setText(context.getString(R.string.advent_calendar_string));
      if (AppUtils.getPackageType(context).equals("operational"))
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.title_text_ORG));
      else if (AppUtils.getPackageType(context).equals("professional"))
        ((MainActivity) context).getTitleView().setTextColor(ContextCompat.getColor(context, R.color.title_text_PRO));
      ((MainActivity) context).getToolbarLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorToolBar));
      MainActivity.actionBar.setBackgroundDrawable(MainActivity.activeBarDrawable);
      ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_menu_white);
      ((MainActivity) context).getHelpContainer().setVisibility(View.GONE);
      MainActivity.currentTitle = context.getString(R.string.advent_calendar_string);
    }
    // With pendingRedirect set, both the menu button and its container act as a back control that
    // shows the home fragment and rebinds the drawer toggle; otherwise the menu icon is shown.
    if (ThisApplication.sessionData.pendingRedirect) {
      ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_backarrow);
      ((MainActivity) context).getMenuButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AdventCalendarFragment.this.getMainActivity().showHomeFragment();
          AppUtils.bindDrawerToggle(context);
        }
      });
      ((MainActivity) context).getMenuButtonContainer().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AdventCalendarFragment.this.getMainActivity().showHomeFragment();
          AppUtils.bindDrawerToggle(context);
        }
      });
    } else
      ((MainActivity) context).getMenuButton().setBackgroundResource(R.drawable.ic_menu_white);

  }

  /**
   * Returns the stored context, falling back to getActivity; it returns null when neither is
   * available, and postForm receives that value as is.
   */
  public Context getHostContext() {
    Context hostContext = null;
    if (context != null) {
      hostContext = (Context) context;
    }
    if (hostContext == null && getActivity() != null) {
      hostContext = getActivity();
    }
    return hostContext;
  }

  /**
   * Resolves the host in this order: context if it is a MainActivity, then the one stored in
   * sessionData, then getActivity if it is a MainActivity; null if none of these match.
   */
  public MainActivity getMainActivity() {
    MainActivity hostActivity = null;
    if (context != null && context instanceof MainActivity) {
      hostActivity = (MainActivity) context;
    }
    if (hostActivity == null && (ThisApplication) getActivity().getApplication() != null && ThisApplication.sessionData != null
      && ThisApplication.sessionData.mainActivity != null) {
      hostActivity = ThisApplication.sessionData.mainActivity;
    }
    if (hostActivity == null && getActivity() != null && getActivity() instanceof MainActivity) {
      hostActivity = (MainActivity) getActivity();
    }
    return hostActivity;
  }

}
