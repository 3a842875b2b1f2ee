/*
 * Robolectric tests of the availability calendar reached through the schedule drawer group: a
 * tapped day lists its entry, and a tapped entry starts an edit screen for a result. Robolectric
 * only records that start, so editTomorrow builds the edit activity from the recorded intent and
 * keeps the record in started. A test that saves then hands the activity's result code and intent
 * back to main with receiveResult, and that makes the list and calendar reload. The screen is
 * driven only through helpers inherited from ShiftScreens.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import dortavel.randstad.com.dortavel.Schichtplanung.MeineVerfuegbarkeitEditActivity;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/** The own availability by day (drawer 21). */
public class AvailabilityTest extends ShiftScreens {

    /**
     * Native graphics mode lets readableOnScreen and the z checks below work on real drawing and
     * layout.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDaysAvailabilityShows() throws Exception {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.availabilities);
        // The stand-in holds: tomorrow available 06:00-14:00, the day after not available all day.
        tapDay(R.id.calendarView, LocalDate.now().plusDays(1));
        // The second condition keeps waiting while row 0 has no shift_text view, so the reads that
        // follow never get a null view.
        waitFor("tomorrow's entry", () -> rows(R.id.listNews) > 0 && row(R.id.listNews, 0).findViewById(R.id.shift_text) != null);
        assertEquals(main.getString(R.string.daycard_available), text(row(R.id.listNews, 0), R.id.shift_text));
        assertTrue(readableOnScreen(row(R.id.listNews, 0).findViewById(R.id.shift_text)));
        // The drawn row: day, status and times are laid out and drawn over its button, not under it.
        View button = row(R.id.listNews, 0).findViewById(R.id.shift_root);
        // The status view is read for each of the three ids, and the times view is read for the
        // day_date, shift_text and shift_from ids.
        for (int id : new int[] {R.id.day_date, R.id.shift_text, R.id.shift_from}) {
            View shown = laidOut(row(R.id.listNews, 0).findViewById(id));
            // Two getParent calls reach the container each text sits in, and its z is compared
            // with the row button's z. A lower z would draw the texts under the button.
            assertTrue(((View) shown.getParent().getParent()).getZ() >= button.getZ());
        }

        tapDay(R.id.calendarView, LocalDate.now().plusDays(2));
        // The list still shows tomorrow's row after this tap, so a row count alone would pass at
        // once. The wait therefore matches the not-available text of the newly loaded day.
        waitFor("the next day's entry", () -> rows(R.id.listNews) > 0 && text(row(R.id.listNews, 0), R.id.shift_text)
                .equals(main.getString(R.string.daycard_not_available)));
        assertEquals(main.getString(R.string.daycard_all_day), text(row(R.id.listNews, 0), R.id.shift_from));
        assertTrue(readableOnScreen(row(R.id.listNews, 0).findViewById(R.id.shift_text)));
    }

    /**
     * This is null until editTomorrow sets it. editADaysAvailability passes its intent to
     * receiveResult so main takes the result as the answer to that very start.
     */
    private ShadowActivity.IntentForResult started;

