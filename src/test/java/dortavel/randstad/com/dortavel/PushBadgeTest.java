package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.picker.TransitionType;
import app.util.AppUtils;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.push_service.MyFirebaseMessagingService;
import dortavel.randstad.com.dortavel.services.BackgroundTransferService;
import dortavel.randstad.com.dortavel.view_components.LandingPageItem;

/** Push token registration, the badge counts (background sync and push broadcast), landing pages. */
public class PushBadgeTest extends AccountScreens {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
    }

    @Test
    public void newPushTokenIsRegisteredOnlyWithASession() throws Exception {
        launch();
        Robolectric.setupService(MyFirebaseMessagingService.class).s("fcm-token-1");
        idle();
        Thread.sleep(300);
        idle();
        assertEquals(0, stored("anna.schmidt").getAsJsonArray("PushIds").size());

        launchLoggedIn();
        Robolectric.setupService(MyFirebaseMessagingService.class).s("fcm-token-2");
        waitFor("the stored push id", () -> {
            try {
                return stored("anna.schmidt").getAsJsonArray("PushIds").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String expected = "base64:" + AppUtils.base64UrlEncode("base64:" + AppUtils.base64UrlEncode("fcm-token-2"));
        assertEquals(expected, stored("anna.schmidt").getAsJsonArray("PushIds").get(0).getAsString());
    }

    @Test
    public void backgroundSyncStoresTheBadgeCounts() throws Exception {
        launchLoggedIn();
        prefs().edit().putInt("NewBadgeCountTotal", 99).commit();
        Robolectric.setupService(BackgroundTransferService.class).onStartCommand(new Intent(), 0, 1);
        waitFor("the badge counts", () -> prefs().getInt("NewBadgeCountTotal", 99) != 99);
        int total = prefs().getInt("NewBadgeCountTotal", -1);
        assertEquals(total, prefs().getInt("NewNewsCount", 0) + prefs().getInt("NewBenachrichtigungenCount", 0)
                + prefs().getInt("bc_pd_1", 0) + prefs().getInt("bc_pd_2", 0) + prefs().getInt("bc_pd_3", 0));
    }

    @Test
    public void pushBroadcastSetsTheBadgesAndOneWithoutCountsIsIgnored() throws Exception {
        launchLoggedIn();
        Intent push = new Intent("mein_randstad.PUSH_RECIEVER").setPackage(main.getPackageName());
        push.putExtra("typ", "1");
        push.putExtra("zBadges", "{\"hs_1\":0,\"hs_2\":2,\"nws\":1,\"ag\":1,\"pd_1\":0,\"pd_2\":0,\"pd_3\":0,\"chat_1\":0}");
        main.sendBroadcast(push);
        idle();
        assertEquals(1, prefs().getInt("NewNewsCount", 0));
        assertEquals(1, prefs().getInt("NewBenachrichtigungenCount", 0));

        Intent bare = new Intent("mein_randstad.PUSH_RECIEVER").setPackage(main.getPackageName());
        bare.putExtra("typ", "2");
        bare.putExtra("zBadges", (String) null);
        main.sendBroadcast(bare);
        idle();
        assertEquals(1, prefs().getInt("NewBenachrichtigungenCount", 0));
    }

    @Test
    public void shownLandingPageIsMarkedRead() throws Exception {
        launchLoggedIn();
        ArrayList<LandingPageItem> pages = new ArrayList<>();
        pages.add(new LandingPageItem(1, "Neu in der App", "Ihre Zeitkonten …", "0F1941", "F7F5F0", "", TransitionType.FadeIn));
        ThisApplication.sessionData.landingPages = pages;
        ThisApplication.sessionData.landingPageId = "LP-2024-11";
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Neu in der App"));
        waitFor("the page marked read", () -> {
            try {
                return stored("anna.schmidt").getAsJsonArray("LandingPagesGelesen").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
