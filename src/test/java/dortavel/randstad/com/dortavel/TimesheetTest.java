package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import com.google.gson.JsonObject;

import java.time.LocalDate;

/** The timesheet of the current week (drawer 4): week totals, a day's booking details, one day's bookings. */
public class TimesheetTest extends ShiftScreens {

    @Test
    public void weekTotalsAndADaysBookings() throws Exception {
        // The stand-in holds a booking 06:00-14:30 with a 30-minute break, yesterday; on a Monday or
        // the 1st yesterday is outside the week or month on screen, so there it is today's.
        LocalDate today = LocalDate.now(), day = today.minusDays(1);
        if (day.getDayOfWeek() == java.time.DayOfWeek.SUNDAY || day.getMonth() != today.getMonth()) day = today;
        shiftRecords().getAsJsonArray("bookings").get(0).getAsJsonObject().addProperty("day", day.toEpochDay() - today.toEpochDay());

        launchLoggedIn();
        openDrawerEntry(R.string.my_randstad, R.string.timesheet_overview);
        View root = main.getWindow().getDecorView();
        waitFor("the week totals", () -> main.findViewById(R.id.summaryWorktimeView) != null
                && text(root, R.id.summaryWorktimeView).equals("08:00"));
        assertEquals("00:30", text(root, R.id.summaryPauseView));
        // The week view offers no "+": its buttons need a chosen day.
        assertFalse(main.findViewById(R.id.fabMain).isShown());
        // The calendar's weekday header names each day once (on a month not starting on Monday
        // the 1st's weekday came first, then again in its place).
        ViewGroup header = (ViewGroup) ((ViewGroup) main.findViewById(R.id.calView)).getChildAt(1);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < 7; i++) {
            TextView name = laidOut((TextView) header.getChildAt(i));
            names.add(name.getText().toString());
        }
        assertEquals(names.toString(), 7, names.size());

