/*
 * Dialog that lets the user pick a date, a time, or a date followed by a time, chosen by the sType
 * argument, and returns a Calendar with the caller's sTag through DatePickCallback. onCreateView
 * reads the arguments, builds the starting Calendar from sDate (yyyyMMdd) and sTime (HHmm), keeps
 * a copy in cStartDate, and sets up the calendar and time spinner for the mode. The date and time
 * listeners update cSelectedDate as the user moves. The OK and Cancel listeners either step
 * between the calendar and the spinner in datetime mode or deliver a result and dismiss.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import dortavel.randstad.com.dortavel.R;

public class DatePicker extends KupDialogFragment {
    /**
     * Receives the caller's tag together with the chosen Calendar on OK, or the unchanged start
     * Calendar on Cancel.
     */
    public interface DatePickCallback {
        void onDatePickerResult(String sTag, Calendar cDate);
    }
    UIRSPTButton bOK;
    UIRSPTButton bCancel;
    String sDate,sTime,sType,sTag;
    TextView tvTimePickerHeader,tvYear,tvDayMonth;
    CalendarView dp;
    TimePicker tp;
    int viewID;
    /**
     * The Calendar that OK returns. The date listener replaces the object, while the time listener
     * and the OK handler change it in place.
     */
    Calendar cSelectedDate;
    /**
     * An independent clone of the starting selection, so changes to cSelectedDate never alter what
     * Cancel returns.
     */
    Calendar cStartDate;

    /**
     * True only in datetime mode; it turns OK on the calendar and Cancel on the spinner into page
     * switches instead of results.
     */
    Boolean bGoToTime=false;

    /**
     * Formats with the default locale and returns an empty string if formatting fails.
     */
    private String DateToString(Date date, String format){
        DateFormat df = new SimpleDateFormat(format);
        String s="";
        try {
            s = df.format(date);
        } catch (Exception e) {
        }
        return s;
    }
    /**
     * Parses the German dd.MM.yyyy form and returns null on any failure.
     */
    private Date StringToDate(String sdate){
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
        Date d=null;
        try {
            d = df.parse(sdate);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * In datetime mode with the calendar showing, OK crossfades to the spinner over 300 ms and
     * relabels the buttons instead of finishing; otherwise it writes the final time and delivers
     * cSelectedDate.
     */
    View.OnClickListener OCLok=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dp.getVisibility() == View.VISIBLE && bGoToTime)
            {
                bOK.setText(getString(R.string.ok));
                bCancel.setText(mContext.getString(R.string.cancel));

                dp.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dp.setVisibility(View.GONE);
                    }
                });
                tp.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tp.setVisibility(View.VISIBLE);
                        if(tvTimePickerHeader!=null)
                            tvTimePickerHeader.setVisibility(View.VISIBLE);
                    }
                });
                // The date listener replaces cSelectedDate with a calendar holding the current
                // clock time, so the spinner's hour and minute are copied in here to keep the time
                // the spinner shows.
                cSelectedDate.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                cSelectedDate.set(Calendar.MINUTE, tp.getCurrentMinute());
            }
            else {
                // Hour and minute are taken from the time picker, except in date mode where
                // it is hidden.
                if (!"date".equals(sType)) {
                    cSelectedDate.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    cSelectedDate.set(Calendar.MINUTE, tp.getCurrentMinute());
                }

                // Any exception, including a callback of the wrong type failing the cast, is
                // ignored, and the dialog still dismisses.
                try {
                    DatePickCallback a = (DatePickCallback) getCallback();
                    if (a != null) { a.onDatePickerResult(sTag,cSelectedDate);}
                } catch (Exception cce) {
                }
                dismiss();
            }


        }
    };
    /**
     * In datetime mode with the spinner showing, Cancel steps back to the calendar and restores
     * the first-page button labels.
     */
    View.OnClickListener OCLcancel=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(bGoToTime && tp.getVisibility()==View.VISIBLE) {
                bOK.setText(mContext.getString(R.string.gotodate));
                bCancel.setText(mContext.getString(R.string.cancel2));

                dp.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dp.setVisibility(View.VISIBLE);
                    }
                });
                tp.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tp.setVisibility(View.GONE);
                        if (tvTimePickerHeader != null)
                            tvTimePickerHeader.setVisibility(View.GONE);
                    }
                });
            }
            else {
                // Cancel delivers the start value, unchanged, through the same onDatePickerResult
                // call that OK uses.
                try {
                    DatePickCallback a = (DatePickCallback) getCallback();
                    if (a != null) { a.onDatePickerResult(sTag,cStartDate);}
                }catch (Exception cce) {
                }
                dismiss();
            }


        }
    };
    /**
     * CalendarView passes a zero-based month, which Calendar.set takes as is. The new calendar
     * starts from the current time, so only year, month and day come from the selection. The
     * header shows the German weekday, month name and day number.
     */
    CalendarView.OnDateChangeListener ODCLlistener=new CalendarView.OnDateChangeListener() {

        @Override
        public void onSelectedDayChange(CalendarView calendarView, int i, int i1, int i2) {
            tvYear.setText("" + i);
            Date cDate;
            Calendar cal = Calendar.getInstance(Locale.GERMANY);
            cal.set(i, i1, i2);
            cDate = cal.getTime();
            SimpleDateFormat dfDay = new SimpleDateFormat("EEEE", Locale.GERMAN);
            SimpleDateFormat df = new SimpleDateFormat("MMMM", Locale.GERMAN);
            String dayname = dfDay.format(cDate), monthname = df.format(cDate);

            tvDayMonth.setText(dayname + ", " + monthname + " " + i2);

            cSelectedDate = cal;
        }

    };
    /**
     * Writes spinner changes into whichever calendar cSelectedDate holds at that moment, so a
     * later date change discards them until OK copies the spinner time again.
     */
    TimePicker.OnTimeChangedListener OTCLlistener=new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int i, int i1) {
            cSelectedDate.set(Calendar.HOUR_OF_DAY,i);
            cSelectedDate.set(Calendar.MINUTE, i1);;
        }
    };

    /**
     * Parses a yyyy-MM-ddTHH:mm:ss timestamp interpreted in zoneFrom and returns it as a Calendar
     * in the default time zone; it throws ParseException on bad input.
     */
    private Calendar stringToCalendar(String sTime, TimeZone zoneFrom) throws ParseException {
        DateFormat df= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(zoneFrom);
        Date dateTime=df.parse(sTime);
        Calendar timeCalendar = Calendar.getInstance(Locale.GERMAN);
        timeCalendar.setTime(dateTime);
        return timeCalendar;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not cancelable, so the dialog closes only through OK or Cancel, both of which call the
        // callback when there is one.
        setCancelable(false);
        View v = inflater.inflate(R.layout.dialog_datetimepicker, container, false);

        // getArguments must be non-null. sTime and sType must also be present, since
        // sTime.length() and the switch on sType run without null checks.
        viewID=getArguments().getInt("viewID");
        sDate=getArguments().getString("sDate");
        sTime=getArguments().getString("sTime");
        sType=getArguments().getString("sType");
        sTag=getArguments().getString("sTag");


        dp=(CalendarView)v.findViewById(R.id.dp);
        tp=(TimePicker)v.findViewById(R.id.tp);
        tvYear=(TextView)v.findViewById(R.id.tvYear);
        tvDayMonth=(TextView)v.findViewById(R.id.tvDayMonth);

        bCancel=(UIRSPTButton)v.findViewById(R.id.bCancel);
        bOK=(UIRSPTButton)v.findViewById(R.id.bOK);

        bCancel.setOnClickListener(OCLcancel);
        bOK.setOnClickListener(OCLok);

        dp.setOnDateChangeListener(ODCLlistener);
        tp.setOnTimeChangedListener(OTCLlistener);


        Calendar cal;
        Date dDate;
        Locale locDE = Locale.GERMAN;
        if (sDate != null) {
            // Uses the two-argument overload with pattern yyyyMMdd, so an unparsable sDate yields
            // today's date rather than null.
            dDate = StringToDate(sDate, "yyyyMMdd");
            cal = Calendar.getInstance(locDE);
            cal.setTime(dDate);
            if (dDate != null && dDate != null) {
                dp.setDate(dDate.getTime());
                cSelectedDate = Calendar.getInstance(locDE);
                cSelectedDate.setTime(dDate);
            }
        }
        else {
            cal = Calendar.getInstance(locDE);
            dp.setDate(cal.getTimeInMillis());
            cSelectedDate = cal;
        }
        // sTime holds HHmm digits; for example, 0930 gives hour 9 and minute 30. An empty string
        // keeps the time in cal, which is midnight for a parsed sDate and the current clock time
        // when sDate was absent.
        if (sTime.length() != 0) {
            int iHour = Integer.valueOf(sTime.substring(0, 2));
            int iMinute = Integer.valueOf(sTime.substring(2, 4));
            cal.set(Calendar.HOUR_OF_DAY, iHour);
            cal.set(Calendar.MINUTE, iMinute);
            cSelectedDate = cal;
        }
        cStartDate = (Calendar) cSelectedDate.clone();

        // The header is filled from cal in the same format the date listener uses.
        tvYear.setText("" + cal.get(Calendar.YEAR));
        Date cDate = cal.getTime();
        SimpleDateFormat dfDay = new SimpleDateFormat("EEEE", locDE);
        SimpleDateFormat df = new SimpleDateFormat("MMMM", locDE);
        String dayname = dfDay.format(cDate), monthname = df.format(cDate);
        tvDayMonth.setText(dayname + ", " + monthname + " " + cal.get(Calendar.DAY_OF_MONTH));


        // A value other than date, time or datetime matches no case and leaves the layout's
        // default visibility.
        switch (sType){
            case "date":
                tp.setVisibility(View.GONE);
                if(tvTimePickerHeader!=null)
                    tvTimePickerHeader.setVisibility(View.GONE);
                dp.setVisibility(View.VISIBLE);
                bOK.setText(getString(R.string.ok));
                break;
            case "time":

                dp.setVisibility(View.GONE);
                tp.setVisibility(View.VISIBLE);
                if(tvTimePickerHeader!=null)
                    tvTimePickerHeader.setVisibility(View.VISIBLE);
                // Seeds the spinner from the starting time; setting it fires the time listener,
                // which writes the same values back into cSelectedDate.
                try{
                    Calendar timeCalendar = Calendar.getInstance(locDE);
                    timeCalendar.setTime(cDate);

                    tp.setMinute(timeCalendar.get(Calendar.MINUTE));
                    tp.setHour(timeCalendar.get(Calendar.HOUR_OF_DAY));

                } catch (Exception pe) {
                }
                bOK.setText(getString(R.string.ok));
                break;
            case "datetime":
                tp.setVisibility(View.GONE);
                if(tvTimePickerHeader!=null)
                    tvTimePickerHeader.setVisibility(View.GONE);
                dp.setVisibility(View.VISIBLE);
                bOK.setText(mContext.getString(R.string.gotodate));
                // Read before either is set: the time listener writes the spinner's time into cal.
                int iStartHour = cal.get(Calendar.HOUR_OF_DAY), iStartMinute = cal.get(Calendar.MINUTE);
                tp.setCurrentMinute(iStartMinute);
                tp.setCurrentHour(iStartHour);
                // Enables the two-step flow handled in OCLok and OCLcancel.
                bGoToTime=true;
                break;
        }
        tp.setIs24HourView(true);

        return v;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }
    /**
     * Works like the one-argument version but takes the pattern and locale from the caller; an
     * empty pattern falls back to dd.MM.yyyy, and a failure returns null.
     */
    private Date StringToDate(String sdate, String sformat, Locale locale){
        if (sformat.equalsIgnoreCase(""))sformat="dd.MM.yyyy";
        DateFormat df = new SimpleDateFormat(sformat, locale);
        Date d=null;
        try {
            d = df.parse(sdate);
        } catch (Exception e) {
        }
        return d;
    }
    /**
     * Parses with the default locale and throws ParseException instead of falling back.
     */
    private Calendar stringToCalendar(String sTime,String sformat) throws ParseException {
        if (sformat.equalsIgnoreCase("")) {
            if (sformat.indexOf(":") == -1) {
                sformat = "dd.MM.yyyy";
            } else
                sformat = "dd.MM.yyyy HH:mm";
        }
        DateFormat df= new SimpleDateFormat(sformat);
        Date dateTime=df.parse(sTime);
        Calendar timeCalendar = Calendar.getInstance(Locale.GERMAN);
        timeCalendar.setTime(dateTime);
        return timeCalendar;
    }
    // falls back to the current date when the string cannot be parsed
    private Date StringToDate(String sdate, String sformat){
        if (sformat.equalsIgnoreCase(""))sformat="dd.MM.yyyy";
        DateFormat df = new SimpleDateFormat(sformat);
        Date d;
        try {
            d = df.parse(sdate);
        } catch (Exception e) {
            d=Calendar.getInstance(Locale.GERMAN).getTime();
        }
        return d;
    }

}
