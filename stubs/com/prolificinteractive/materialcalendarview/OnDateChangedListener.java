// Stand-in for com.prolificinteractive.materialcalendarview.OnDateChangedListener (the older name of
// the date listener; material-calendarview can't be had here).
package com.prolificinteractive.materialcalendarview;

public interface OnDateChangedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
