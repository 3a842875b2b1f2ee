// Stand-in for com.prolificinteractive.materialcalendarview.OnDateSelectedListener
// (material-calendarview can't be had here): told when a tapped day is selected or unselected.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
