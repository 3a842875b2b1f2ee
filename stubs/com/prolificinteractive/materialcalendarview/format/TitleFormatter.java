// Stand-in for com.prolificinteractive.materialcalendarview.format.TitleFormatter (material-calendarview
// can't be had here): the month title; the app's title formatters implement it.
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {

    CharSequence format(CalendarDay day);
}
