package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import dortavel.randstad.com.dortavel.Einsatz.EinsatzDetailActivity;

/** The own assignments (drawer 17): their details and their documents. */
public class AssignmentListTest extends ShiftScreens {

    private void openList() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(0, R.string.my_assignments);
        waitFor("the assignments", () -> loaded() && main.findViewById(R.id.EinsatzList) != null && rows(R.id.EinsatzList) == 2);
    }

    @Test
    public void detailsAndDocumentOfAnAssignment() throws Exception {
        openList();
        View first = row(R.id.EinsatzList, 0);
        assertEquals("Muster Logistik GmbH, Lager Dortmund", text(first, R.id.tv_Caption));
        assertEquals("Kommissionierer", text(first, R.id.tv_Position));
        // The onboarding button (shown when the assignment has onboarding documents) has its word.
        assertEquals(main.getString(R.string.onboarding_documents), text(first, R.id.myOnBoardButton));
        // The past assignment has no documents.
        assertEquals(View.GONE, row(R.id.EinsatzList, 1).findViewById(R.id.myInternetButton).getVisibility());

        // The only document is fetched, written to a file and handed to the PDF viewer.
        assertTrue(tap(first.findViewById(R.id.myInternetButton)));
        // The viewer gets the file; PdfRenderer can't render under Robolectric, so it reports
        // the file as unreadable and closes again.
        waitFor("the viewer", () -> "Pdf has been corrupted".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        File[] files = main.getCacheDir().listFiles((dir, name) -> name.startsWith("test.pdf"));
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").startsWith("%PDF-1.4"));

        // Its onboarding document and video are offered by name; each opens in its page, and confirming it closes the page.
        for (int i = 0; i < 2; i++) {
            assertTrue(tap(first.findViewById(R.id.myOnBoardButton)));
            waitFor("the choice", () -> dialog() != null && ClockingTest.listIn(dialog().getWindow().getDecorView()) != null);
            android.widget.ListView choice = ClockingTest.listIn(dialog().getWindow().getDecorView());
            assertEquals("Sicherheitsunterweisung Lager Dortmund|Rundgang Lager Dortmund", app.chat.ChatTest.texts(laidOut(choice)));
            assertTrue(tap(shownRow(choice, i)));
            View page = waitForShowing(R.id.OBV_Webview).getWindow().getDecorView();
            assertEquals(new String[] {"https://portal.personal.example/onboarding/O-4711-1.pdf", "https://video.personal.example/onboarding/V-4711-1"}[i],
                    shadowOf((android.webkit.WebView) page.findViewById(R.id.OBV_Webview)).getLastLoadedUrl());
            if (i == 1) assertEquals("Video: Rundgang Lager Dortmund", text(page, R.id.OBV_Title));
            assertTrue(tap(page.findViewById(R.id.bConfirm)));
            waitFor("the onboarding page closed", () -> showing(R.id.OBV_Webview) == null);
        }

        assertEquals(main.getString(R.string.title_einsatz_detail), text(first, R.id.btn_details));
        assertTrue(tap(first.findViewById(R.id.btn_details)));
        Intent shown = shadowOf(main).getNextStartedActivity();
        EinsatzDetailActivity details = Robolectric.buildActivity(EinsatzDetailActivity.class, shown).setup().get();
        androidx.viewpager.widget.ViewPager pager = details.findViewById(2131297516);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Kommissionierer", String.valueOf(pager.getAdapter().getPageTitle(0)));
        // The page: each value under its label, without the internal ids.
        idle();
        assertEquals("Einsatz|Muster Logistik GmbH, Lager Dortmund|Kunde|Muster Logistik GmbH|Position|Kommissionierer"
                + "|Niederlassung|Niederlassung Dortmund|Bestellreferenz|BR-2024-118", app.chat.ChatTest.texts(laidOut(pager.getChildAt(0))));

    }

    @Test
    public void endedSessionAsksForLoginAgain() throws Exception {
        openList();
        endSession();
        refresh();
        assertSessionEnded();
    }
}
