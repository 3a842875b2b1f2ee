package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.absence.PayslipFragment;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;

/** Tasks: the home tile opens the list; a task is done, one removed after asking, one shown again; a task opens its screen (the survey, the payslips). */
public class TasksTest extends ScreenSteps {

    private ListView openTasks() throws InterruptedException {
        launchLoggedIn();
        return taskList();
    }

    private ListView taskList() throws InterruptedException {
        waitFor("the home page", () -> main.findViewById(R.id.layoutTop) != null);
        tap(main.findViewById(R.id.layoutTop));
        ListView list = waitForScreen(TaskListFragment.class, R.id.fragaufgaben_listview);
        waitForRows(list, 5);
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doneRemoveAndShowAgain() throws Exception {
        ListView list = openTasks();
        assertEquals("Stundenzettel prüfen", text(shownRow(list, 2), R.id.listItemText1));
        // The bar's title stays right of the menu button where the menu's action item (its text measured natively) narrows the bar.
        View menuButton = laidOut(main.findViewById(R.id.action_menu));
        int[] title = new int[2], menu = new int[2];
        laidOut(main.findViewById(R.id.action_title)).getLocationInWindow(title);
        menuButton.getLocationInWindow(menu);
        assertTrue(title[0] >= menu[0] + menuButton.getWidth());

        // The trash icon marks a task done at once.
        tap(shownRow(list, 3).findViewById(R.id.trash));
        waitForRows(list, 4);

        // Removing asks first; cancelling keeps the task, confirming removes it.
        tap(shownRow(list, 2).findViewById(R.id.swipeicon));
        assertEquals("Möchten Sie diese Aufgabe wirklich entfernen?", alertMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, list.getAdapter().getCount());
        tap(shownRow(list, 2).findViewById(R.id.swipeicon));
        press(DialogInterface.BUTTON_POSITIVE);
        waitForRows(list, 3);

        // The menu lists both; the ticked one comes back.
        assertTrue(tap(main.findViewById(R.id.menu_tasks_hidden)));
        ListView hidden = waitForShowing(R.id.itemList).findViewById(R.id.itemList);
        waitForRows(hidden, 2);
        tap(shownRow(hidden, 0));
        tap(showing(R.id.confirmBt).findViewById(R.id.confirmBt));
        waitForRows(list, 4);

        // On a page opened from home, the menu button leads back home.
        click(main.getWindow().getDecorView(), R.id.action_menu);
        waitFor("the home count", () -> main.findViewById(R.id.taskCount) != null
                && laidOut(main.<TextView>findViewById(R.id.taskCount)).getText().toString().equals("3"));
    }

    @Test
    public void aSurveyAnsweredFromItsRowClosesWhenDeclinedAfterwards() throws Exception {
        // The survey task without a link opens the survey's own dialog (opened after the home page,
        // which offers an open survey itself).
        launchLoggedIn();
        for (com.google.gson.JsonElement task : record("home", "anna.schmidt").getAsJsonArray("Tasks")) {
            if (task.getAsJsonObject().has("aufgabenid") && "T-204".equals(task.getAsJsonObject().get("aufgabenid").getAsString())) {
                task.getAsJsonObject().addProperty("url", "");
                task.getAsJsonObject().addProperty("tp_id", "S-2027-02");
            }
        }
        com.google.gson.JsonObject survey = new com.google.gson.JsonObject();
        survey.addProperty("state", 1);
        survey.addProperty("tp_url", "https://umfrage.example.com/s/2027-02");
        record("other", "anna.schmidt").getAsJsonObject("Surveys").add("S-2027-02", survey);
        ListView list = taskList();
        // Taken part in, the survey's page opens and, closed, closes the dialog too.
        tap(shownRow(list, 4).findViewById(R.id.btnTerm5));
        assertTrue(tap(waitForSurvey().findViewById(R.id.survey_confirm)));
        tap(waitForShowing(R.id.web_dialog_close).findViewById(R.id.web_dialog_close));
        waitFor("the survey dialog to close", () -> showing(R.id.survey_decline) == null);
        assertEquals(2, survey.get("state").getAsInt());
        // The task stays listed until the list loads again; declined then, the dialog closes and the answer stays.
        tap(shownRow(list, 4).findViewById(R.id.btnTerm5));
        assertTrue(tap(waitForSurvey().findViewById(R.id.survey_decline)));
        waitFor("the survey dialog to close", () -> showing(R.id.survey_decline) == null);
        assertEquals(2, survey.get("state").getAsInt());
    }

    @Test
    public void surveyAndPayslipTasksOpenTheirScreens() throws Exception {
        ListView list = openTasks();
        View survey = shownRow(list, 4);
        View open = laidOut(survey.findViewById(R.id.btnTerm5));
        assertTrue(texts(survey), texts(survey).contains("Umfrage: Ihre Meinung ist uns wichtig | Teilnehmen"));
        tap(open);
        WebView web = waitForShowing(R.id.web_dialog_web_view).findViewById(R.id.web_dialog_web_view);
        assertEquals("https://umfrage.example.com/s/2027-02?u=100234", shadowOf(web).getLastLoadedUrl());
        // Robolectric keeps a WebView's frame at 0 (its provider sets it), so the page's measured room is checked.
        assertTrue(web.isShown() && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0);
        click(showing(R.id.web_dialog_close).getWindow().getDecorView(), R.id.web_dialog_close);
        // Closing the survey may reload the list; its rows are taken once they show again.
        waitFor("the payslip task", () -> loaded() && shownRow(list, 1).findViewById(R.id.btnTerm5).isShown());
        tap(shownRow(list, 1).findViewById(R.id.btnTerm5));
        waitForScreen(PayslipFragment.class, R.id.container);
    }
}
