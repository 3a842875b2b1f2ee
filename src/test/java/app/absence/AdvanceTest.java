/*
 * Robolectric UI tests for advance payments built on the ScreenSteps helpers: each test logs in,
 * opens the advance list from the drawer and waits for two rows. The request helper opens the
 * form, picks an amount by index in the string picker and submits. The tests cover a granted
 * request followed by a refreshed list, an amount above the limit that keeps the form open, and
 * the refusals for no amount and for pin state 1.
 */
package app.absence;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/** Advance payments: the drawer entry lists the requests; a new one is requested with the amount picker. */
public class AdvanceTest extends ScreenSteps {

    private ListView openAdvances() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.my_randstad, R.string.einsatz_card_salary);
        ListView list = waitForScreen(AbschlagListFragment.class, R.id.listView);
        waitForRows(list, 2);
        return list;
    }

    /** Opens the request dialog and picks the amount at the index (10, 20, … 100, 150, … 750 €). */
    private Dialog request(int amount) throws InterruptedException {
        assertTrue(tap(main.findViewById(R.id.menu_request_advance)));
        Dialog form = waitForShowing(R.id.su_advance_amount);
        tap(((UIRSPTInput) form.findViewById(R.id.su_advance_amount)).getEtField());
        ListView amounts = waitForShowing(R.id.lvStringPicker).findViewById(R.id.lvStringPicker);
        // The index counts from 10 € in steps of 10 up to 100 €, then in steps of 50, so index 9
        // is 100 € and index 22 is 150 + 12 × 50 = 750 €.
        tap(shownRow(amounts, amount).findViewById(R.id.cbRow));
        tap(showing(R.id.bOK).findViewById(R.id.bOK));
        idle();
        tap(form.findViewById(R.id.btnSubmit));
        return form;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void requestAnAdvance() throws Exception {
        ListView list = openAdvances();
        assertTrue("the menu button shows its word", showsItsWord(main.findViewById(R.id.action_menu)));
        assertTrue(texts(shownRow(list, 0)).contains("150 €"));

        // Index 9 is 100 €, which the success alert names; confirming it closes the form.
        Dialog form = request(9);
        waitForAlert("Ihr Abschlag über 100 € wurde beantragt.");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!form.isShowing());

        ((AbschlagListFragment) screen()).onRefresh();
        waitForRows(list, 3);
        assertTrue(texts(shownRow(list, 0)).contains("100 €"));
    }

    @Test
    public void amountOverTheLimitIsRefused() throws Exception {
        openAdvances();
        // Index 22 is 750 €, which is above the available amount; the form stays open after the
        // alert.
        Dialog form = request(22);
        waitForAlert("übersteigt Ihren verfügbaren Abschlag");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isShowing());
    }

    @Test
    public void noAmountOrNoPinIsRefused() throws Exception {
        openAdvances();
        assertTrue(tap(main.findViewById(R.id.menu_request_advance)));
        tap(waitForShowing(R.id.btnSubmit).findViewById(R.id.btnSubmit));
        assertTrue(alertMessage().length() > 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the no-amount alert, the back button must be fully on screen before it is tapped
        // to close the form.
        assertTrue(shownWhole(showing(R.id.dbtnBack).findViewById(R.id.dbtnBack)));
        tap(showing(R.id.dbtnBack).findViewById(R.id.dbtnBack));
        idle();

        // With pin state 1, the menu shows only an alert and the amount form never opens.
        ThisApplication.sessionData.pinState = 1;
        assertTrue(tap(main.findViewById(R.id.menu_request_advance)));
        idle();
        assertNull(showing(R.id.su_advance_amount));
        assertTrue(alertMessage().length() > 0);
    }
}
