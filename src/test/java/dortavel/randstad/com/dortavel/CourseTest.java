package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import dortavel.randstad.com.dortavel.weiterbildung.WeiterbildungDetailActivity;

/** A training that is a course: from the list to its detail, its modules with their quiz, and its downloads. */
public class CourseTest extends ScreenSteps {

    /** Drawer 15 → the first training (WB-1, a course) → its detail screen, with the page loaded. */
    private Activity openCourseDetail() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.field_info_title, R.string.einsatz_card_training);
        ListView trainings = waitForScreen(app.training.TrainingListFragment.class, R.id.active_items_list);
        waitForRows(trainings, 2);
        assertTrue(tap(row(trainings, 0)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("WB-1", intent.getStringExtra("id"));
        Activity detail = Robolectric.buildActivity(WeiterbildungDetailActivity.class, intent).setup().get();
        waitFor("the course button", () -> detail.findViewById(R.id.courseButton).getVisibility() == View.VISIBLE);
        assertTrue(InfoListsTest.html(detail.findViewById(R.id.webView)).contains("Theorie und Praxis"));
        return detail;
    }

    /** The sections of the course, shown in the detail screen's container; row 0 = modules (2), row 1 = downloads (2). */
    private ListView openSections(Activity detail) throws InterruptedException {
        click(detail.getWindow().getDecorView(), R.id.courseButton);
        ListView sections = detail.findViewById(R.id.itemlist);
        waitForRows(sections, 2);
        assertTrue(texts(row(sections, 0)).contains("Module (2)"));
        assertTrue(texts(row(sections, 1)).contains("Downloads (2)"));
        return sections;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void courseModulesQuizAndDownload() throws Exception {
        Activity detail = openCourseDetail();
        ListView sections = openSections(detail);

        // Modules: the enabled one opens its quiz; one right answer, then the result.
        assertTrue(tap(row(sections, 0)));
        idle();
        ListView modules = waitForShowing(R.id.moduleList).findViewById(R.id.moduleList);
        waitForRows(modules, 2);
        assertTrue(texts(row(modules, 0)).contains("Grundlagen"));
        assertTrue(texts(row(modules, 0)).contains("Richtig: 0"));
        // The module's date line is its start, not a completion.
        assertTrue(texts(row(modules, 0)).contains("Beginn am "));
        assertTrue(tap(row(modules, 0)));
        idle();
        Dialog quiz = waitForShowing(R.id.questionsTitle);
        ListView answers = quiz.findViewById(R.id.List);
        waitForRows(answers, 2);
        assertTrue(text(quiz.getWindow().getDecorView(), R.id.Name).contains("Wie schnell"));
        assertTrue(tap(row(answers, 0)));
        // The right answer is marked with its colour (color_questions_locked, a green) behind its text.
        TextView answer = row(answers, 0).findViewById(R.id.tvTitel);
        int marked = drawnColor(answer, answer.getWidth() - 1, answer.getHeight() / 2);
        assertEquals(detail.getColor(R.color.color_questions_locked), marked);
        assertTrue(android.graphics.Color.green(marked) > Math.max(android.graphics.Color.red(marked), android.graphics.Color.blue(marked)));
        assertTrue(readableOnScreen(answer));
        click(quiz.getWindow().getDecorView(), R.id.nextButton);
        assertTrue(text(quiz.getWindow().getDecorView(), R.id.correctView).endsWith("1"));
        assertTrue(text(quiz.getWindow().getDecorView(), R.id.wrongView).endsWith("0"));
        click(quiz.getWindow().getDecorView(), R.id.nextButton);
        assertTrue(!quiz.isShowing());
        // The reloaded list counts the statistic the answer recorded on the server.
        waitFor("the module's result", () -> texts(row(modules, 0)).contains("Richtig: 1"));
        click(showing(R.id.moduleList).getWindow().getDecorView(), R.id.close_ui);

        // Downloads: both files listed; the enabled one is saved where the user picks (API 29+).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(tap(row(sections, 1)));
        idle();
        ListView files = waitForShowing(R.id.downloadlist).findViewById(R.id.downloadlist);
        waitForRows(files, 2);
        assertTrue(texts(row(files, 0)).contains("Skript Staplerschein"));
        assertTrue(tap(row(files, 0)));
        ShadowActivity shadow = shadowOf(detail);
        waitFor("the save picker", () -> shadow.peekNextStartedActivityForResult() != null
                && (shadow.peekNextStartedActivityForResult().requestCode != -1 || shadow.getNextStartedActivityForResult() == null));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("Skript_Stapler.pdf", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(saveInPickedDocument(detail, pick.intent).startsWith("%PDF-1.4"));
        assertEquals("Skript_Stapler.pdf wurde heruntergeladen.", ShadowToast.getTextOfLatestToast());

        // The sections' back button closes them, back to the page.
        click(showing(R.id.downloadlist).getWindow().getDecorView(), R.id.list_back);
        click(detail.getWindow().getDecorView(), R.id.list_back);
        idle();
        assertNull(detail.findViewById(R.id.itemlist));
    }

    /** A closed download (isenabled 0, startdate -1) is not fetched: the screen says the course is closed. */
    @Test
    public void aClosedDownloadIsRefused() throws Exception {
        ListView sections = openSections(openCourseDetail());
        assertTrue(tap(row(sections, 1)));
        idle();
        ListView files = waitForShowing(R.id.downloadlist).findViewById(R.id.downloadlist);
        waitForRows(files, 2);
        assertTrue(tap(row(files, 1)));
        waitForAlert("Der Kurs ist geschlossen.");
    }

    /** A course whose module list comes back empty shows one row that says so. */
    @Test
    public void aCourseWithoutModulesSaysSo() throws Exception {
        ListView sections = openSections(openCourseDetail());
        record("other", "anna.schmidt").getAsJsonObject("Kurse").getAsJsonObject("WB-1").add("Module", new com.google.gson.JsonArray());
        assertTrue(tap(row(sections, 0)));
        idle();
        ListView modules = waitForShowing(R.id.moduleList).findViewById(R.id.moduleList);
        waitForRows(modules, 1);
        assertEquals(main.getString(R.string.no_saved_data), text(row(modules, 0), R.id.feed_textheader));
    }
}
