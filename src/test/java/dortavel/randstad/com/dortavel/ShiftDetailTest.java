/*
 * Checks two detail screens. Each is reached by tapping a button in a list; the test takes the
 * Intent that Robolectric records instead of starting it, and builds the activity from that
 * Intent. MeineSchichtenDetailActivity is checked for its rows and for the navigation Intent to
 * the work address. MultiSchichtenDetailActivity is checked for applying to an open multi-day
 * shift, for confirming an own one, and for the alert shown when the assignment has no address.
 * Tests that change shift data edit shiftRecords before launchLoggedIn. The for-result helpers
 * keep the started Intent in a field, so each test can hand the detail screen's result back to
 * main.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import dortavel.randstad.com.dortavel.Schichtplanung.MeineSchichtenDetailActivity;
import dortavel.randstad.com.dortavel.Schichtplanung.MultiSchichtenDetailActivity;

/**
 * The shift detail screens: one shift from the calendar's details button (with the route to the
 * work address), and a multi-day open shift from the open shifts list (applying there).
 */
public class ShiftDetailTest extends ShiftScreens {

    @Test
    public void shiftDetailsAndRouteToWork() throws Exception {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.schedule_board);
        waitFor("today's shift", () -> main.findViewById(R.id.listView) != null && rows(R.id.listView) > 0
                && row(R.id.listView, 0).findViewById(R.id.custom_list_planday_details_button) != null);
        assertTrue(tap(row(R.id.listView, 0).findViewById(R.id.custom_list_planday_details_button)));
        // Robolectric only records the Intent; this line pops it, and the detail screen is then
        // built by hand from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MeineSchichtenDetailActivity.class.getName(), started.getComponent().getClassName());

        MeineSchichtenDetailActivity detail = Robolectric.buildActivity(MeineSchichtenDetailActivity.class, started).setup().get();
        assertTrue(shownWhole(detail.getSupportActionBar().getCustomView().findViewById(R.id.imgBack)));
        ListView info = detail.findViewById(R.id.lv_planday_info);
        // More than one row is needed because rows 0 and 1 are read next.
        waitFor("the detail rows", () -> info.getChildCount() > 1);
        View customer = shownRow(info, 0);
        assertEquals("Muster Logistik GmbH", text(customer, R.id.custom_list_text_text));
        assertEquals("Wareneingang", text(shownRow(info, 1), R.id.custom_list_text_text_line1));

        // The arrow on the customer row starts a view Intent whose navigation URI joins street and
        // postcode with plus signs, as the expected string shows.
        assertTrue(tap(shownRow(info, 0).findViewById(R.id.helptour_arrow_list_image)));
        // peek leaves the Intent queued, so getNextStartedActivity below still finds it.
        waitFor("the route", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("google.navigation:?q=Lagerstraße+12+44147&navigate=yes", route.getData().toString());
    }

    /**
     * Set by both open helpers. The tests pass its Intent to receiveResult, so main handles the
     * detail screen's result as if it had come back from that screen.
     */
    private ShadowActivity.IntentForResult started;

