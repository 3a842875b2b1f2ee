// Stand-in for com.prolificinteractive.materialcalendarview.DayViewFacade (material-calendarview can't
// be had here): collects the spans a decorator puts on the label of its days.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
