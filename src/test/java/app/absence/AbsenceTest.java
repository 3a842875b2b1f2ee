/*
 * Robolectric UI tests built on the ScreenSteps helpers: each test logs in, opens the absence list
 * from the home tile, waits for three rows, and then drives the list and the request form by taps,
 * waiting for dialogs, alerts and rows. The tests cover a request followed by its cancellation,
 * including the drawn status colour; the form's checks for reason and note; a user with an error
 * count; and a cancellation after the session token no longer matches. The expected texts are the
 * German strings the app shows.
 */
package app.absence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/** Absences: the home tile opens the list; a new request shows in it and can be cancelled. */
public class AbsenceTest extends ScreenSteps {

    private ListView openAbsences() throws InterruptedException {
        launchLoggedIn();
        waitFor("the home page", () -> main.findViewById(R.id.layoutFourth) != null);
        tap(main.findViewById(R.id.layoutFourth));
        // Waits until the absence list fragment is the shown screen, then returns its list view.
        ListView list = waitForScreen(AbsenceListFragment.class, R.id.absence_list);
        waitForRows(list, 3);
        return list;
    }

    /** Taps an input field of the form (its listener sits on the field's text). */
    private static void tap(Dialog form, int id) {
        tap(((UIRSPTInput) form.findViewById(id)).getEtField());
    }

    /** Opens the request form from the menu and picks the reason at the index. */
    private Dialog requestForm(int reason) throws InterruptedException {
        assertTrue(tap(main.findViewById(R.id.menu_add_absence)));
        Dialog form = waitForShowing(R.id.absenceReason);
        // A negative index opens the form without a reason, which the validation test uses.
        if (reason >= 0) pickReason(form, reason);
        return form;
    }

    private static void pickReason(Dialog form, int reason) throws InterruptedException {
        tap(form, R.id.absenceReason);
        // The picker is a separate dialog: wait for its rows, tick the row's checkbox, confirm
        // with OK, then let the main looper run.
        ListView reasons = waitForShowing(R.id.lvStringPicker).findViewById(R.id.lvStringPicker);
        waitForRows(reasons, 3);
        tap(shownRow(reasons, reason).findViewById(R.id.cbRow));
        tap(showing(R.id.bOK).findViewById(R.id.bOK));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestAndCancelAnAbsence() throws Exception {
        ListView list = openAbsences();
        // The menu's item leaves the bar's title room for one line.
        assertEquals(1, ((TextView) laidOut(main.findViewById(R.id.action_title))).getLineCount());
        assertEquals("Urlaub", text(shownRow(list, 0), R.id.absence_text));
        assertEquals("beantragt", text(shownRow(list, 0), R.id.absence_status));
        // The row shows its status colour behind its texts, which stay readable on it.
        TextView status = shownRow(list, 0).findViewById(R.id.absence_status);
        // Samples the status view at its right edge, half way down, where the status colour shows
        // past the text.
        assertEquals(0xFFFFB511, drawnColor(status, status.getWidth() - 1, status.getHeight() / 2));
        assertTrue(readableOnScreen(status));
        // A tap on the row opens it in the form, worded for a change.
        assertTrue(tap(shownRow(list, 0)));
        Dialog edit = waitForShowing(R.id.tvDialogAbsenceTitle);
        TextView title = laidOut(edit.findViewById(R.id.tvDialogAbsenceTitle));
        assertEquals(main.getString(R.string.absence_new_heading_edit), title.getText().toString());
        tap(edit.findViewById(R.id.btnDialogPopupClose));
        idle();

        // Reason index 2 ends as a new top row reading "Sonstiges".
        Dialog form = requestForm(2);
        tap(form, R.id.absenceExtra);
        ListView kinds = waitForShowing(R.id.lvStringPicker).findViewById(R.id.lvStringPicker);
        tap(shownRow(kinds, 0).findViewById(R.id.cbRow));
        tap(showing(R.id.bOK).findViewById(R.id.bOK));
        idle();
        tap(form.findViewById(R.id.dialogAbsenceSubmit));
        idle();
        // Reasons with a hint ask first; then the send option.
        press(DialogInterface.BUTTON_POSITIVE);
        tap(waitForShowing(R.id.modalSendImmediately).findViewById(R.id.modalSendImmediately));
        // After the success alert the list reloads from three rows to four, with the new request
        // on top.
        waitForAlert("Ihr Antrag wurde übermittelt.");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForRows(list, 4);
        assertEquals("Sonstiges", text(shownRow(list, 0), R.id.absence_text));
        assertEquals("beantragt", text(shownRow(list, 0), R.id.absence_status));

        tap(shownRow(list, 0).findViewById(R.id.BStorno));
        waitForAlert("Die Abwesenheit wurde storniert.");
        // The list is emptied while it reloads.
        waitFor("the cancelled row", () -> list.getAdapter().getCount() > 0
                && text(shownRow(list, 0), R.id.absence_status).equals("storniert"));
    }

    @Test
    public void requestNeedsReasonAndNote() throws Exception {
        openAbsences();
        Dialog form = requestForm(-1);
        tap(form.findViewById(R.id.dialogAbsenceSubmit));
        // Submitting with no reason is refused first; after reason index 1 is picked, the missing
        // note is refused next.
        assertEquals("Bitte wählen Sie einen Grund aus.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);

        pickReason(form, 1);
        tap(form.findViewById(R.id.dialogAbsenceSubmit));
        assertEquals("Bitte geben Sie eine Bemerkung ein.", alertMessage());
    }

    @Test
    public void blockedUserCannotRequest() throws Exception {
        openAbsences();
        // With an error count of 1, the menu shows an alert instead of the form.
        ThisApplication.sessionData.errorCount = 1;
        assertTrue(tap(main.findViewById(R.id.menu_add_absence)));
        idle();
        assertTrue(alertMessage().length() > 0);
        assertEquals(null, showing(R.id.absenceReason));
    }

    @Test
    public void cancelWithEndedSessionLogsOut() throws Exception {
        ListView list = openAbsences();
        // A random token replaces the session's, so the cancel request ends in the session-expired
        // alert and then the login dialog.
        ThisApplication.sessionData.setToken(UUID.randomUUID().toString());
        tap(shownRow(list, 0).findViewById(R.id.BStorno));
        waitForAlert("Sitzung ist abgelaufen");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForShowing(R.id.loginUserName);
    }
}
