/*
 * Tests PIN login, the registration and deletion of a PIN from the settings, and logout. Two tests
 * store an encrypted PIN id through SessionUtils before launch, so the app opens on the PIN
 * dialog; the others log in with a password and register a PIN through the profile's settings.
 * digits types a PIN one digit per field, and pinLogin waits for the login dialog, enters the PIN,
 * presses login and returns the dialog without waiting for the result. The login state read from
 * SessionUtils is 0 after the PIN is removed or refused and 2 once one is registered.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import app.util.CryptoUtil;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** PIN login (login state 2), registering a PIN from the settings, and logging out (drawer 13). */
public class PinLoginTest extends AccountScreens {
    /** anna.schmidt's PIN 1234 as registered in the stand-in's data. */
    private static final String PIN_ID = "5f1b7c3e-2d4a-4c8e-9a61-0b2f3d4e5a6b";

    /**
     * Types only the first four characters of pin, one into each field; "2580" puts "2", "5", "8"
     * and "0" into ids[0] to ids[3], so pin needs at least four characters and ids four entries.
     */
    private static void digits(View root, int[] ids, String pin) {
        for (int i = 0; i < 4; i++) type(root, ids[i], pin.substring(i, i + 1));
    }

    /**
     * The login dialog and the registration dialog use different field ids, hence the two arrays.
     */
    private static final int[] LOGIN_DIGITS = {R.id.pinDigit1, R.id.pinDigit2, R.id.pinDigit3, R.id.pinDigit4};
    private static final int[] ENTRY_DIGITS = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4};

    /**
     * Callers wait for the session token themselves, because the login runs after the click
     * returns.
     */
    private Dialog pinLogin(String pin) throws Exception {
        Dialog login = waitForDialogWith(R.id.pinDigit1);
        assertTrue(shownWhole(login.findViewById(R.id.pin_login_icon)));
        digits(view(login), LOGIN_DIGITS, pin);
        click(view(login), R.id.loginButton);
        return login;
    }

    @Test
    public void storedPinLogsInAndDeletingItInTheSettingsKeepsTheSession() throws Exception {
        // Stores PIN_ID encrypted under "1234" before launch; the test then types the same "1234"
        // into the PIN dialog.
        SessionUtils.savePinId(RuntimeEnvironment.getApplication(),
                CryptoUtil.encryptWithPassword(RuntimeEnvironment.getApplication(), PIN_ID, "1234"));
        launch();
        Dialog login = pinLogin("1234");
        waitFor("the session", () -> !ThisApplication.sessionData.getToken().isEmpty());
        // Throws IllegalArgumentException, and so fails the test, unless the new token is a UUID
        // string.
        UUID.fromString(ThisApplication.sessionData.getToken());
        assertEquals("Anna Schmidt", ThisApplication.sessionData.userName);
        assertFalse(login.isShowing());

        openDrawerEntry(null, main.getString(R.string.drawer_card_settings));
        Dialog settings = waitForDialogWith(R.id.settings_list);
        clickRow(settings.findViewById(R.id.settings_list), main.getString(R.string.text_abmelden_simple));
        // The row deletes the PIN login; the confirming button says so.
        AlertDialog clear = waitForAlert("Die PIN-Anmeldung wird gelöscht.");
        assertEquals("Löschen", laidOut(clear.getButton(AlertDialog.BUTTON_POSITIVE)).getText().toString());
        press(clear, AlertDialog.BUTTON_POSITIVE);
        // Deleting the PIN login sets the login state back to 0 at once.
        assertEquals(0, SessionUtils.getLoginState(main));
        click(view(settings), R.id.closebutton);
        // The next screen still has the session: the profile loads.
        openDrawerEntry(null, "Anna Schmidt");
        idle();
        ListView profile = main.findViewById(R.id.data_table);
        waitFor("the profile rows", () -> profile.getAdapter() != null && profile.getAdapter().getCount() > 0);
        shownRow(profile, 0);
    }

    @Test
    public void thirdWrongPinForgetsThePin() throws Exception {
        SessionUtils.savePinId(RuntimeEnvironment.getApplication(),
                CryptoUtil.encryptWithPassword(RuntimeEnvironment.getApplication(), PIN_ID, "1234"));
        launch();
        Dialog login = waitForDialogWith(R.id.pinDigit1);
        // Three wrong attempts: after the first two, the wrong-PIN alert is dismissed and the PIN
        // dialog must still show; the third breaks before any alert, since the dialog is replaced
        // by the password login.
        for (int i = 0; i < 3; i++) {
            digits(view(login), LOGIN_DIGITS, "4321");
            click(view(login), R.id.loginButton);
            if (i == 2) break;
            press(waitForAlert(main.getString(R.string.wrong_pin)), AlertDialog.BUTTON_POSITIVE);
            assertTrue(login.isShowing());
        }
        // The third wrong PIN forgets the PIN and leaves the PIN login for the password login.
        assertNotNull(waitForDialogWith(R.id.loginUserName));
        assertFalse(login.isShowing());
        // The forgotten PIN leaves no session behind.
        assertTrue(ThisApplication.sessionData.getToken().isEmpty());
        assertEquals(0, SessionUtils.getLoginState(main));
    }

    @Test
    public void registeredPinLogsInAfterLogout() throws Exception {
        launchLoggedIn();
        openDrawerEntry(null, ThisApplication.sessionData.userName);
        idle();
        click(main.getWindow().getDecorView(), R.id.action_button);
        ListView settings = waitForDialogWith(R.id.settings_list).findViewById(R.id.settings_list);
        clickRow(settings, main.getString(R.string.text_anmelden_simple));

        Dialog entry = waitForDialogWith(R.id.digit1);
        assertTrue(shownWhole(entry.findViewById(R.id.iconView)));
        // Registration asks for the PIN twice and then the account password, each step confirmed
        // with the same button in the same dialog.
        digits(view(entry), ENTRY_DIGITS, "2580");
        click(view(entry), R.id.confirmButton);
        digits(view(entry), ENTRY_DIGITS, "2580");
        click(view(entry), R.id.confirmButton);
        input(view(entry), R.id.passwordInput, "Sommer2024!");
        click(view(entry), R.id.confirmButton);
        // State 2 marks a registered PIN.
        waitFor("the registered PIN", () -> SessionUtils.getLoginState(main) == 2);
        assertFalse(entry.isShowing());
        // The settings row now offers the deletion, the row the first test clicks; the row texts
        // serve as the failure message.
        assertTrue(rows(settings), rows(settings).contains(main.getString(R.string.text_abmelden_simple)));
        assertTrue(tap(showing(R.id.settings_list).findViewById(R.id.closebutton)));

        // Kept so that the session from the PIN login can be shown to be a new one.
        String token = ThisApplication.sessionData.getToken();
        openDrawerEntry(0, R.string.log_out);
        pinLogin("2580");
        waitFor("a new session", () -> !ThisApplication.sessionData.getToken().isEmpty());
        assertFalse(token.equals(ThisApplication.sessionData.getToken()));
    }

    @Test
    public void pinRegistrationWithAWrongPasswordIsRefused() throws Exception {
        launchLoggedIn();
        openDrawerEntry(null, ThisApplication.sessionData.userName);
        idle();
        click(main.getWindow().getDecorView(), R.id.action_button);
        clickRow(waitForDialogWith(R.id.settings_list).findViewById(R.id.settings_list), main.getString(R.string.text_anmelden_simple));
        Dialog entry = waitForDialogWith(R.id.digit1);
        digits(view(entry), ENTRY_DIGITS, "2580");
        click(view(entry), R.id.confirmButton);
        digits(view(entry), ENTRY_DIGITS, "2581");
        click(view(entry), R.id.confirmButton);
        // A second entry that differs from the first is refused with an alert, and both entries
        // are then typed again.
        press(waitForAlert(main.getString(R.string.bitte_gleichen_pin)), AlertDialog.BUTTON_POSITIVE);
        digits(view(entry), ENTRY_DIGITS, "2580");
        click(view(entry), R.id.confirmButton);
        digits(view(entry), ENTRY_DIGITS, "2580");
        click(view(entry), R.id.confirmButton);
        input(view(entry), R.id.passwordInput, "falsch");
        click(view(entry), R.id.confirmButton);
        waitForAlert("Das Passwort ist falsch");
        // A wrong password registers nothing: the state stays 0 and the dialog stays open for
        // another try.
        assertEquals(0, SessionUtils.getLoginState(main));
        assertTrue(entry.isShowing());
    }

    @Test
    public void logoutEndsTheSessionAndAsksForALogin() throws Exception {
        launchLoggedIn();
        String token = ThisApplication.sessionData.getToken();
        // Logging out empties the token and brings back the password login dialog.
        openDrawerEntry(null, main.getString(R.string.log_out));
        assertNotNull(waitForDialogWith(R.id.loginUserName));
        assertTrue(ThisApplication.sessionData.getToken().isEmpty());
        // After a new login, the old token no longer opens the news: the server answers 600.
        signIn("anna.schmidt", "Sommer2024!", "123456");
        // Puts the old token back into the session so that the next request carries it.
        ThisApplication.sessionData.setToken(token);
        openDrawerEntry(0, R.string.drawer_card_news);
        waitForAlert("Sitzung ist abgelaufen");
    }
}
