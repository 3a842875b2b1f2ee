package dortavel.randstad.com.dortavel;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Steps shared by the screen tests of the home area: the screen in the container and its list rows. */
public abstract class ScreenSteps extends AppTest {

    /** The fragment shown in MainActivity's container. */
    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the container shows a fragment of the class, then gives the view of the id in it. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T waitForScreen(Class<? extends Fragment> type, int id) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().isResumed() && main.findViewById(id) != null);
        return (T) main.findViewById(id);
    }

    /** Waits until the list holds the number of rows. */
    protected static void waitForRows(ListView list, int count) throws InterruptedException {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Row i of the list, as the screen shows it (laid out). */
    protected static View row(ListView list, int i) {
        return shownRow(list, i);
    }

    /** All texts of a row (or any view tree), joined by " | ". */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView) {
            out.append(((TextView) root).getText()).append(" | ");
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) laidOut(root.findViewById(id))).getText().toString();
    }

    /** The message of the alert showing last (progress dialogs aside), or "" if none shows. */
    protected static String alertMessage() {
        android.app.AlertDialog alert = alert();
        return alert == null ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage());
    }

    private static android.app.AlertDialog alert() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.app.Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)) {
                return (android.app.AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits for an alert whose message holds the text. */
    protected static void waitForAlert(String text) throws InterruptedException {
        try {
            waitFor("an alert with '" + text + "'", () -> alertMessage().contains(text));
            idle();
            laidOut(alert().findViewById(android.R.id.message));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (shows: '" + alertMessage() + "')");
        }
    }

    /** Clicks the dialog's button (DialogInterface.BUTTON_POSITIVE …) of the alert showing last. */
    protected static void press(int which) {
        tap(alert().getButton(which));
        idle();
    }
}
