/*
 * Checks the list of unconfirmed shifts. Each test opens it and waits for its count. One test
 * acknowledges the first shift and sees the count drop and the next shift move up. Another finds
 * nothing sent when the session lacks legitimation. The last sees login asked for again after the
 * session ends.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** Acknowledging planned shifts in the list of unacknowledged shifts (drawer 19). */
public class ShiftListTest extends ShiftScreens {

    private void openList() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.shift_conflicts);
        // A non-empty count marks the list as loaded.
        waitFor("the shift count", () -> main.findViewById(R.id.countView) != null && !text(main.getWindow().getDecorView(), R.id.countView).isEmpty());
    }

    @Test
    public void acknowledgedShiftLeavesTheList() throws Exception {
        openList();
        View root = main.getWindow().getDecorView();
        assertEquals("02", text(root, R.id.countView));
        View first = row(R.id.listView, 0);
        assertEquals("Muster Logistik GmbH", text(first, R.id.properties_name_text));
        assertEquals("Wareneingang", text(first, R.id.properties_department_text));
        // The shift's comment is behind a button that says so.
        assertEquals(main.getString(R.string.comment_show), laidOut(first.<android.widget.TextView>findViewById(R.id.properties_comment_button)).getText().toString());
        assertEquals(main.getString(R.string.acknowledge), text(first, R.id.properties_action_button));

        assertTrue(tap(first.findViewById(R.id.properties_action_button)));
        // Acknowledging reloads the list: the count going from 02 to 01 marks the reload, and the
        // second shift becomes row 0.
        waitFor("the reload", () -> text(root, R.id.countView).equals("01"));
        assertEquals("Warenausgang", text(row(R.id.listView, 0), R.id.properties_department_text));
    }

    @Test
    public void withoutLegitimationNothingIsSent() throws Exception {
        openList();
        // Changed after the list has loaded, so only the tap meets the missing legitimation.
        ThisApplication.sessionData.legitimationStatus = 1;
        tap(row(R.id.listView, 0).findViewById(R.id.properties_action_button));
        assertEquals(main.getString(R.string.KeineLegistimation), waitForAlert());
        pressOk();
        ((android.widget.TextView) main.findViewById(R.id.countView)).setText("");
        refresh();
        waitFor("the reload", () -> !text(main.getWindow().getDecorView(), R.id.countView).isEmpty());
        // Still 02, because the refused tap sent nothing.
        assertEquals("02", text(main.getWindow().getDecorView(), R.id.countView));
    }

    @Test
    public void endedSessionAsksForLoginAgain() throws Exception {
        openList();
        // The changed token makes the server answer the refresh's call with Code 600.
        endSession();
        refresh();
        assertSessionEnded();
    }
}
