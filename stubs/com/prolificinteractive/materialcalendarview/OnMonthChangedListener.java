// Stand-in for com.prolificinteractive.materialcalendarview.OnMonthChangedListener
// (material-calendarview can't be had here): told the first day of a newly shown month.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
