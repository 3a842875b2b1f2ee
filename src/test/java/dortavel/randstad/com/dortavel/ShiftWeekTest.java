package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;

import app.shifts.ShiftCalendarFragment2;

/** The week view of the own shifts, opened from the month calendar's menu (drawer 18). */
public class ShiftWeekTest extends ShiftScreens {

    @Test
    public void weekViewShowsTheShiftsOfThisWeek() throws Exception {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.schedule_board);
        waitFor("today's shift", () -> main.findViewById(R.id.listView) != null && rows(R.id.listView) > 0
                && row(R.id.listView, 0).findViewById(R.id.custom_list_planday_customer) != null);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_week_view));
        waitFor("the week's shifts", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShiftCalendarFragment2
                && loaded() && rows(R.id.listView) > 0);

        // The stand-in's own shifts lie today, in 1 and 2 days and 3 days ago; the week runs Monday to Sunday.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        int expected = 0;
        for (int offset : new int[] {0, 1, 2, -3}) {
            LocalDate day = LocalDate.now().plusDays(offset);
            if (!day.isBefore(monday) && day.isBefore(monday.plusDays(7))) expected++;
        }
        assertEquals(expected, rows(R.id.listView));
        boolean today = false;
        for (int i = 0; i < rows(R.id.listView); i++) {
            // The absence three days back (Thursday to Sunday in this week) is a row without the shift's day view.
            if (row(R.id.listView, i).findViewById(R.id.custom_list_planday_dom) == null) continue;
            today |= String.valueOf(LocalDate.now().getDayOfMonth()).equals(text(row(R.id.listView, i), R.id.custom_list_planday_dom).replaceFirst("^0", ""));
        }
        assertTrue("today's shift in the week", today);
    }
}
