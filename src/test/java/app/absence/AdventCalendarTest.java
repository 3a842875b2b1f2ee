package app.absence;

import static app.chat.ChatTest.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;

import dortavel.randstad.com.dortavel.AppTest;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The advent calendar: a door with something behind it opens its page; an empty one says so. */
public class AdventCalendarTest extends AppTest {

    private JsonObject advent;

    /**
     * The year is the server's (home's AdventsKalenderYear, the stand-in's Advent record): the last
     * one whose 6th December has come, so that doors 1 and 6 are open on any run date.
     */
    private void openCalendar() throws Exception {
        LocalDate today = LocalDate.now();
        int year = today.isBefore(LocalDate.of(today.getYear(), 12, 6)) ? today.getYear() - 1 : today.getYear();
        JsonObject homepage = record("home", "anna.schmidt").getAsJsonObject("Homepage");
        homepage.addProperty("AdventsKalenderYear", year);
        homepage.addProperty("ShowAdventsKalender", "1");
        advent = record("other", "anna.schmidt").getAsJsonObject("Advent");
        advent.addProperty("Year", year);
        launchLoggedIn();
        waitFor("the advent year", () -> ThisApplication.sessionData.adventCalendarYear == year);
        openDrawerEntry(0, R.string.drawer_advent_calendar);
        waitFor("the calendar", () -> main.findViewById(R.id.calendarView) != null);
    }

    /** Taps the first cell of the month that shows the day number. */
    private void tapDay(int day) {
        assertTrue(tap(cell(main.findViewById(R.id.calendarView), String.valueOf(day))));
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDoorOpensItsPage() throws Exception {
        openCalendar();
        // The weekday labels and the door numbers read on the calendar's ground.
        View calendar = main.findViewById(R.id.calendarView);
        assertTrue(readableOnScreen(cell(calendar, "1")));
        assertTrue(readableOnScreen(cell(calendar, java.time.DayOfWeek.MONDAY.getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.getDefault()))));
        tapDay(1);
        WebView page = waitForShowing(R.id.WebView).findViewById(R.id.WebView);
        String url = advent.getAsJsonObject("Doors").get("1").getAsString();
        waitFor("the door's page", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
        // Robolectric keeps a WebView's frame at 0 (its provider sets it), so the page's measured room is checked.
        assertTrue(page.isShown() && page.getMeasuredWidth() > 0 && page.getMeasuredHeight() > 0);
    }

    @Test
    public void anEmptyDoorSaysSo() throws Exception {
        openCalendar();
        tapDay(6);
        waitFor("the alert", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Hinter diesem Türchen ist leider nichts."));
    }
}
