// Stand-in for com.prolificinteractive.materialcalendarview.format.WeekDayFormatter
// (material-calendarview can't be had here): the weekday labels (Calendar.SUNDAY..SATURDAY); the app's
// weekday formatters implement it.
package com.prolificinteractive.materialcalendarview.format;

public interface WeekDayFormatter {

    CharSequence format(int dayOfWeek);
}
