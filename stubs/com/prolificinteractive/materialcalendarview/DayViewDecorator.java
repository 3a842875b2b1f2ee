// Stand-in for com.prolificinteractive.materialcalendarview.DayViewDecorator (material-calendarview
// can't be had here): picks days and says how to decorate them.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
