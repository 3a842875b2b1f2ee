/*
 * Checks the vacation and time figures of the time account screen for two accounts. For the first
 * account, the values are read once, a vacation absence is cancelled from the absence list, and
 * the screen is opened again to see the days come back. The second reading depends on that
 * cancellation, so the steps must run in this order. For the second account, which has no vacation
 * account, only a notice and the balance stay visible.
 */
package app.absence;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;

/** Time account: vacation taken follows the vacation absences; without a vacation account only the time account shows. */
public class TimeAccountTest extends ScreenSteps {

    /**
     * Passes the view through laidOut before reading its text, so the value checked is the one on
     * the laid-out screen.
     */
    private String shown(int id) {
        return laidOut(main.<TextView>findViewById(id)).getText().toString();
    }

    @Test
    public void vacationFollowsAbsences() throws Exception {
        launchLoggedIn();
        waitFor("the home page", () -> main.findViewById(R.id.layoutSecond) != null);
        tap(main.findViewById(R.id.layoutSecond));
        waitForScreen(TimeAccountFragment.class, R.id.tarif_remaining_total);
        // The screen fills its values only after the server's reply, so the test waits for one
        // known value before reading the rest.
        waitFor("the values", () -> main.<TextView>findViewById(R.id.tarif_received_current_year).getText().toString().equals("17,0"));
        assertEquals("17,0", shown(R.id.tarif_received_current_year));
        assertEquals("3,0", shown(R.id.tarif_rest_prev_year));
        assertEquals("28,0", shown(R.id.tarif_entitlement_current_year));
        assertEquals("14,0", shown(R.id.tarif_remaining_total));
        assertEquals("16,0", shown(R.id.time_account_balance_new));

        // Cancelling the requested seven days of vacation gives them back. Opened from the home
        // page, the screen's menu button leads back home first.
        click(main.getWindow().getDecorView(), R.id.action_menu);
        // The absence list is reached from the drawer after returning home. Its first row is the
        // seven-day vacation request whose cancel button is tapped below.
        openDrawerEntry(R.string.my_randstad, R.string.menu_absences);
        ListView absences = waitForScreen(AbsenceListFragment.class, R.id.absence_list);
        waitForRows(absences, 3);
        tap(shownRow(absences, 0).findViewById(R.id.BStorno));
        waitForAlert("storniert");
        press(DialogInterface.BUTTON_POSITIVE);
        openDrawerEntry(R.string.title_drawer_working_hours, R.string.time_entries);
        waitForScreen(TimeAccountFragment.class, R.id.tarif_remaining_total);
        // Remaining days go from 14,0 to 21,0 and days taken this year from 17,0 to 10,0, a shift
        // of seven in each direction, matching the cancelled request.
        waitFor("the new values", () -> shown(R.id.tarif_remaining_total).equals("21,0"));
        assertEquals("10,0", shown(R.id.tarif_received_current_year));
    }

    @Test
    public void noVacationAccountShowsOnlyTheTimeAccount() throws Exception {
        logIn("jonas.becker", "Herbst2024!", "654321");
        // This account's home page raises the disability question, which must be answered before
        // the drawer is used.
        answerDisabilityQuestionNo();

        openDrawerEntry(R.string.title_drawer_working_hours, R.string.time_entries);
        // Waits for the error text view, not the vacation table, because for this account the
        // screen shows a notice in place of the vacation figures.
        waitForScreen(TimeAccountFragment.class, R.id.error_text);
        waitFor("the notice", () -> shown(R.id.error_text).equals("Für Ihren Einsatz wird kein Urlaubskonto geführt."));
        assertEquals(View.GONE, main.findViewById(R.id.tarif_section_table).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.behind_section_header).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.time_account_balance_new).getVisibility());
    }
}
