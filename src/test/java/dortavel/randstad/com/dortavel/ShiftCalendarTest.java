/*
 * Checks the own month calendar through the ShiftScreens helpers. The drawer opens the schedule
 * board, and today's first row must show its department with no confirm link. Tapping tomorrow in
 * the calendar then brings a first row whose info field is a visible confirm link. One test
 * confirms that shift through its alert and checks that the unconfirmed list then counts one. The
 * other sets the session's blocked flag first and expects the blocking error instead.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The own shift plan as a month calendar (drawer 18): the day's shifts and confirming one. */
public class ShiftCalendarTest extends ShiftScreens {

    /**
     * Looked up again on every call, so after a reload it returns the row now laid out, not a view
     * from before.
     */
    private View firstRow() {
        return row(R.id.listView, 0);
    }

    private void openCalendarOnTomorrow() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.schedule_board);
        waitFor("today's shift", () -> main.findViewById(R.id.listView) != null && rows(R.id.listView) > 0
                && firstRow().findViewById(R.id.custom_list_planday_customer) != null);
        assertEquals("Wareneingang", text(firstRow(), R.id.custom_list_planday_department));
        assertTrue(firstRow().findViewById(R.id.custom_list_planday_info).getVisibility() != View.VISIBLE);
        // tapDay first pages the calendar forward when tomorrow falls in the next month, as it
        // does on a month's last day.
        tapDay(R.id.calendarView, LocalDate.now().plusDays(1));
        waitFor("tomorrow's shift", () -> rows(R.id.listView) > 0 && firstRow().findViewById(R.id.custom_list_planday_info) != null
                && firstRow().findViewById(R.id.custom_list_planday_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void confirmAShiftFromTheCalendar() throws Exception {
        openCalendarOnTomorrow();
        TextView link = laidOut(firstRow().findViewById(R.id.custom_list_planday_info));
        assertEquals("Schicht bestätigen", link.getText().toString());
        assertTrue(tap(link));
        assertEquals(main.getString(R.string.app_confirm_shift), waitForAlert());
        pressOk();
        // The confirmation is done once the first row's link is hidden again.
        waitFor("the confirmed shift", () -> rows(R.id.listView) > 0 && firstRow().findViewById(R.id.custom_list_planday_info).getVisibility() != View.VISIBLE);

        openDrawerEntry(R.string.title_drawer_schedule, R.string.shift_conflicts);
        // The count is shown with two digits, so a single unconfirmed shift reads as 01.
        waitFor("the unconfirmed count", () -> main.findViewById(R.id.countView) != null
                && text(main.getWindow().getDecorView(), R.id.countView).equals("01"));
    }

    @Test
    public void blockedShiftsCannotBeConfirmed() throws Exception {
        openCalendarOnTomorrow();
        // Set after the calendar has loaded and just before the tap, so the tap meets the blocked
        // state.
        ThisApplication.sessionData.shiftsBlocked = 1;
        tap(firstRow().findViewById(R.id.custom_list_planday_info));
        assertEquals(main.getString(R.string.error_block_shift), waitForAlert());
    }
}
