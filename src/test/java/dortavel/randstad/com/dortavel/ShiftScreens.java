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

/** Helpers of the shift and time-recording job tests: drawer entries, list rows, alerts, session end. */
public abstract class ShiftScreens extends AppTest {

    protected void openDrawer(int code) {
        main.onDrawerItemSelected(0, 0, code);
        idle();
    }

    /** Pull-to-refresh on the screen shown (the same drawer entry again does not reload it). */
    protected void refresh() {
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        idle();
    }

    /** Taps a day of the month shown by the calendar view with that id. */
    protected void tapDay(int calendarId, java.time.LocalDate day) {
        assertTrue("day in the month shown", tapCell(main.findViewById(calendarId), String.valueOf(day.getDayOfMonth())));
        idle();
    }

    private static boolean tapCell(View view, String label) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapCell(group.getChildAt(i), label)) return true;
            }
            return false;
        }
        return view instanceof TextView && view.isShown() && view.getAlpha() == 1f && view.isEnabled()
                && label.equals(((TextView) view).getText().toString()) && view.performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row pos of a list on screen, as its adapter renders it. */
    protected View row(int listId, int pos) {
        ListView list = main.findViewById(listId);
        return list.getAdapter().getView(pos, null, list);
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
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The server forgets the session; the next call gets Code 600. */
    protected static void endSession() {
        ThisApplication.sessionData.setToken("abgelaufen");
    }

    /**
     * After a Code 600 alert: the session is gone and OK goes back to the home screen. (The login
     * dialog does not come back: nothing sets sessionData.loginRequired again on this path.)
     */
    protected void assertSessionEnded() throws InterruptedException {
        waitForAlert();
        org.junit.Assert.assertFalse(ThisApplication.sessionData.isLoggedIn());
        pressOk();
        waitFor("the home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.absence.HomeFragment);
    }
}
