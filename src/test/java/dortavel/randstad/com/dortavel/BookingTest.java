package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/**
 * Entering and editing a booking in the timesheet (drawer 4) through the booking form: today's day,
 * the add button of the small menu (the assignment has stamped breaks), Kommen/Gehen through the
 * date picker, save, the reload after save.
 */
public class BookingTest extends ShiftScreens {
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));

    private void openToday() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.my_randstad, R.string.timesheet_overview);
        waitFor("the week", () -> main.findViewById(R.id.summaryWorktimeView) != null && loaded());
        tapDay(R.id.calView, LocalDate.now());
        waitFor("today's bookings", () -> rows(R.id.idListView) > 0);
    }

    /** The add button of the small menu, then the booking form once its values have come. */
    private View newBooking() throws InterruptedException {
        click(main.getWindow().getDecorView(), R.id.fabMain);
        // The menu's rows slide up above its button, on the screen, each with its word.
        assertEquals(main.getString(R.string.buchung_typ_gestempelte_zeit), text(laidOut(main.findViewById(R.id.fabText1)), R.id.fabText1));
        assertEquals(main.getString(R.string.buchung_typ_gestochene_pause), text(laidOut(main.findViewById(R.id.fabText2)), R.id.fabText2));
        click(main.getWindow().getDecorView(), R.id.fab1);
        return bookingForm();
    }

    private View bookingForm() throws InterruptedException {
        View form = waitForShownDialogWith(R.id.simpleExpandableListView);
        waitFor("the booking's values", () -> loaded() && input(form, "Kommt") != null);
        assertTrue(shownWhole(form.findViewById(R.id.actionbar_button_1)) && shownWhole(form.findViewById(R.id.actionbar_button_2)));
        return form;
    }

    /** The input of the form's row with that tag, as the form's list shows it. */
    static UIRSPTInput input(View view, String tag) {
        if (view instanceof UIRSPTInput) return tag.equals(view.getTag()) ? (UIRSPTInput) view : null;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            UIRSPTInput found = input(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    private static String shown(View form, String tag) {
        return input(form, tag).getEtField().getText().toString();
    }

    /** Taps the field, keeps the picker's day (the field's, or today), sets the time, OK. A filled field's time is the time step's start. */
    static void pickTime(View form, String tag, int hour, int minute) throws InterruptedException {
        String before = shown(form, tag);
        assertTrue(tap(input(form, tag).getEtField()));
        View picker = waitForShownDialogWith(R.id.bOK);
        click(picker, R.id.bOK);
        TimePicker time = picker.findViewById(R.id.tp);
        waitFor("the time step", () -> time.getVisibility() == View.VISIBLE);
        if (!before.isEmpty()) assertEquals(before.substring(before.length() - 5), String.format("%02d:%02d", time.getHour(), time.getMinute()));
        time.setHour(hour);
        time.setMinute(minute);
        click(picker, R.id.bOK);
        waitFor("the picker to close", () -> showing(R.id.bOK) == null);
    }

    private static void save(View form) {
        click(form, R.id.actionbar_button_2);
    }

    private View booking(int pos) {
        return row(R.id.idListView, pos);
    }

    /** True when the day's list shows a booking (an empty day shows a note or nothing). */
    private boolean showsBooking() {
        return rows(R.id.idListView) > 0 && booking(0).findViewById(R.id.lblStart) != null;
    }

    @Test
    public void enterABookingForTodayThenEditIt() throws Exception {
        // The stand-in's booking on another day of this week: the week's totals are not the day's.
        shiftRecords().getAsJsonArray("bookings").get(0).getAsJsonObject()
                .addProperty("day", LocalDate.now().getDayOfWeek() == java.time.DayOfWeek.MONDAY ? 1 : -1);
        openToday();
        assertFalse(showsBooking());

        View form = newBooking();
        assertEquals(TODAY, shown(form, "Zieldatum"));
        pickTime(form, "Kommt", 8, 0);
        pickTime(form, "Geht", 16, 30);
        assertEquals(TODAY + " 08:00", shown(form, "Kommt"));
        assertEquals(TODAY + " 16:30", shown(form, "Geht"));
        save(form);
        assertEquals(main.getString(R.string.kommtgehtEintragen), takeAlert());
        waitFor("the new booking", this::showsBooking);
        assertEquals("08:00", text(booking(0), R.id.lblStart));
        assertEquals("16:30", text(booking(0), R.id.lblEnd));
        assertEquals("08:30", text(booking(0), R.id.lblWorkingTime));
        // Above the day's rows, the day's totals.
        laidOut(main.findViewById(R.id.summaryWorktimeView));
        assertEquals("08:30", text(main.getWindow().getDecorView(), R.id.summaryWorktimeView));
        assertEquals("00:00", text(main.getWindow().getDecorView(), R.id.summaryPauseView));

        assertTrue(tap(booking(0)));
        form = bookingForm();
        assertEquals(TODAY + " 08:00", shown(form, "Kommt"));
        assertEquals(TODAY + " 16:30", shown(form, "Geht"));
        pickTime(form, "Geht", 17, 15);
        save(form);
        assertEquals(main.getString(R.string.kommtgehtEintragen), takeAlert());
        waitFor("the changed booking", () -> text(booking(0), R.id.lblEnd).equals("17:15"));
        assertEquals(1, rows(R.id.idListView));
        assertEquals("09:15", text(booking(0), R.id.lblWorkingTime));

        // A stamped pause (the small menu stays open) counts its span as pause, in its row and in the day's total,
        // and comes off the day's worked time, as it lies within the work booking.
        click(main.getWindow().getDecorView(), R.id.fab2);
        form = bookingForm();
        pickTime(form, "Kommt", 9, 30);
        pickTime(form, "Geht", 10, 5);
        save(form);
        assertEquals(main.getString(R.string.pauseEingetragen), takeAlert());
        waitFor("the pause", () -> rows(R.id.idListView) == 2);
        assertEquals("Pause|09:30|10:05|00:35|00:00", String.join("|", text(booking(1), R.id.lblAntragsart), text(booking(1), R.id.lblStart),
                text(booking(1), R.id.lblEnd), text(booking(1), R.id.lblBreak), text(booking(1), R.id.lblWorkingTime)));
        assertEquals("00:35", text(main.getWindow().getDecorView(), R.id.summaryPauseView));
        assertEquals("08:40", text(main.getWindow().getDecorView(), R.id.summaryWorktimeView));
    }

    @Test
    public void refusedSaveShowsTheServersTextAndKeepsTheForm() throws Exception {
        openToday();
        View form = newBooking();
        pickTime(form, "Kommt", 16, 0);
        pickTime(form, "Geht", 8, 0);
        save(form);
        assertEquals("Bitte geben Sie Kommen und Gehen an; Gehen muss nach Kommen liegen.", takeAlert());
        assertNotNull(showing(R.id.simpleExpandableListView));
        assertFalse(showsBooking());
    }

    @Test
    public void demoModeSavesNothing() throws Exception {
        openToday();
        dortavel.randstad.com.dortavel.global.ThisApplication.sessionData.demoMode = 1;
        View form = newBooking();
        pickTime(form, "Kommt", 8, 0);
        pickTime(form, "Geht", 16, 0);
        save(form);
        assertEquals(main.getString(R.string.demoModusBuchungMeldung3), takeAlert());
        click(form, R.id.actionbar_button_1);
        assertEquals(null, showing(R.id.simpleExpandableListView));
        refresh();
        waitFor("the reload", ShiftScreens::loaded);
        assertFalse(showsBooking());
    }
}