        // The day's row of the week opens the booking details of that day.
        android.widget.ListView weekList = main.findViewById(R.id.idListView);
        waitFor("the week's row", () -> weekList.getChildCount() > 0);
        assertTrue(tap(shownRow(weekList, 0)));
        org.robolectric.android.controller.ActivityController<BuchungsdetailsActivity> screen = org.robolectric.Robolectric.buildActivity(BuchungsdetailsActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
        android.app.Activity details = screen.get();
        View shown = details.getWindow().getDecorView(), total = shown.findViewById(R.id.tvWorkTimeDuration);
        assertTrue(shownWhole(shown.findViewById(R.id.imgBackButton)));
        android.widget.ListView bookings = details.findViewById(R.id.lstBuchungen);
        waitFor("the details", () -> bookings.getChildCount() > 0 && text(shown, R.id.tvWorkTimeDuration).equals("08:00 Std."));
        laidOut(total);
        assertEquals("00:30 Std.", text(shown, R.id.tvWorkTimeBreak));
        assertTrue(text(shown, R.id.tvDate).endsWith(day.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        View detail = shownRow(bookings, 0);
        assertEquals("06:00", text(detail, R.id.lblStart));
        assertEquals("14:30", text(detail, R.id.lblEnd));
        assertEquals("BR-2024-118 Lager", text(detail, R.id.lblOrderRef));

        // The booking's form: a time field's picker, closed with Abbrechen or with OK, stays closed when
        // the form lays out again (as it does when its window has the focus back).
        assertTrue(tap(detail));
        View form = waitForShownDialogWith(R.id.simpleExpandableListView);
        waitFor("the booking's values", () -> loaded() && BookingTest.input(form, "Geht") != null);
        // A time set and then cancelled, on the time step and then on the date step, leaves the field as it was.
        String before = BookingTest.input(form, "Geht").getEtField().getText().toString();
        assertTrue(tap(BookingTest.input(form, "Geht").getEtField()));
        View picker = waitForShownDialogWith(R.id.bCancel);
        click(picker, R.id.bOK);
        android.widget.TimePicker time = picker.findViewById(R.id.tp);
        waitFor("the time step", () -> time.getVisibility() == View.VISIBLE);
        time.setHour(17);
        click(picker, R.id.bCancel);
        waitFor("the date step", () -> time.getVisibility() == View.GONE);
        click(picker, R.id.bCancel);
        form.findViewById(R.id.simpleExpandableListView).requestLayout();
        idle();
        assertEquals(null, showing(R.id.bCancel));
        assertEquals(before, BookingTest.input(form, "Geht").getEtField().getText().toString());
        BookingTest.pickTime(form, "Geht", 13, 0);
        form.findViewById(R.id.simpleExpandableListView).requestLayout();
        idle();
        assertEquals(null, showing(R.id.bCancel));
        assertTrue(BookingTest.input(form, "Geht").getEtField().getText().toString().endsWith("13:00"));
        click(form, R.id.actionbar_button_1);

        leave(screen);
        tapDay(R.id.calView, day);
        waitFor("the day's bookings", () -> rows(R.id.idListView) > 0 && row(R.id.idListView, 0).findViewById(R.id.lblStart) != null);
        View booking = row(R.id.idListView, 0);
        assertEquals("06:00", text(booking, R.id.lblStart));
        assertEquals("14:30", text(booking, R.id.lblEnd));
        assertEquals("00:30", text(booking, R.id.lblBreak));
        assertEquals("08:00", text(booking, R.id.lblWorkingTime));
        assertEquals("BR-2024-118 Lager", text(booking, R.id.lblOrderRef));
    }

    /** The assignment picked in the timesheet's chooser is the one whose booking details open from its week row. */
    @Test
    public void anotherAssignmentsBookingDetails() throws Exception {
        JsonObject shifts = shiftRecords();
        JsonObject other = shifts.getAsJsonArray("assignments").get(1).getAsJsonObject();
        other.addProperty("toDay", 30);
        JsonObject booking = shifts.getAsJsonArray("bookings").get(0).getAsJsonObject().deepCopy();
        booking.addProperty("buchid", "B-9002");
        booking.addProperty("EinsatzID", "4650");
        booking.addProperty("day", 0);
        booking.addProperty("Kommt", "0800");
        booking.addProperty("Geht", "1200");
        booking.addProperty("Pause1Dauer", "0");
        shifts.getAsJsonArray("bookings").add(booking);

        launchLoggedIn();
        openDrawerEntry(R.string.my_randstad, R.string.timesheet_overview);
        waitFor("the timesheet", () -> main.findViewById(R.id.einsatzSelect) != null && loaded());
        click(main.getWindow().getDecorView(), R.id.einsatzSelect);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<EinsatzauswahlActivity> screen = org.robolectric.Robolectric.buildActivity(EinsatzauswahlActivity.class, started.intent).setup();
        EinsatzauswahlActivity pick = screen.get();
        android.widget.ListView list = pick.findViewById(R.id.list_view);
        waitFor("the assignments", () -> loaded() && list.getAdapter().getCount() == 1);
        tap(pick.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_more));
        android.widget.ListView choices = ClockingTest.listIn(dialog().getWindow().getDecorView());
        assertTrue(tap(shownRow(choices, 1)));
        waitFor("all assignments", () -> loaded() && list.getAdapter().getCount() == 2);
        tap(shownRow(list, 1).findViewById(R.id.chkOK));
        tap(pick.findViewById(R.id.ok_button));
        org.robolectric.Shadows.shadowOf(main).receiveResult(started.intent, org.robolectric.Shadows.shadowOf(pick).getResultCode(), org.robolectric.Shadows.shadowOf(pick).getResultIntent());
        closed(screen);

        android.widget.ListView weekList = main.findViewById(R.id.idListView);
        View root = main.getWindow().getDecorView();
        waitFor("the other assignment's week", () -> loaded() && text(root, R.id.summaryWorktimeView).equals("04:00") && weekList.getChildCount() > 0);
        assertTrue(tap(shownRow(weekList, 0)));
        android.app.Activity details = org.robolectric.Robolectric.buildActivity(BuchungsdetailsActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        android.widget.ListView bookings = details.findViewById(R.id.lstBuchungen);
        waitFor("the details", () -> bookings.getChildCount() > 0);
        View detail = shownRow(bookings, 0);
        assertEquals("08:00", text(detail, R.id.lblStart));
        assertEquals("12:00", text(detail, R.id.lblEnd));
    }
}