    /** Drawer 20, then the second open shift (over two nights) with its button. */
    private MultiSchichtenDetailActivity openMultiDayOpenShift() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.open_shifts);
        // Exactly two open shifts are expected; row 1 is the one spanning two nights.
        waitFor("the open shifts", () -> main.findViewById(R.id.vacation_list_2) != null && rows(R.id.vacation_list_2) == 2
                && row(R.id.vacation_list_2, 1).findViewById(R.id.properties_action_button) != null);
        assertEquals(main.getString(R.string.applyme_multishift), text(row(R.id.vacation_list_2, 1), R.id.properties_action_button));
        assertTrue(tap(row(R.id.vacation_list_2, 1).findViewById(R.id.properties_action_button)));
        // A for-result start: main waits for this screen's result, which the test delivers by hand
        // at its end.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiSchichtenDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MultiSchichtenDetailActivity.class, started.intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyForAMultiDayShiftInItsDetails() throws Exception {
        MultiSchichtenDetailActivity detail = openMultiDayOpenShift();
        assertTrue(readableOnScreen(detail.findViewById(R.id.tvTitle)));
        ExpandableListView days = detail.findViewById(R.id.list);
        // Group 1 holds one child per night, two here.
        assertEquals(2, days.getExpandableListAdapter().getChildrenCount(1));
        // The rows of an ExpandableListView count groups and their expanded children together.
        // Group 1, child 1 is therefore packed and turned into the flat index that shownRow takes.
        int flat = days.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        View night = shownRow(days, flat);
        // The second night of the open shift lies nine days from today.
        java.time.LocalDate second = java.time.LocalDate.now().plusDays(9);
        assertEquals(String.valueOf(second.getDayOfMonth()), text(night, R.id.bts_daynumber));
        // The pattern pads day and month to two digits, followed by the night's 22:00 to 06:00
        // span.
        assertEquals(second.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")) + ", 22:00 - 06:00 Uhr", text(night, R.id.bts_start_time));
        // The month's name fits its date column.
        assertEquals(1, ((android.widget.TextView) laidOut(night.findViewById(R.id.bts_month))).getLineCount());
        View button = laidOut(detail.findViewById(R.id.rspt_btn));
        assertEquals(detail.getString(R.string.str_shifts_timetable_apply), text(detail.getWindow().getDecorView(), R.id.rspt_btn));
        assertTrue(button.isEnabled());

        // Applying asks first. After OK, the saved message may sit under a progress dialog, so
        // takeAlert reads it rather than waitForAlert.
        tap(button);
        assertEquals(detail.getString(R.string.str_rstpl_detail_decisionT), waitForAlert());
        idle(); // the alert's buttons (the dialogs' accent colour) read on white
        assertTrue(readableOnScreen(shownAlert().getButton(android.app.AlertDialog.BUTTON_POSITIVE)));
        pressOk();
        assertEquals("Ihre Bewerbung auf die Schichten wurde gespeichert.", takeAlert());
        assertFalse(button.isEnabled());

        // Back finishes the screen with RESULT_OK. Robolectric does not return that result to main
        // on its own, so the lines below deliver it.
        tap(detail.getSupportActionBar().getCustomView().findViewById(R.id.imgBack));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The reload after the result turns row 1's button label into the applied text.
        waitFor("the reload", () -> loaded() && rows(R.id.vacation_list_2) > 1 && text(row(R.id.vacation_list_2, 1), R.id.properties_action_button)
                .equals(main.getString(R.string.applyme_applied_multishift)));
    }

    /** Adds an own, unconfirmed night shift over two days and opens it from the unconfirmed list (drawer 19). */
    private MultiSchichtenDetailActivity openOwnMultiDayShift() throws Exception {
        // deepCopy keeps the second own shift unchanged while the copy gets a new id, day and
        // name.
        com.google.gson.JsonObject shift = shiftRecords().getAsJsonArray("ownShifts").get(1).getAsJsonObject().deepCopy();
        shift.addProperty("id", "S-1005");
        shift.addProperty("day", 5);
        shift.addProperty("aName", "Nachtschicht");
        com.google.gson.JsonArray nights = new com.google.gson.JsonArray();
        // One entry for each of days 5 and 6, each night running from 22:00 to 06:00 over
        // midnight.
        for (int day = 5; day <= 6; day++) {
            com.google.gson.JsonObject night = new com.google.gson.JsonObject();
            night.addProperty("day", day);
            night.addProperty("start", "22:00");
            night.addProperty("end", "06:00");
            nights.add(night);
        }
        shift.add("List", nights);
        // Added before launchLoggedIn, so the list loads it with the others.
        shiftRecords().getAsJsonArray("ownShifts").add(shift);
        launchLoggedIn();
        openDrawerEntry(R.string.title_drawer_schedule, R.string.shift_conflicts);
        // 03 is the two own unconfirmed shifts plus this one; since it was appended last, it is
        // row 2.
        waitFor("the unconfirmed shifts", () -> main.findViewById(R.id.countView) != null
                && text(main.getWindow().getDecorView(), R.id.countView).equals("03"));
        assertTrue(tap(row(R.id.listView, 2).findViewById(R.id.properties_action_button)));
        started = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(MultiSchichtenDetailActivity.class, started.intent).setup().get();
    }

    @Test
    public void confirmAnOwnMultiDayShiftInItsDetails() throws Exception {
        MultiSchichtenDetailActivity detail = openOwnMultiDayShift();
        assertTrue(shownWhole(detail.getSupportActionBar().getCustomView().findViewById(R.id.imgBack)));
        ExpandableListView list = detail.findViewById(R.id.list); // the shift's comment row, with its icon
        // Group 0, child 3 is the row whose icon must be fully on screen.
        assertTrue(shownWhole(shownRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3))).findViewById(R.id.detail_icon)));
        View button = laidOut(detail.findViewById(R.id.rspt_btn));
        assertEquals(detail.getString(R.string.str_shifts_multimode_recognize), text(detail.getWindow().getDecorView(), R.id.rspt_btn));
        tap(button);
        // The button turning disabled marks the confirmation as done.
        waitFor("the confirmation", () -> !button.isEnabled());
        tap(detail.getSupportActionBar().getCustomView().findViewById(R.id.imgBack));
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Once the result is handed to main, the unconfirmed count falls from 03 to 02.
        waitFor("the reload", () -> loaded() && text(main.getWindow().getDecorView(), R.id.countView).equals("02"));
    }

    @Test
    public void noAddressShowsOnlyTheServersText() throws Exception {
        // Removing the first assignment's addresses before the screen opens leaves the customer
        // row with no address to offer.
        shiftRecords().getAsJsonArray("assignments").get(0).getAsJsonObject().remove("addresses");
        MultiSchichtenDetailActivity detail = openOwnMultiDayShift();
        ExpandableListView list = detail.findViewById(R.id.list);
        View customer = shownRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        while (shadowOf(detail).getNextStartedActivity() != null) continue; // the screens started so far
        // With no address, the tap shows only the server's text and starts no screen. Draining the
        // queue first lets the last check see that.
        assertTrue(tap(customer.findViewById(R.id.multiple_edit)));
        assertEquals("Für diesen Einsatz ist keine Adresse hinterlegt.", takeAlert());
        assertNull("nothing else to pick", shownAlert());
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }
}
