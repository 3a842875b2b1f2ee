/*
 * Checks the drawer's info lists and their detail screens. Each list test logs in, opens a drawer
 * entry, and waits until the list shows exactly the given rows in order. Where there are tabs, it
 * taps one, waits for the other rows, and asserts the tabs are laid out apart. Tapping a row only
 * records an activity start, so openDetail checks the intent's class and id extra and builds that
 * activity itself with Robolectric. The test then reads the HTML that ShadowWebView recorded as
 * loaded. html and texts are package-visible static helpers for reading pages and view text.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import dortavel.randstad.com.dortavel.ArbeitenInEuropa.ArbeitenInEuropaDetailActivity;
import dortavel.randstad.com.dortavel.Seltenix.SeltenixDetailActivity;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.social_affairs.VelveLorDetailActivity;
import dortavel.randstad.com.dortavel.weiterbildung.WeiterbildungDetailActivity;

/** The info lists of the drawer (trainings, safety, Europe, social affairs, works council, care centre, offers tabs) and their detail screens. */
public class InfoListsTest extends AppTest {

    /** Opens the drawer entry (of the info group, or top-level) and waits for the list to show the given rows (in order). */
    private ListView openList(int entry, int listId, String... titles) throws InterruptedException {
        // Group id 0 stands for a top-level entry, as the calls elsewhere in this document pass
        // it.
        launchLoggedIn();
        openDrawerEntry(R.string.field_info_title, entry);
        return waitForRows(listId, titles);
    }

    private ListView waitForRows(int listId, String... titles) throws InterruptedException {
        // The count must match exactly, and row i must contain titles[i]. A list with extra rows
        // or rows out of order keeps the wait going.
        waitFor("the rows " + String.join(", ", titles), () -> {
            ListView list = main.findViewById(listId);
            if (list == null || list.getAdapter() == null || list.getAdapter().getCount() != titles.length) return false;
            for (int i = 0; i < titles.length; i++) {
                if (!texts(shownRow(list, i)).contains(titles[i])) return false;
            }
            return true;
        });
        // Looks the list up again instead of returning the one seen inside the wait.
        return main.findViewById(listId);
    }

