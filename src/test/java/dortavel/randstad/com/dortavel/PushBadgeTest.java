/*
 * Tests push handling and the badge counts the app keeps in its preferences. A new push token
 * reaches the server only while a session exists; the token is stored encoded twice. Going to the
 * background schedules an alarm whose service fetches the counts; coming back logs out and ends
 * the session on the server, which is checked by reading the server's private sessions map. A push
 * broadcast with a zBadges JSON sets the counts, one without it leaves them alone, and the drawer
 * shows them as row badges. A landing page missing from the user's read list is shown by home once
 * and is then marked read.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Map;

import app.util.AppConfig;
import app.util.AppUtils;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.push_service.MyFirebaseMessagingService;
import dortavel.randstad.com.dortavel.services.BackgroundTransferService;
import standin.StandInServer;

/** Push token registration, the badge counts (background sync and push broadcast), landing pages shown by home. */
public class PushBadgeTest extends AccountScreens {

    /**
     * The preferences file that holds the badge counts.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
    }

    @Test
    public void newPushTokenIsRegisteredOnlyWithASession() throws Exception {
        // Without a login the new token must not reach the server; the sleep and the two idle
        // calls give any upload time to happen before PushIds is checked.
        launch();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        idle();
        Thread.sleep(300);
        idle();
        assertEquals(0, stored("anna.schmidt").getAsJsonArray("PushIds").size());

        launchLoggedIn();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-2");
        waitFor("the stored push id", () -> {
            try {
                return stored("anna.schmidt").getAsJsonArray("PushIds").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The expected value nests the encoding: "base64:" plus the URL-safe Base64 of ("base64:"
        // plus the URL-safe Base64 of the token).
        String expected = "base64:" + AppUtils.base64UrlEncode("base64:" + AppUtils.base64UrlEncode("fcm-token-2"));
        assertEquals(expected, stored("anna.schmidt").getAsJsonArray("PushIds").get(0).getAsString());
    }

    /**
     * The app goes to the background: the alarm it sets starts the service, which stores anna's
     * counts (2 unread news, 2 unread tasks, 2 unconfirmed own shifts, 2 open shifts). The return
     * logs the password user out, at the server too.
     */
    @Test
    public void alarmInTheBackgroundStartsTheServiceThatStoresTheBadgeCounts() throws Exception {
        launchLoggedIn();
        String token = ThisApplication.sessionData.getToken();
        // The home reply also writes the counts, so the test waits for it; otherwise it could
        // overwrite the values set below.
        waitFor("the home page's counts", () -> prefs().contains("NewNewsCount"));
        // 99 marks the total as not yet written by the service; the wait below ends when it
        // changes.
        prefs().edit().putInt("NewBadgeCountTotal", 99).commit();
        // Pausing and stopping the activity sends the app to the background, which schedules the
        // alarm.
        controller.pause().stop();
        idle();
        idle();
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        // Fires the next scheduled alarm; the service intent it starts is taken from the recorded
        // started services and run by hand.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BackgroundTransferService.class, started).create().startCommand(0, 1);
        waitFor("the badge counts", () -> prefs().getInt("NewBadgeCountTotal", 99) != 99);
        // 8 is the sum of the four counts of 2 from the method comment.
        assertEquals(8, prefs().getInt("NewBadgeCountTotal", 0));
        assertEquals(2, prefs().getInt("NewNewsCount", 0));
        assertEquals(2, prefs().getInt("NewBenachrichtigungenCount", 0));
        assertEquals(2, prefs().getInt("bc_pd_1", 0));
        assertEquals(2, prefs().getInt("bc_pd_2", 0));

        controller.start().resume();
        waitForDialogWith(R.id.loginUserName);
        // Reflection reads the server's private session map; the old token must leave it once the
        // return logs the user out.
        Field field = StandInServer.class.getDeclaredField("sessions");
        field.setAccessible(true);
        Map<?, ?> sessions = (Map<?, ?>) field.get(server);
        waitFor("the session's end at the server", () -> !sessions.containsKey(token));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushBroadcastSetsTheBadgesAndOneWithoutCountsIsIgnored() throws Exception {
        launchLoggedIn();
        // The home page's reply stores the server's counts too: the push comes after it.
        waitFor("the home page's counts", () -> prefs().contains("NewNewsCount"));
        Intent push = new Intent("mein_randstad.PUSH_RECIEVER").setPackage(main.getPackageName());
        push.putExtra("typ", "1");
        // After this broadcast the news count and the notification count both read 1.
        push.putExtra("zBadges", "{\"hs_1\":0,\"hs_2\":2,\"nws\":1,\"ag\":1,\"pd_1\":1,\"pd_2\":2,\"pd_3\":5,\"chat_1\":0}");
        main.sendBroadcast(push);
        idle();
        assertEquals(1, prefs().getInt("NewNewsCount", 0));
        assertEquals(1, prefs().getInt("NewBenachrichtigungenCount", 0));

        Intent bare = new Intent("mein_randstad.PUSH_RECIEVER").setPackage(main.getPackageName());
        bare.putExtra("typ", "2");
        // With zBadges null the broadcast changes no count: the notification count stays 1.
        bare.putExtra("zBadges", (String) null);
        main.sendBroadcast(bare);
        idle();
        assertEquals(1, prefs().getInt("NewBenachrichtigungenCount", 0));

        // The drawer's bar and an entry row's badge (on navy) read; the bar again once the drawer closes on home.
        click(main.getWindow().getDecorView(), R.id.action_menu);
        android.widget.ExpandableListView list = main.findViewById(R.id.expandableListView);
        waitFor("the drawer", () -> list.isShown() && "Menü".contentEquals(main.getTitleView().getText()));
        assertTrue(readableOnScreen(main.getTitleView()));
        int row = 0;
        while (!main.getString(R.string.shift_conflicts).equals(((dortavel.randstad.com.dortavel.classes.DrawerRow) list.getItemAtPosition(row)).title)) row++;
        TextView badge = shownRow(list, row).findViewById(R.id.tvBadge);
        assertEquals("1", badge.getText().toString());
        assertTrue(readableOnScreen(badge));
        click(main.getWindow().getDecorView(), R.id.action_menu);
        waitFor("the drawer closed", () -> !list.isShown() && main.getString(R.string.my_randstad).contentEquals(main.getTitleView().getText()));
        assertTrue(readableOnScreen(main.getTitleView()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsTheUnreadLandingPageUntilItIsRead() throws Exception {
        // An empty read list makes every landing page unread; the first page gets white text.
        stored("anna.schmidt").add("LandingPagesGelesen", new JsonArray());
        stored("anna.schmidt").getAsJsonArray("LandingPages").get(0).getAsJsonObject().addProperty("TXTColor", "FFFFFF");
        launchLoggedIn();
        // Home opens the landing page for a result; the recorded intent is then used to build the
        // activity by hand.
        waitFor("the landing page", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LandingPageActivity.class.getName(), intent.getComponent().getClassName());
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Neu in der App"));
        // The page shows its colour from the data (BGColor 0F1941) behind its texts.
        TextView title = laidOut(activity.findViewById(R.id.tvLandingTitel));
        assertEquals("Neu in der App", title.getText().toString());
        // 0xFF0F1941 is the page's BGColor 0F1941 with full alpha, sampled at the title's right
        // edge, mid-height.
        assertEquals(0xFF0F1941, drawnColor(title, title.getWidth() - 1, title.getHeight() / 2));
        assertTrue(readableOnScreen(title));
        // Its text colour is none of the six the dot rows are picked by: one row shows. The button's word reads.
        int rows = 0;
        // Counts the visible dot rows among the six; white text matches none of their colours, so
        // one row is expected.
        for (int id : new int[] {R.id.tab_layout_blue, R.id.tab_layout_default, R.id.tab_layout_light, R.id.tab_layout_red, R.id.tab_layout_teal, R.id.tab_layout_yellow}) {
            if (activity.findViewById(id).isShown()) rows++;
        }
        assertEquals(1, rows);
        assertTrue(readableOnScreen(activity.findViewById(R.id.btnLandingStart)));
        // Showing the page adds it to the user's read list on the server.
        waitFor("the page marked read", () -> {
            try {
                return stored("anna.schmidt").getAsJsonArray("LandingPagesGelesen").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The next start, some minutes later: home no longer brings the page.
        prefs().edit().remove("skls").commit();
        ThisApplication.sessionData = new AppConfig();
        // -1 is a sentinel: the home reply sets the real value, so a change means the reply has
        // been handled.
        ThisApplication.sessionData.passwordChangeState = -1;
        launchLoggedIn();
        waitFor("the home reply", () -> ThisApplication.sessionData.passwordChangeState != -1);
        idle();
        // With the page read, home passes no landing pages and starts no activity.
        assertNull(ThisApplication.sessionData.landingPages);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
