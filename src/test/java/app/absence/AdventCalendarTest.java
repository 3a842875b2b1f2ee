package app.absence;

import static app.chat.ChatTest.shown;
import static app.chat.ChatTest.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import dortavel.randstad.com.dortavel.AppTest;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The advent calendar: a door with something behind it opens its page; an empty one says so. */
public class AdventCalendarTest extends AppTest {

    private void openCalendar() throws InterruptedException {
        launchLoggedIn();
        ThisApplication.sessionData.retryCount = 2026; // the year home reports (AdventsKalenderYear)
        main.onDrawerItemSelected(0, 0, 37);
        waitFor("the calendar", () -> main.findViewById(R.id.calendarView) != null);
    }

    /** Taps the first cell of the month that shows the day number. */
    private void tapDay(int day) {
        TextView cell = cell(main.findViewById(R.id.calendarView), String.valueOf(day));
        assertTrue(cell.performClick());
        idle();
    }

    private static TextView cell(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = cell(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aDoorOpensItsPage() throws Exception {
        openCalendar();
        tapDay(1);
        WebView page = shown(R.id.WebView).findViewById(R.id.WebView);
        waitFor("the door's page", () -> "https://advent.example.com/2026/tuer-1".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void anEmptyDoorSaysSo() throws Exception {
        openCalendar();
        tapDay(6);
        waitFor("the alert", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Hinter diesem Türchen ist leider nichts."));
    }
}
