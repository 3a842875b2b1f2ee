package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalDate;

/** The own availability by day (drawer 21). */
public class AvailabilityTest extends ShiftScreens {

    @Test
    public void aDaysAvailabilityShows() throws Exception {
        launchLoggedIn();
        openDrawer(21);
        idle();
        // The stand-in holds: tomorrow available 06:00-14:00, the day after not available all day.
        tapDay(R.id.calendarView, LocalDate.now().plusDays(1));
        waitFor("tomorrow's entry", () -> row(R.id.listNews, 0).findViewById(R.id.shift_text) != null);
        assertEquals(main.getString(R.string.daycard_available), text(row(R.id.listNews, 0), R.id.shift_text));

        tapDay(R.id.calendarView, LocalDate.now().plusDays(2));
        waitFor("the next day's entry", () -> text(row(R.id.listNews, 0), R.id.shift_text)
                .equals(main.getString(R.string.daycard_not_available)));
        assertEquals(main.getString(R.string.daycard_all_day), text(row(R.id.listNews, 0), R.id.shift_from));
    }
}
