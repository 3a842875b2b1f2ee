package app.absence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The home page after login: counts, news lines and badges from getHomepageInfoV5; an ended session asks for a login. */
public class HomeTest extends ScreenSteps {

    private String shown(int id) {
        return laidOut(main.<TextView>findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsCountsAndTiles() throws Exception {
        launchLoggedIn();
        waitFor("the home counts", () -> main.findViewById(R.id.taskCount) != null && shown(R.id.taskCount).equals("4"));
        assertEquals("3", shown(R.id.currentCount));
        assertEquals("Weihnachtsfeier 2026", shown(R.id.text1));
        assertEquals("Neue Arbeitsschutzschuhe", shown(R.id.text2));
        assertEquals("2", shown(R.id.newsBadge));
        assertEquals(View.VISIBLE, main.findViewById(R.id.newsBadge).getVisibility());
        assertEquals("2", shown(R.id.benachrichtigungenBadge));
        assertEquals("2", shown(R.id.chatBadge));
        // hasUrlT shows the time account tile with the user's name; hasAbschlag turns on the drawer entry.
        assertEquals(View.VISIBLE, main.findViewById(R.id.urlTileLayout).getVisibility());
        assertEquals("Anna Schmidt (angemeldet)", shown(R.id.username_title));
        assertEquals(1, ThisApplication.sessionData.showSalaryActive);
        assertEquals(View.GONE, main.findViewById(R.id.newVersionLayout).getVisibility());

        // The menu button opens the drawer and closes it again; then it (and the chatbot's button) still shows, with its word, and opens the drawer.
        for (int i = 0; i < 3; i++) {
            boolean open = i % 2 == 0;
            click(main.getWindow().getDecorView(), R.id.action_menu);
            waitFor("the drawer " + (open ? "open" : "closed"), () -> main.getDrawerLayout().isDrawerOpen(android.view.Gravity.START) == open);
            assertTrue("the menu button shows its word", showsItsWord(main.findViewById(R.id.action_menu)));
            if (!open) assertTrue("the chatbot button shows its word", showsItsWord(main.findViewById(R.id.chat_button)));
        }
    }

    @Test
    public void newVersionBannerOpensItsText() throws Exception {
        logIn("jonas.becker", "Herbst2024!", "654321");
        waitFor("the banner", () -> main.findViewById(R.id.newVersionLayout) != null
                && main.findViewById(R.id.newVersionLayout).getVisibility() == View.VISIBLE);
        // This account's home page asks the disability question first.
        answerDisabilityQuestionNo();
        assertTrue(tap(main.findViewById(R.id.newVersionLayout)));
        android.webkit.WebView web = waitForShowing(R.id.newsWebView).findViewById(R.id.newsWebView);
        waitFor("the text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("schnellere Anmeldung"));
        // Robolectric keeps a WebView's frame at 0 (its provider sets it), so the page's measured room is checked.
        assertTrue(web.isShown() && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0);
    }

    @Test
    public void endedSessionAsksForLogin() throws Exception {
        launchLoggedIn();
        waitFor("the home counts", () -> main.findViewById(R.id.taskCount) != null && shown(R.id.taskCount).equals("4"));
        tap(main.findViewById(R.id.layoutThird));
        waitForScreen(app.ui.NewsListFragment.class, R.id.newsListView);
        // The server no longer knows the session when the user goes back home.
        ThisApplication.sessionData.setToken(UUID.randomUUID().toString());
        // On a page opened from home, the menu button leads back home.
        click(main.getWindow().getDecorView(), R.id.action_menu);
        waitForAlert("Sitzung ist abgelaufen");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForShowing(R.id.loginUserName);
    }
}