    /** Drawer 21, tomorrow's entry (available 06:00-14:00), tapped: the edit screen as it opens. */
    private MeineVerfuegbarkeitEditActivity editTomorrow() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.availabilities);
        tapDay(R.id.calendarView, LocalDate.now().plusDays(1));
        waitFor("tomorrow's entry", () -> rows(R.id.listNews) > 0 && row(R.id.listNews, 0).findViewById(R.id.shift_root) != null);
        // The stored times are checked before the tap, so a later edit test starts from a known
        // 06:00 to 14:00 entry.
        assertEquals("06:00 - 14:00", text(row(R.id.listNews, 0), R.id.shift_from));
        assertTrue(tap(row(R.id.listNews, 0).findViewById(R.id.shift_root)));
        // This takes the recorded start off Robolectric's queue, so it can be read only once per
        // tap.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MeineVerfuegbarkeitEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() runs the edit activity through create, start and resume with the tapped entry's
        // intent, as a real launch would.
        MeineVerfuegbarkeitEditActivity form = Robolectric.buildActivity(MeineVerfuegbarkeitEditActivity.class, started.intent).setup().get();
        assertTrue(shownWhole(form.getSupportActionBar().getCustomView().findViewById(R.id.imgBack)));
        return form;
    }

    private static String field(Activity form, int id) {
        // This throws ClassCastException if the id names a view other than UIRSPTInput.
        return ((UIRSPTInput) form.findViewById(id)).getEtField().getText().toString();
    }

    /** Taps a time field and sets the time in the app's picker, OK. */
    private static void pickTime(Activity form, int id, int hour, int minute) throws InterruptedException {
        assertTrue(tap(((UIRSPTInput) form.findViewById(id)).getEtField()));
        View picker = waitForShownDialogWith(R.id.tp);
        TimePicker time = picker.findViewById(R.id.tp);
        time.setHour(hour);
        time.setMinute(minute);
        click(picker, R.id.bOK);
        // Waiting for the dialog to close keeps the next pickTime from finding this dialog's
        // TimePicker still showing.
        waitFor("the picker to close", () -> showing(R.id.tp) == null);
    }

    /** Tomorrow's entry as the stand-in stores it. */
    private com.google.gson.JsonObject storedTomorrow() throws Exception {
        // BASIC_ISO_DATE gives the eight-digit yyyyMMdd form, which is how each record's date
        // field is matched.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        for (com.google.gson.JsonElement e : shiftRecords().getAsJsonArray("availability")) {
            if (day.equals(e.getAsJsonObject().get("date").getAsString())) return e.getAsJsonObject();
        }
        // If no record has tomorrow's date, the result is null and a caller's .get throws.
        return null;
    }

    @Test
    public void editADaysAvailability() throws Exception {
        MeineVerfuegbarkeitEditActivity form = editTomorrow();
        assertEquals(main.getString(R.string.L_AVAILABLE), field(form, R.id.rsptinput_0));
        assertEquals("06:00", field(form, R.id.rsptinput_1));
        assertEquals("14:00", field(form, R.id.rsptinput_2));

        // not available, 08:00-16:30
        assertTrue(tap(((UIRSPTInput) form.findViewById(R.id.rsptinput_0)).getEtField()));
        // The string picker's row 1 is the unavailable choice, as the check on rsptinput_0 below
        // confirms.
        ListView choices = waitForShownDialogWith(R.id.lvStringPicker).findViewById(R.id.lvStringPicker);
        tap(shownRow(choices, 1).findViewById(R.id.cbRow));
        // OK is looked up in whichever dialog shows the string picker, because choices is a view
        // inside it, not the dialog.
        click(showing(R.id.lvStringPicker).getWindow().getDecorView(), R.id.bOK);
        assertEquals(main.getString(R.string.L_UNAVAILABLE), field(form, R.id.rsptinput_0));
        pickTime(form, R.id.rsptinput_1, 8, 0);
        pickTime(form, R.id.rsptinput_2, 16, 30);
        assertEquals("08:00", field(form, R.id.rsptinput_1));
        assertEquals("16:30", field(form, R.id.rsptinput_2));

        tap(form.findViewById(R.id.btnSave));
        // A successful save finishes the edit activity. Waiting on isFinishing keeps the result
        // code from being read before it is set.
        waitFor("the save", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor("the new entry", () -> loaded() && rows(R.id.listNews) > 0 && text(row(R.id.listNews, 0), R.id.shift_from).equals("08:00 - 16:30"));
        // Exactly one row means the save replaced tomorrow's entry rather than adding a second
        // one.
        assertEquals(1, rows(R.id.listNews));
        assertEquals(main.getString(R.string.daycard_not_available), text(row(R.id.listNews, 0), R.id.shift_text));
        // The reloaded month marks tomorrow with one dot, its new one, not the old one as well.
        android.widget.TextView day = cell(main.findViewById(R.id.calendarView), String.valueOf(LocalDate.now().plusDays(1).getDayOfMonth()));
        // Only CircleMarkerSpan spans over the whole cell text are counted, so other styling does
        // not affect the count.
        assertEquals(1, ((android.text.Spanned) day.getText()).getSpans(0, day.length(), ui.highlight.CircleMarkerSpan.class).length);
    }

    @Test
    public void endBeforeStartIsRefusedWithTheServersText() throws Exception {
        MeineVerfuegbarkeitEditActivity form = editTomorrow();
        pickTime(form, R.id.rsptinput_1, 16, 0);
        pickTime(form, R.id.rsptinput_2, 8, 0);
        tap(form.findViewById(R.id.btnSave));
        assertEquals("Das Ende muss nach dem Beginn liegen.", takeAlert());
        assertFalse(form.isFinishing());
        // The stored von still ends in 0600, so the refused save wrote nothing. For that check,
        // storedTomorrow must find the record.
        assertTrue(storedTomorrow().get("von").getAsString().endsWith("0600"));
    }

    @Test
    public void emptyModeOnlyShowsTheHint() throws Exception {
        launchLoggedIn();
        // The flag is set after login and before the drawer opens, so the list loads normally and
        // only the tap on the entry is affected.
        ThisApplication.sessionData.emptyMode = 1;
        openDrawerEntry(R.string.title_drawer_schedule, R.string.availabilities);
        tapDay(R.id.calendarView, LocalDate.now().plusDays(1));
        waitFor("tomorrow's entry", () -> rows(R.id.listNews) > 0 && row(R.id.listNews, 0).findViewById(R.id.shift_root) != null);
        assertTrue(tap(row(R.id.listNews, 0).findViewById(R.id.shift_root)));
        assertEquals(main.getString(R.string.leermodus_hint), takeAlert());
        // Null here means no edit screen was started: the hint alert is the only outcome.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