    /** Taps the row and opens the detail screen it starts, of the given class. */
    private Activity openDetail(ListView list, int row, Class<? extends Activity> type, String id) {
        // The tap must be handled, then the started intent must name the expected class and carry
        // the row's id (for example "WB-1" for the first training). setup() takes the built
        // activity through create, start and resume so its page loads.
        assertTrue(tap(shownRow(list, row)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls the activity's web view until its recorded page contains the text.
     */
    private static void waitForHtml(Activity activity, int webId, String part) throws InterruptedException {
        waitFor("the page with " + part, () -> html(activity.findViewById(webId)).contains(part));
    }

    /**
     * Content from loadDataWithBaseURL takes precedence over loadData. With neither recorded it
     * returns "", so contains() fails and the wait goes on instead of throwing.
     */
    static String html(WebView view) {
        ShadowWebView web = shadowOf(view);
        if (web.getLastLoadDataWithBaseURL() != null) return web.getLastLoadDataWithBaseURL().data;
        return web.getLastLoadData() != null ? web.getLastLoadData().data : "";
    }

    /**
     * Recursive text dump. A TextView gives its text, a group joins its children's dumps, each
     * followed by '|', and other views give "". For example, a row with TextViews "A" and "B"
     * gives "A|B|", so texts from neighbouring views cannot merge into a false match.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return b.toString();
    }

    /** The tab of the tab row under the host with that id, at the position. */
    private View tab(int hostId, int position) {
        return ((TabHost) main.findViewById(hostId)).getTabWidget().getChildTabViewAt(position);
    }

    /** The first tab's page in the web view, then, with the second tab tapped, its page; the tabs stand apart. */
    private void tabPages(int hostId, int webId, String left, String right) throws InterruptedException {
        // The web view is created after navigation, so its presence is checked before its page.
        waitFor("the left page", () -> main.findViewById(webId) != null && html(main.findViewById(webId)).contains(left));
        assertTrue(tap(tab(hostId, 1)));
        waitFor("the right page", () -> html(main.findViewById(webId)).contains(right));
        assertTabsApart(main.findViewById(hostId));
    }

    @Test
    public void trainingsPerTabAndOneInDetail() throws Exception {
        ListView list = openList(R.string.einsatz_card_training, R.id.active_items_list, "Staplerschein", "Erste-Hilfe-Kurs");
        assertTrue(tap(tab(R.id.tabhost, 1)));
        // The second tab reloads the same list view with its own single row.
        waitForRows(R.id.active_items_list, "Deutsch im Beruf B1");
        assertTabsApart(main.findViewById(R.id.tabhost));
        assertTrue(tap(tab(R.id.tabhost, 0)));
        // Going back to the first tab must restore its two rows before a row is opened.
        list = waitForRows(R.id.active_items_list, "Staplerschein", "Erste-Hilfe-Kurs");
        waitForHtml(openDetail(list, 0, WeiterbildungDetailActivity.class, "WB-1"), R.id.webView, "Theorie und Praxis an zwei Tagen");
    }

    @Test
    public void aRemovedArticleShowsAnAlert() throws Exception {
        launchLoggedIn();
        // The detail screen is started directly with an id and title rather than from a list, and
        // must answer with an alert instead of a page.
        Intent intent = new Intent(main, SeltenixDetailActivity.class).putExtra("id", "BR-9").putExtra("sTitle", "Alt");
        Robolectric.buildActivity(SeltenixDetailActivity.class, intent).setup();
        waitFor("the alert", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("nicht mehr verfügbar"));
        // laidOut on the alert's message makes sure the text is actually laid out, not just
        // present in the tree.
        laidOut(dialog().findViewById(android.R.id.message));
    }

    @Test
    public void workSafetyPerTab() throws Exception {
        openList(R.string.einsatz_card_safety, R.id.listView, "Unterweisung Lager 2026");
        assertTrue(tap(tab(R.id.tabHost1, 1)));
        waitForRows(R.id.listView, "Sicherheitsschuhe richtig tragen");
        assertTabsApart(main.findViewById(R.id.tabHost1));

        // The hotline tab: a number is picked, the call allowed when asked, then it is dialled.
        assertTrue(tap(tab(R.id.tabHost1, 2)));
        // Tapping the call box opens an alert whose list holds the hotline numbers; the wait
        // checks the list view exists before row 0 is tapped.
        assertTrue(tap(main.findViewById(R.id.safety_call_box)));
        waitFor("the hotlines", () -> dialog() instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog()).getListView() != null);
        assertTrue(tap(shownRow(((android.app.AlertDialog) dialog()).getListView(), 0)));
        // Picking a number asks for CALL_PHONE. Robolectric does not answer permission requests,
        // so the test grants it and calls onRequestPermissionsResult with the recorded request
        // code. Only then is the call intent started.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.CALL_PHONE, asked[0]);
        shadowOf(main.getApplication()).grantPermissions(asked[0]);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08005550100", String.valueOf(call.getData()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void workingInEuropeAndAnArticle() throws Exception {
        ListView list = openList(R.string.jobs_title, R.id.listViews, "Arbeiten in den Niederlanden", "A1-Bescheinigung");
        // Row 1 is the second article, whose intent must carry "EU-2".
        Activity detail = openDetail(list, 1, ArbeitenInEuropaDetailActivity.class, "EU-2");
        waitForHtml(detail, R.id.detail_web_view, "Wir beantragen sie für Sie.");
        assertTrue(readableOnScreen(detail.findViewById(R.id.action_bar_title)));
        // The bar is one row: the back image beside the title.
        View back = laidOut(detail.findViewById(R.id.action_bar_back)), title = detail.findViewById(R.id.action_bar_title);
        // One row means the back image ends at or before the title's left edge, and their vertical
        // ranges overlap.
        assertTrue(back.getRight() <= title.getLeft() && back.getTop() < title.getBottom() && title.getTop() < back.getBottom());
    }

    @Test
    public void socialAffairsAndAnArticle() throws Exception {
        ListView list = openList(R.string.einsatz_card_social_affairs, R.id.listView, "Kindergeld und Elterngeld");
        // The second tab ("Entdecken") has its share of the row and takes a touch.
        assertTrue(tap(tab(R.id.tabhost, 1)));
        waitForRows(R.id.listView, "Wohngeld");
        assertTabsApart(main.findViewById(R.id.tabhost));
        assertTrue(tap(tab(R.id.tabhost, 0)));
        list = waitForRows(R.id.listView, "Kindergeld und Elterngeld");
        Activity detail = openDetail(list, 0, VelveLorDetailActivity.class, "SA-1");
        waitForHtml(detail, R.id.webView, "Familienkasse");
        // The bar's back control shows its placeholder and closes the page.
        View back = detail.findViewById(R.id.ivTeamLogo);
        // The back control must be fully on screen before it is tapped, and the tap must finish
        // the detail activity.
        assertTrue(shownWhole(back));
        assertTrue(tap(back));
        assertTrue(detail.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void worksCouncilListAndAPost() throws Exception {
        ListView list = openList(R.string.bmm_participation, R.id.list_view, "Betriebsversammlung am 18.12.");
        // The works-council list has a tab host too, checked for layout even though only the list
        // is used.
        assertTabsApart(main.findViewById(R.id.tabhost));
        Activity detail = openDetail(list, 0, SeltenixDetailActivity.class, "BR-1");
        waitForHtml(detail, R.id.detail_web_view, "in der Kantine");
        assertTrue(readableOnScreen(detail.findViewById(R.id.action_bar_title)));
    }

    @Test
    public void worksCouncilAsWebPage() throws Exception {
        launchLoggedIn();
        // Setting councilViewType to "2" before opening the entry makes the works council show a
        // web page instead of a list.
        ThisApplication.sessionData.councilViewType = "2";
        openDrawerEntry(0, R.string.bmm_participation);
        waitFor("the council page", () -> main.findViewById(R.id.webview) != null
                && html(main.findViewById(R.id.webview)).contains("Zum Betriebsratsportal"));
    }

    @Test
    public void careCentre() throws Exception {
        openList(R.string.einsatz_card_evmerio, R.id.responseList, "Psychosoziale Beratung", "Schuldnerberatung");
    }

    @Test
    public void offersTabs() throws Exception {
        // Uses another user, who must first answer the disability question before the drawer can
        // be used.
        logIn("jonas.becker", "Herbst2024!", "654321");
        answerDisabilityQuestionNo();
        openDrawerEntry(R.string.drawer_card_group_marketplace, R.string.einsatz_card_jobs);
        tabPages(R.id.tabhost, R.id.companyWebview, "Offene Stellen", "Ihr Personaldienstleister");
    }

    @Test
    public void infoDocumentsTabs() throws Exception {
        launchLoggedIn();
        openDrawerEntry(R.string.my_randstad, R.string.einsatz_card_info_documents);
        tabPages(R.id.document_tabhost, R.id.webPanel, "Dokumente öffnen", "Sie dürfen Dokumente lesen.");
    }
}
