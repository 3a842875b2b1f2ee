/*
 * Robolectric tests of the clocking screen opened from the working-hours drawer group. They walk a
 * shift from clock-in through pause start and end to clock-out, reading button visibility after
 * each step. They also cover a clock-out before any clock-in, and the change of assignment through
 * EinsatzauswahlActivity, started for a result and answered by hand with receiveResult.
 * openClocking stops as soon as the clocking fragment is attached, and every test then waits for
 * loaded() before it taps anything.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;

/** Clocking in and out on the booking screen (drawer 2) of the current assignment. */
public class ClockingTest extends ShiftScreens {

    private View root() {
        // The decor view is searched so that ids from the fragment and from the activity's own
        // layout are all found.
        return main.getWindow().getDecorView();
    }

    private boolean shows(int id) {
        // This throws NullPointerException if the id is not in the current view tree.
        return root().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the screen; its overview request is sent but its reply not yet taken in. */
    private void openClocking() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_working_hours, R.string.time_clock);
        // One task at a time, so the overview's reply is not taken in before the screen shows.
        for (int i = 0; i < 200 && !(main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.absence.ClockingFragment); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void clockInPauseAndClockOut() throws Exception {
        openClocking();
        waitFor("the overview", ShiftScreens::loaded);
        // The reset item's placeholder keeps its size in the bar (at most 32 dp there), so its word shows whole.
        android.graphics.drawable.Drawable reset = laidOut(root().<android.widget.TextView>findViewById(R.id.clocking_reset)).getCompoundDrawables()[0];
        // Index 0 is the left compound drawable. Bounds at least as large as its intrinsic size
        // mean the bar did not shrink it.
        assertTrue(reset.getBounds().width() >= reset.getIntrinsicWidth() && reset.getBounds().height() >= reset.getIntrinsicHeight());
        assertEquals("Muster Logistik GmbH, Lager Dortmund", text(laidOut(root().findViewById(R.id.textEinsatz)), R.id.textEinsatz));

        // Each button is told by its word.
        assertEquals(main.getString(R.string.clocking_come), text(laidOut(root().findViewById(R.id.labelStart)), R.id.labelStart));
        // The assignment has two shift codes, so Kommen asks for one first (the first is preset); a tap on the second's name picks it.
        click(root(), R.id.buttonCome);
        View picker = waitForShownDialogWith(R.id.lvListPicker);
        ListView codes = picker.findViewById(R.id.lvListPicker);
        // The wait needs exactly two codes before row 1 is read, because shownRow on a shorter
        // list would miss that row.
        waitFor("the shift codes", () -> codes.getAdapter().getCount() == 2);
        assertEquals("Spätschicht", text(shownRow(codes, 1), R.id.pickerItemText1));
        tap(shownRow(codes, 1).findViewById(R.id.pickerItemText1));
        click(picker, R.id.bOk);
        assertEquals(main.getString(R.string.bookingOk), takeAlert());
        JsonArray bookings = shiftRecords().getAsJsonArray("bookings");
        // The last element of the bookings array is taken as the booking just made. Its shift code
        // shows the second entry was sent, not the preset first one.
        assertEquals("S", bookings.get(bookings.size() - 1).getAsJsonObject().get("Schichtcode_name").getAsString());
        // The assignment's only order reference goes with the booking.
        assertEquals("R-1", bookings.get(bookings.size() - 1).getAsJsonObject().get("Bestellref_id").getAsString());
        // After clock-in, Go and pause start show and Come is hidden.
        waitFor("the running shift", () -> shows(R.id.buttonGo) && !shows(R.id.buttonCome) && shows(R.id.buttonPauseStart));
        // The pattern wants a start time, a dash and nothing after it, e.g. "08:15 - ".
        assertTrue(text(laidOut(root().findViewById(R.id.buchungVonBis)), R.id.buchungVonBis).matches("\\d\\d:\\d\\d - "));
        assertEquals(main.getString(R.string.clocking_go), text(laidOut(root().findViewById(R.id.labelEnd)), R.id.labelEnd));
        assertEquals(main.getString(R.string.clocking_pause_start), text(laidOut(root().findViewById(R.id.pauseLabelEnd)), R.id.pauseLabelEnd));

        click(root(), R.id.buttonPauseStart);
        assertEquals(main.getString(R.string.pauseBuchungOk), takeAlert());
        // During a pause, clock-out is hidden as well as pause start.
        waitFor("the running pause", () -> shows(R.id.buttonPauseEnd) && !shows(R.id.buttonGo));
        assertTrue(text(root(), R.id.pause).startsWith("Pause seit"));
        assertEquals(main.getString(R.string.clocking_pause_end), text(laidOut(root().findViewById(R.id.pauseLabelStart)), R.id.pauseLabelStart));

        click(root(), R.id.buttonPauseEnd);
        assertEquals(main.getString(R.string.pauseBuchungOk), takeAlert());
        waitFor("the shift again", () -> shows(R.id.buttonGo) && !shows(R.id.buttonPauseEnd));

        click(root(), R.id.buttonGo);
        assertEquals(main.getString(R.string.bookingOk), takeAlert());
        // A closed shift shows both times, e.g. "08:15 - 16:40", and Come again.
        waitFor("the closed shift", () -> shows(R.id.buttonCome) && text(root(), R.id.buchungVonBis).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
    }

    @Test
    public void refusalShowsServerText() throws Exception {
        openClocking();
        waitFor("the overview", ShiftScreens::loaded);
        // Go is tapped with no shift running, so the server's refusal text must reach the alert
        // unchanged.
        click(root(), R.id.buttonGo);
        assertEquals("Sie sind nicht eingestempelt.", takeAlert());
    }

    @Test
    public void pickAnotherAssignment() throws Exception {
        openClocking();
        waitFor("the overview", ShiftScreens::loaded);
        click(root(), R.id.textEinsatz);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        EinsatzauswahlActivity pick = org.robolectric.Robolectric.buildActivity(EinsatzauswahlActivity.class, started.intent).setup().get();
        ListView list = pick.findViewById(R.id.list_view);
        // At first only assignments with mobile time recording, the current one ticked.
        waitFor("the assignments", () -> loaded() && list.getAdapter().getCount() == 1);
        View current = shownRow(list, 0);
        assertTrue(((android.widget.CheckBox) current.findViewById(R.id.chkOK)).isChecked());

        // Untick it: OK without a pick only asks for one.
        assertTrue(tap(current.findViewById(R.id.chkOK)));
        tap(pick.findViewById(R.id.ok_button));
        assertEquals(pick.getString(R.string.lang_ml_bitteeineneinsatzauswaehlen), takeAlert());
        // Without a ticked row, OK leaves the picker open.
        assertTrue(!pick.isFinishing());

        // The menu's second entry lists all assignments.
        tap(pick.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_more));
        ListView choices = listIn(dialog().getWindow().getDecorView());
        // Row 1 of the menu dialog's list is the entry that widens the list to all assignments.
        assertTrue(tap(shownRow(choices, 1)));
        waitFor("all assignments", () -> loaded() && list.getAdapter().getCount() == 2);
        View other = shownRow(list, 1);
        assertEquals("Beispiel Handel KG, Filiale Bochum", text(other, R.id.tvOChosenDeployment));
        assertTrue(tap(other.findViewById(R.id.chkOK)));
        tap(pick.findViewById(R.id.ok_button));
        assertTrue(pick.isFinishing());

        // The picker's own result code and intent are handed to main, as the framework would on
        // finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitFor("the new assignment", () -> loaded() && text(root(), R.id.textEinsatz).equals("Beispiel Handel KG, Filiale Bochum"));
        // The session's einsatzId changes to the picked assignment's id as a string.
        assertEquals("4650", dortavel.randstad.com.dortavel.global.ThisApplication.sessionData.einsatzId);
        // The running total for the new assignment includes 00:00, as nothing is booked on it yet.
        assertTrue(text(root(), R.id.zeitSumme).contains("00:00"));
    }

    /**
     * This searches depth-first and returns the first ListView found, the view itself included, or
     * null if the tree has none.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = listIn(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
