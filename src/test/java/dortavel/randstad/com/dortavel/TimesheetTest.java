package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import java.time.LocalDate;

/** The timesheet of the current week (drawer 4): week totals and one day's bookings. */
public class TimesheetTest extends ShiftScreens {

    @Test
    public void weekTotalsAndADaysBookings() throws Exception {
        launchLoggedIn();
        openDrawer(4);
        View root = main.getWindow().getDecorView();
        // The stand-in holds yesterday's booking 06:00-14:30 with a 30-minute break.
        waitFor("the week totals", () -> main.findViewById(R.id.summaryWorktimeView) != null
                && text(root, R.id.summaryWorktimeView).equals("08:00"));
        assertEquals("00:30", text(root, R.id.summaryPauseView));

        tapDay(R.id.calView, LocalDate.now().minusDays(1));
        waitFor("the day's bookings", () -> row(R.id.idListView, 0).findViewById(R.id.lblStart) != null);
        View booking = row(R.id.idListView, 0);
        assertEquals("06:00", text(booking, R.id.lblStart));
        assertEquals("14:30", text(booking, R.id.lblEnd));
        assertEquals("00:30", text(booking, R.id.lblBreak));
        assertEquals("08:00", text(booking, R.id.lblWorkingTime));
        assertEquals("BR-2024-118 Lager", text(booking, R.id.lblOrderRef));
    }
}
