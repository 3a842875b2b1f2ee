// Stand-in for com.prolificinteractive.materialcalendarview.MaterialCalendarView (material-calendarview
// can't be had here): a LinearLayout showing a title bar with month arrows, the weekday labels and a
// 6x7 grid of the month's days; it marks selected days with a circle, puts the decorators' spans on
// their days and reports taps and month changes.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    /**
     * Only these three modes exist here; the library's range selection mode has no counterpart in
     * this stub.
     */
    public static final int SELECTION_MODE_MULTIPLE = 2;

    /** The calendar's settings: first day of the week and the shown range. */
    public class State {
        final int firstDayOfWeek;
        final CalendarDay minimumDate;
        final CalendarDay maximumDate;

        State(int firstDayOfWeek, CalendarDay minimumDate, CalendarDay maximumDate) {
            this.firstDayOfWeek = firstDayOfWeek;
            this.minimumDate = minimumDate;
            this.maximumDate = maximumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    /** Changes the settings; commit applies them. */
    public class StateBuilder {
        private int firstDayOfWeek;
        private CalendarDay minimumDate;
        private CalendarDay maximumDate;

        StateBuilder(State state) {
            firstDayOfWeek = state.firstDayOfWeek;
            minimumDate = state.minimumDate;
            maximumDate = state.maximumDate;
        }

        public StateBuilder setFirstDayOfWeek(int day) {
            firstDayOfWeek = day;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        public void commit() {
            state = new State(firstDayOfWeek, minimumDate, maximumDate);
            showMonth(month, false);
        }
    }

    private static final class Decoration {
        final DayViewDecorator decorator;
        final DayViewFacade facade = new DayViewFacade();

        Decoration(DayViewDecorator decorator) {
            this.decorator = decorator;
            decorator.decorate(facade);
        }
    }

    private final LinearLayout topbar;
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final TextView[] weekDays = new TextView[7];
    private final TextView[] cells = new TextView[42];
    private final CalendarDay[] cellDays = new CalendarDay[42];
    private final List<CalendarDay> selected = new ArrayList<>();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private List<Decoration> decorations = new ArrayList<>();
    private State state = new State(Calendar.getInstance().getFirstDayOfWeek(), null, null);
    private CalendarDay month;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private boolean allowClickDaysOutsideCurrentMonth = true;
    private boolean pagingEnabled = true;
    private int selectionColor;
    private TitleFormatter titleFormatter;
    private WeekDayFormatter weekDayFormatter;
    private OnDateSelectedListener dateSelectedListener;
    private OnDateChangedListener dateChangedListener;
    private OnMonthChangedListener monthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Only the theme's colorAccent is read; the library's own mcv_ attributes given in attrs
        // are ignored here, so settings from a layout file must go through the setters instead.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        selectionColor = a.getColor(0, 0xFF3F51B5);
        a.recycle();
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        previous = arrow("\u2039", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        next = arrow("\u203A", 1);
        topbar.addView(previous, new LayoutParams(cellHeight, cellHeight));
        topbar.addView(title, new LayoutParams(0, cellHeight, 1f));
        topbar.addView(next, new LayoutParams(cellHeight, cellHeight));
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            weekDays[i] = new TextView(context);
            weekDays[i].setGravity(Gravity.CENTER);
            header.addView(weekDays[i], new LayoutParams(0, cellHeight, 1f));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Months change here only through the arrows, setCurrentDate and taps on other months'
        // days; unlike the library, the grid cannot be swiped to page between months.
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(v -> onDayClicked(cellDays[index]));
                cells[index] = cell;
                week.addView(cell, new LayoutParams(0, cellHeight, 1f));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        Calendar today = Calendar.getInstance();
        showMonth(CalendarDay.from(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1), false);
    }

    private TextView arrow(String text, int step) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setTextSize(24);
        arrow.setGravity(Gravity.CENTER);
        arrow.setOnClickListener(v -> showMonth(CalendarDay.from(month.year, month.month + step, 1), true));
        return arrow;
    }

    // --- settings ---

    public State state() {
        return state;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (mode == SELECTION_MODE_NONE) {
            selected.clear();
        } else if (mode == SELECTION_MODE_SINGLE && selected.size() > 1) {
            CalendarDay last = selected.get(selected.size() - 1);
            selected.clear();
            selected.add(last);
        }
        refresh();
    }

    public void setAllowClickDaysOutsideCurrentMonth(boolean allow) {
        allowClickDaysOutsideCurrentMonth = allow;
        refresh();
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        refresh();
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        refresh();
    }

    public void setDateTextAppearance(int resId) {
        for (TextView cell : cells) {
            cell.setTextAppearance(resId);
        }
        refresh();
    }

    public void setWeekDayTextAppearance(int resId) {
        for (TextView label : weekDays) {
            label.setTextAppearance(resId);
        }
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        refresh();
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter;
        refresh();
    }

    // --- listeners ---

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        dateChangedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthChangedListener = listener;
    }

    // --- decorators ---

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /** Asks every decorator again. */
    public void invalidateDecorators() {
        List<Decoration> fresh = new ArrayList<>();
        for (DayViewDecorator decorator : decorators) {
            fresh.add(new Decoration(decorator));
        }
        decorations = fresh;
        refresh();
    }

    // --- selection and current month ---

    public void clearSelection() {
        selected.clear();
        refresh();
    }

    public CalendarDay getSelectedDate() {
        return selected.isEmpty() ? null : selected.get(selected.size() - 1);
    }

    public void setSelectedDate(Date date) {
        setSelectedDate(date == null ? null : CalendarDay.from(date));
    }

    public void setSelectedDate(CalendarDay day) {
        selected.clear();
        if (day != null) {
            selected.add(day);
        }
        refresh();
    }

    public void setDateSelected(Date date, boolean select) {
        if (date == null) {
            return;
        }
        CalendarDay day = CalendarDay.from(date);
        selected.remove(day);
        if (select) {
            selected.add(day);
        }
        refresh();
    }

    public void setCurrentDate(Date date) {
        if (date != null) {
            CalendarDay day = CalendarDay.from(date);
            showMonth(CalendarDay.from(day.year, day.month, 1), true);
        }
    }

    // --- showing ---

    private void showMonth(CalendarDay firstOfMonth, boolean notify) {
        Calendar calendar = firstOfMonth.getCalendar();
        CalendarDay target = CalendarDay.from(calendar);
        if (state.minimumDate != null && target.isBefore(CalendarDay.from(state.minimumDate.year, state.minimumDate.month, 1))) {
            target = CalendarDay.from(state.minimumDate.year, state.minimumDate.month, 1);
        }
        if (state.maximumDate != null && target.isAfter(CalendarDay.from(state.maximumDate.year, state.maximumDate.month, 1))) {
            target = CalendarDay.from(state.maximumDate.year, state.maximumDate.month, 1);
        }
        boolean changed = !target.equals(month);
        month = target;
        refresh();
        if (changed && notify && monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, month);
        }
    }

    private boolean inRange(CalendarDay day) {
        return (state.minimumDate == null || !day.isBefore(state.minimumDate))
                && (state.maximumDate == null || !day.isAfter(state.maximumDate));
    }

    private void refresh() {
        if (month == null) {
            return;
        }
        title.setText(titleFormatter != null ? titleFormatter.format(month)
                : new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getDate()));
        // Day 0 is the last day of the month before; month + 1 compares as the next month's first day.
        previous.setVisibility(pagingEnabled && inRange(CalendarDay.from(month.year, month.month, 0)) ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(pagingEnabled && inRange(CalendarDay.from(month.year, month.month + 1, 1)) ? View.VISIBLE : View.INVISIBLE);

        Calendar calendar = Calendar.getInstance(); // all fields computed, so each set(DAY_OF_WEEK) counts
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (state.firstDayOfWeek - 1 + i) % 7 + 1;
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            weekDays[i].setText(weekDayFormatter != null ? weekDayFormatter.format(dayOfWeek)
                    : calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        }

        calendar = month.getCalendar();
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - state.firstDayOfWeek + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        for (int i = 0; i < cells.length; i++) {
            CalendarDay day = CalendarDay.from(calendar);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            cellDays[i] = day;
            boolean inMonth = day.year == month.year && day.month == month.month;
            TextView cell = cells[i];
            if (!inMonth && !allowClickDaysOutsideCurrentMonth) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            boolean enabled = inRange(day) && selectionMode != SELECTION_MODE_NONE;
            cell.setEnabled(enabled);
            cell.setAlpha(inMonth && inRange(day) ? 1f : 0.35f);
            SpannableString label = new SpannableString(String.valueOf(day.day));
            for (Decoration decoration : decorations) {
                if (decoration.decorator.shouldDecorate(day)) {
                    for (Object span : decoration.facade.spans) {
                        label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            cell.setText(label);
            if (selected.contains(day)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                cell.setBackground(circle);
            } else {
                cell.setBackground(null);
            }
        }
    }

    private void onDayClicked(CalendarDay day) {
        if (day == null || !inRange(day) || selectionMode == SELECTION_MODE_NONE) {
            return;
        }
        boolean nowSelected;
        if (selectionMode == SELECTION_MODE_MULTIPLE) {
            nowSelected = !selected.contains(day);
            selected.remove(day);
            if (nowSelected) {
                selected.add(day);
            }
        } else {
            nowSelected = true;
            selected.clear();
            selected.add(day);
        }
        refresh();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, day, nowSelected);
        }
        if (dateChangedListener != null) {
            dateChangedListener.onDateSelected(this, day, nowSelected);
        }
        if (day.year != month.year || day.month != month.month) {
            showMonth(CalendarDay.from(day.year, day.month, 1), true);
        }
    }
}
