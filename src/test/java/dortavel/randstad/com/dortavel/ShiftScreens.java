package dortavel.randstad.com.dortavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import static org.junit.Assert.assertTrue;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** Helpers of the shift and time-recording job tests: list rows, alerts, session end. */
public abstract class ShiftScreens extends AppTest {

    /** Pull-to-refresh on the screen shown (the same drawer entry again does not reload it). */
    protected void refresh() {
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        idle();
    }

    /** The month each calendar view shows (it opens on the current one), as its arrows paged it. */
    private final java.util.Map<View, java.time.YearMonth> shownMonth = new java.util.HashMap<>();

    /**
     * Taps a day in the calendar view with that id as a user does: once the screen's spinner is
     * gone (its entries have come), after paging with the arrows to the day's month (each page
     * loads its month) if the calendar shows another one.
     */
    protected void tapDay(int calendarId, java.time.LocalDate day) throws InterruptedException {
        waitFor("the calendar", () -> main.findViewById(calendarId) != null);
        View calendar = main.findViewById(calendarId);
        java.time.YearMonth target = java.time.YearMonth.from(day);
        java.time.YearMonth shown = shownMonth.getOrDefault(calendar, java.time.YearMonth.now());
        waitFor("the calendar's entries", () -> !(dialog() instanceof android.app.ProgressDialog));
        while (!shown.equals(target)) {
            boolean forward = shown.isBefore(target);
            assertTrue("the month arrow", tapCell(calendar, forward ? "\u203A" : "\u2039"));
            shown = forward ? shown.plusMonths(1) : shown.minusMonths(1);
            idle();
            waitFor("the month's entries", () -> !(dialog() instanceof android.app.ProgressDialog));
        }
        shownMonth.put(calendar, shown);
        assertTrue("day in the month shown", tapCell(calendar, String.valueOf(day.getDayOfMonth())));
        idle();
    }

    private static boolean tapCell(View view, String label) {
        TextView cell = cell(view, label);
        return cell != null && tap(cell);
    }

    /** The shown, enabled cell of a calendar view with that label (a day of the month shown, or an arrow). */
    protected static TextView cell(View view, String label) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView cell = cell(group.getChildAt(i), label);
                if (cell != null) return cell;
            }
            return null;
        }
        return view instanceof TextView && view.isShown() && view.getAlpha() == 1f && view.isEnabled()
                && label.equals(((TextView) view).getText().toString()) ? (TextView) view : null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row pos of a list on screen, as the screen shows it (list and row laid out, scrolled to it). */
    protected View row(int listId, int pos) {
        return shownRow((ListView) main.findViewById(listId), pos);
    }

    protected int rows(int listId) {
        return ((ListView) main.findViewById(listId)).getAdapter().getCount();
    }

    /** Waits for an alert (a platform AlertDialog) and returns its message. */
    protected static String waitForAlert() throws InterruptedException {
        waitFor("an alert", () -> dialog() instanceof AlertDialog && !(dialog() instanceof android.app.ProgressDialog));
        return String.valueOf(shadowOf((AlertDialog) dialog()).getMessage());
    }

    protected static void pressOk() {
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    /** The server forgets the session; the next call gets Code 600. */
    protected static void endSession() {
        ThisApplication.sessionData.setToken("abgelaufen");
    }

    /** After a Code 600 alert: the session is gone, and OK brings back the login dialog. */
    protected void assertSessionEnded() throws InterruptedException {
        waitForAlert();
        org.junit.Assert.assertFalse(ThisApplication.sessionData.isLoggedIn());
        pressOk();
        waitForDialogWith(R.id.loginUserName);
    }

    protected static View waitForShownDialogWith(int id) throws InterruptedException {
        return waitForShowing(id).getWindow().getDecorView();
    }

    /** The last showing alert, under a progress dialog or not. */
    protected static AlertDialog shownAlert() {
        AlertDialog found = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) found = (AlertDialog) d;
        }
        return found;
    }

    /** Waits for an alert anywhere among the showing dialogs, returns its message and closes it. */
    protected static String takeAlert() throws InterruptedException {
        waitFor("an alert", () -> shownAlert() != null);
        AlertDialog alert = shownAlert();
        String message = String.valueOf(shadowOf(alert).getMessage());
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        return message;
    }

    /** anna.schmidt's records under "shifts" in the stand-in (for a test that needs other data). */
    protected com.google.gson.JsonObject shiftRecords() throws Exception {
        return record("shifts", "anna.schmidt");
    }
}
