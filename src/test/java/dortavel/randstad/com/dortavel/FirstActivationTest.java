/*
 * Checks that the shift-planning first activation starts once from home and is not offered again.
 * The test reaches into the server object by reflection and sets a non-zero scrollOffset in the
 * user's login record. It then catches the screen home started for a result, runs that screen
 * itself, and waits until the server record reads 0 again. After a fresh login and a later home
 * load, the session's scrollOffset must be 0 and no activation screen may start. The server record
 * and ThisApplication.sessionData are the state that ties these steps together.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import dortavel.randstad.com.dortavel.Schichtplanung.PlandayFirstActivationActivity;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The first activation of the shift planning, started from home once the login reply asks for it. */
public class FirstActivationTest extends ShiftScreens {

    /** anna.schmidt's login fields in the stand-in. */
    private JsonObject loginRecord() throws Exception {
        // getDeclaredMethod looks only at the server's own class, and setAccessible allows the
        // call whatever the method's access. The test relies on edits to the returned object
        // showing up in later server replies.
        Method find = server.getClass().getDeclaredMethod("findUser", String.class);
        find.setAccessible(true);
        return ((JsonObject) find.invoke(server, "anna.schmidt")).getAsJsonObject("Login");
    }

    /** Some minutes later (past home's 120 s pause between start screens). */
    private static void later() {
        RuntimeEnvironment.getApplication().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE)
                .edit().remove("skls").commit();
    }

    /** The first-activation screen, if home started it since the last look. */
    private ShadowActivity.IntentForResult firstActivationStarted() {
        ShadowActivity.IntentForResult started;
        // Drains every start-for-result queued since the last call and skips screens of other
        // classes. A later call therefore sees only newer starts, and null means none was the
        // activation screen.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent().getClassName().equals(PlandayFirstActivationActivity.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void shownOnceThenNotAgain() throws Exception {
        // The value 1 here is what makes the login reply ask for the activation.
        loginRecord().addProperty("scrollOffset", 1);
        launchLoggedIn();
        waitFor("the first activation", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = firstActivationStarted();
        assertEquals(6000, started.requestCode);

        org.robolectric.android.controller.ActivityController<PlandayFirstActivationActivity> activation = Robolectric.buildActivity(PlandayFirstActivationActivity.class, started.intent).setup();
        PlandayFirstActivationActivity screen = activation.get();
        // The activation screen counts as read once the server has reset the record to 0 and the
        // shift screens report loaded. The lambda cannot throw the reflection's checked
        // exceptions, so they are rethrown as AssertionError.
        waitFor("the activation marked read", () -> {
            try {
                return loginRecord().get("scrollOffset").getAsInt() == 0 && loaded();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Back must leave the screen open; only the close button finishes it.
        pressBack();
        assertFalse(screen.isFinishing());
        assertTrue(tap(screen.findViewById(R.id.closeButton)));
        assertTrue(screen.isFinishing());
        // Robolectric does not pass a finished screen's result back by itself, so the test hands
        // main the code and intent the screen set.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        closed(activation);

        // A new login, and some minutes later the next home load: the login reply no longer asks for it.
        openDrawerEntry(0, R.string.log_out);
        signIn("anna.schmidt", "Sommer2024!", "123456");
        openDrawerEntry(R.string.title_drawer_schedule, R.string.availabilities);
        idle();
        waitFor("another screen", ShiftScreens::loaded);
        // Clearing the key and resetting passwordChangeState to -1 work together: home's reply
        // sets the state to something else, so the wait below shows the new reply has arrived.
        later();
        ThisApplication.sessionData.passwordChangeState = -1;
        openDrawerEntry(0, R.string.hompage);
        waitFor("the home reply", () -> ThisApplication.sessionData.passwordChangeState != -1);
        idle();
        assertEquals(0, ThisApplication.sessionData.scrollOffset);
        assertNull(firstActivationStarted());
    }
}
