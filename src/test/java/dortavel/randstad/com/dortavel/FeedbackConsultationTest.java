/*
 * Checks two drawer entries by opening each on a logged-in main screen, pressing the info action
 * button the entry's screen shows, and reading the next activity start Robolectric recorded. The
 * feedback entry must start a view intent on the app's store page, and the consultation entry a
 * dial intent with a fixed number.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The feedback and consultation entries of the drawer: each opens what it offers. */
public class FeedbackConsultationTest extends AppTest {

    /**
     * Both tests share this route. The wait is needed because the entry's screen appears only
     * after the drawer navigation has run, and getNextStartedActivity takes the intent off
     * Robolectric's queue, so each test reads it once.
     */
    private Intent openAndPress(int entry) throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(0, entry);
        waitFor("the screen", () -> main.findViewById(R.id.info_action_button) != null);
        click(laidOut(main.findViewById(R.id.info_action_button)), R.id.info_action_button);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackOpensTheStorePage() throws Exception {
        Intent intent = openAndPress(R.string.drawer_feedback);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=dortavel.randstad.com.dortavel", intent.getDataString());
    }

    @Test
    public void consultationDialsTheSupportNumber() throws Exception {
        Intent intent = openAndPress(R.string.drawer_consultation);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:08001234567", intent.getDataString());
    }
}
