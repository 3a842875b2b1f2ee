/*
 * Checks applying for an open shift from the schedule group of the drawer. openList waits until
 * the summary hint has text, which shows the list reply has been drawn. The applying test reads
 * the first row's fields, confirms the application in two alerts, and waits for the reload to show
 * the button as applied and disabled. The simulation test sets sessionData.simulationMode after
 * loading, expects a refusal alert, and after a refresh finds the button still offering to apply,
 * so nothing was sent.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** Applying for an open shift (drawer 20). */
public class OpenShiftsTest extends ShiftScreens {

    private void openList() throws InterruptedException {
        launchLoggedIn();
        // The wait needs both the view and non-empty text, because the hint exists before the
        // reply fills it.
        openDrawerEntry(R.string.title_drawer_schedule, R.string.open_shifts);
        waitFor("the open shifts", () -> main.findViewById(R.id.vacation_summary_hint) != null
                && !text(main.getWindow().getDecorView(), R.id.vacation_summary_hint).isEmpty());
    }

    /** The title the showing alert draws. */
    private static String alertTitle() {
        // The alert's title view has no id in the app's R, so its id is looked up among the
        // system's android resources.
        return text(dialog().getWindow().getDecorView(), android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyForAnOpenShift() throws Exception {
        openList();
        assertTrue("the menu button shows its word", showsItsWord(main.findViewById(R.id.action_menu)));
        // The summary hint reads "02" for this user's open shifts.
        assertEquals("02", text(main.getWindow().getDecorView(), R.id.vacation_summary_hint));
        View first = row(R.id.vacation_list_2, 0);
        assertEquals("Wareneingang", text(first, R.id.appliedfor_department_text));
        // The comment button (shown for a shift with a comment, this one has none) has its word.
        assertEquals(main.getString(R.string.comment_show), text(first, R.id.appliedfor_comment_button));
        assertEquals(main.getString(R.string.applyme), text(first, R.id.appliedfor_action_button));

        assertTrue(tap(first.findViewById(R.id.appliedfor_action_button)));
        assertEquals(main.getString(R.string.offers_confirm_new_application_text), waitForAlert());
        // Without simulation mode the confirmation title must not mention it; the title is the
        // failure message.
        assertFalse(alertTitle(), alertTitle().contains("Simulationsmodus"));
        pressOk();
        assertEquals(main.getString(R.string.shift_applied), waitForAlert());
        pressOk();
        // rows(...) > 0 guards row(...) while the list is being rebuilt after the application.
        waitFor("the reload", () -> rows(R.id.vacation_list_2) > 0 && text(row(R.id.vacation_list_2, 0), R.id.appliedfor_action_button)
                .equals(main.getString(R.string.applyme_applied)));
        assertFalse(row(R.id.vacation_list_2, 0).findViewById(R.id.appliedfor_action_button).isEnabled());
    }

    @Test
    public void simulationModeSendsNothing() throws Exception {
        openList();
        // Set after the list has loaded, so only the apply path sees the mode.
        ThisApplication.sessionData.simulationMode = 1;
        tap(row(R.id.vacation_list_2, 0).findViewById(R.id.appliedfor_action_button));
        assertTrue(waitForAlert().contains("keine Bewerbung möglich"));
        pressOk();
        // After a refresh the button still offers to apply, so no application reached the server.
        refresh();
        waitFor("the reload", () -> rows(R.id.vacation_list_2) > 0 && text(row(R.id.vacation_list_2, 0), R.id.appliedfor_action_button)
                .equals(main.getString(R.string.applyme)));
    }
}
