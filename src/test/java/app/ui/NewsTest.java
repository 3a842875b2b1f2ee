package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;

/** News: the home tile opens the list; a row opens its text; a swiped row is hidden and restored. */
public class NewsTest extends ScreenSteps {

    private ListView openNews() throws InterruptedException {
        launchLoggedIn();
        waitFor("the home page", () -> main.findViewById(R.id.layoutThird) != null);
        tap(main.findViewById(R.id.layoutThird));
        ListView list = waitForScreen(NewsListFragment.class, R.id.newsListView);
        waitForRows(list, 3);
        return list;
    }

    private ListView restoreDialogList() throws InterruptedException {
        assertTrue(tap(main.findViewById(R.id.menu_news_hidden)));
        return waitForShowing(R.id.itemList).findViewById(R.id.itemList);
    }

    @Test
    public void readHideAndRestoreNews() throws Exception {
        ListView list = openNews();
        assertEquals("Weihnachtsfeier 2026", text(shownRow(list, 0), R.id.tvHeader));
        assertEquals("14.12.2026", text(shownRow(list, 0), R.id.tvDate));

        // Opening a row shows its text.
        tap(shownRow(list, 0).findViewById(R.id.cl));
        Dialog detail = waitForShowing(R.id.newsDetailContentLayout);
        WebView web = detail.findViewById(R.id.newsDetailContentLayout);
        waitFor("the news text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("17 Uhr"));
        // Robolectric keeps a WebView's frame at 0 (its provider sets it), so the page's measured room is checked.
        assertTrue(web.isShown() && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0);
        tap(detail.findViewById(R.id.news_dialog_btnMenu));
        idle();

        // Hiding the second row takes it out of the list and into the restore dialog.
        swipe(shownRow(list, 1), -200);
        tap(shownRow(list, 1).findViewById(R.id.tvDelete));
        waitForRows(list, 2);
        assertEquals("Jobs in Ihrer Nähe", text(shownRow(list, 1), R.id.tvHeader));
        ListView hidden = restoreDialogList();
        waitForRows(hidden, 1);
        tap(shownRow(hidden, 0));
        tap(showing(R.id.confirmBt).findViewById(R.id.confirmBt));
        waitForRows(list, 3);
        assertEquals("Neue Arbeitsschutzschuhe", text(shownRow(list, 1), R.id.tvHeader));

        // Both items are read now: the home page counts no unread news.
        // On a page opened from home, the menu button leads back home.
        click(main.getWindow().getDecorView(), R.id.action_menu);
        waitFor("the home counts", () -> main.findViewById(R.id.currentCount) != null
                && laidOut(main.<TextView>findViewById(R.id.currentCount)).getText().toString().equals("3"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.newsBadge).getVisibility());
    }

    @Test
    public void restoringNothingIsRefused() throws Exception {
        openNews();
        ListView hidden = restoreDialogList();
        waitForRows(hidden, 0);
        tap(showing(R.id.confirmBt).findViewById(R.id.confirmBt));
        idle();
        assertEquals("Bitte wählen Sie mindestens einen Eintrag aus.", alertMessage());
    }
}
