package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The feedback (drawer 7) and consultation (drawer 39) entries: each opens what it offers. */
public class FeedbackConsultationTest extends AppTest {

    private Intent openAndPress(int drawerCode) throws InterruptedException {
        launchLoggedIn();
        main.onDrawerItemSelected(0, 0, drawerCode);
        waitFor("the screen", () -> main.findViewById(R.id.info_action_button) != null);
        click(main.getWindow().getDecorView(), R.id.info_action_button);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackOpensTheStorePage() throws Exception {
        Intent intent = openAndPress(7);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=dortavel.randstad.com.dortavel", intent.getDataString());
    }

    @Test
    public void consultationDialsTheSupportNumber() throws Exception {
        Intent intent = openAndPress(39);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:08001234567", intent.getDataString());
    }
}
