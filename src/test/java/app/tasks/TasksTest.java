package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;

import app.absence.PayslipFragment;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;

/** Tasks: the home tile opens the list; a task is done, one removed after asking, one shown again; a task opens its screen. */
public class TasksTest extends ScreenSteps {

    private ListView openTasks() throws InterruptedException {
        launchLoggedIn();
        waitFor("the home page", () -> main.findViewById(R.id.layoutTop) != null);
        main.findViewById(R.id.layoutTop).performClick();
        ListView list = waitForScreen(TaskListFragment.class, R.id.fragaufgaben_listview);
        waitForRows(list, 4);
        return list;
    }

    @Test
    public void doneRemoveAndShowAgain() throws Exception {
        ListView list = openTasks();
        assertEquals("Stundenzettel prüfen", text(row(list, 2), R.id.listItemText1));

        // The trash icon marks a task done at once.
        row(list, 3).findViewById(R.id.trash).performClick();
        waitForRows(list, 3);

        // Removing asks first; cancelling keeps the task, confirming removes it.
        row(list, 2).findViewById(R.id.swipeicon).performClick();
        assertEquals("Möchten Sie diese Aufgabe wirklich entfernen?", alertMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.getAdapter().getCount());
        row(list, 2).findViewById(R.id.swipeicon).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForRows(list, 2);

        // The menu lists both; the ticked one comes back.
        shadowOf(main).clickMenuItem(R.id.menu_tasks_hidden);
        ListView hidden = waitForShowing(R.id.itemList).findViewById(R.id.itemList);
        waitForRows(hidden, 2);
        row(hidden, 0).performClick();
        showing(R.id.confirmBt).findViewById(R.id.confirmBt).performClick();
        waitForRows(list, 3);

        main.showHomeFragment();
        waitFor("the home count", () -> main.findViewById(R.id.taskCount) != null
                && text(main.getWindow().getDecorView(), R.id.taskCount).equals("2"));
    }

    @Test
    public void payslipTaskOpensPayslips() throws Exception {
        ListView list = openTasks();
        row(list, 1).findViewById(R.id.btnTerm5).performClick();
        waitForScreen(PayslipFragment.class, R.id.container);
    }
}
