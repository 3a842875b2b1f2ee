/*
 * Drives three drawer screens of the logged-in app and checks the intents they fire instead of
 * following them. The contact list leads to a branch card whose phone and mail rows produce call
 * and mailto intents. The links list produces a view intent. The offers list leads to an info
 * screen whose button opens an address taken from the home reply. Activities the main screen would
 * start are built by start from the recorded intent, so each later step runs on a real, set-up
 * instance.
 */
package app.absence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import dortavel.randstad.com.dortavel.GympassInfoActivity;
import dortavel.randstad.com.dortavel.KontaktActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/** The contact card of the branch, the links list and the offers (gym pass) from the drawer. */
public class ContactLinksOffersTest extends ScreenSteps {

    /** Starts the activity the intent names, as the system would. */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // The intent must name exactly the expected class, so a row that leads elsewhere fails
        // here rather than building an activity from a mismatched intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the lifecycle through create, start and resume, so the views exist before
        // the test reads them.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void contactCardDialsAndMails() throws Exception {
        launchLoggedIn();
        openDrawerEntry(0, R.string.drawer_card_contact);
        ListView choices = waitForScreen(ContactListFragment.class, R.id.rowContainerList);
        waitForRows(choices, 2);
        tap(shownRow(choices, 0));
        Activity card = start(KontaktActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shownWhole(card.findViewById(R.id.actionbar_back)));
        ListView fields = card.findViewById(R.id.contact_list);
        waitForRows(fields, 4);
        assertEquals("Ihre Niederlassung Dortmund", laidOut(card.<TextView>findViewById(R.id.heading_content)).getText().toString());

        // The phone number asks for the call permission first, then dials.
        UIRSPTInput phone = shownRow(fields, 1).findViewById(R.id.edInput);
        tap(phone.getEtField());
        // Without the permission, the first tap starts the system's permission request instead of
        // the call. Both that intent and the requested permission are checked.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(card).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
        // Granting comes before the second tap on the same field. That order is what makes the tap
        // now yield the call intent instead of another request.
        shadowOf(card.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(phone.getEtField());
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:0231 123456", call.getData().toString());

        // The third field of the card is the mail row, and its tap starts a mailto intent with a
        // fixed subject and an empty body.
        tap(((UIRSPTInput) shownRow(fields, 2).findViewById(R.id.edInput)).getEtField());
        assertEquals("mailto:dortmund@personal.example?subject=Kontakt&body=", shadowOf(card).getNextStartedActivity().getData().toString());
    }

    @Test
    public void linkOpensItsPage() throws Exception {
        launchLoggedIn();
        openDrawerEntry(0, R.string.drawer_card_links);
        ListView links = waitForScreen(LinksFragment.class, R.id.rowContainerLinks);
        waitForRows(links, 2);
        assertEquals("Tarifvertrag Zeitarbeit", text(shownRow(links, 1), R.id.tvLinkRow));
        tap(shownRow(links, 1));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://portal.personal.example/tarif", view.getData().toString());
    }

    @Test
    public void gymPassOpensTheUrlFromHome() throws Exception {
        launchLoggedIn();
        // The offers screen reads the gym pass address from the session, so the test waits until
        // the home reply has filled it. Opening the offers earlier would find it empty.
        waitFor("the home reply", () -> !dortavel.randstad.com.dortavel.global.ThisApplication.sessionData.gympassUrl.isEmpty());
        openDrawerEntry(R.string.field_info_title, R.string.einsatz_card_offers);
        ListView offers = waitForScreen(OffersFragment.class, R.id.rowContainerOffers);
        tap(shownRow(offers, 0));
        Activity gym = start(GympassInfoActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(gym.getString(R.string.gympass_open), text(gym.getWindow().getDecorView(), R.id.open_button));
        tap(gym.findViewById(R.id.open_button));
        assertEquals("https://gympass.example/anmeldung", shadowOf(gym).getNextStartedActivity().getData().toString());
    }
}
