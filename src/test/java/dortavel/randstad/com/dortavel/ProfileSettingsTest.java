/*
 * Tests the profile and the settings reached from its action button against the user data kept by
 * the server. openProfile logs in, opens the profile from the drawer entry labelled with the user
 * name and waits for its rows; openSettingsRow builds on it and returns the dialog that the chosen
 * settings row opens. changePassword fills and submits the password dialog and returns it still
 * open, so a test can correct the fields and submit again. The wrong-password counter is read
 * directly from the app's preferences file.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import app.util.PreferenceStore;

import org.junit.Test;

import dortavel.randstad.com.dortavel.global.ThisApplication;
import org.robolectric.RuntimeEnvironment;

/** The profile (drawer 12) and the settings reached from it: language, password change, usage terms. */
public class ProfileSettingsTest extends AccountScreens {

    private ListView openProfile() throws Exception {
        launchLoggedIn();
        openDrawerEntry(null, ThisApplication.sessionData.userName);
        idle();
        ListView list = main.findViewById(R.id.data_table);
        // The rows arrive after the screen opens; returning earlier would give an empty list.
        waitFor("the profile rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void profileShowsTheStoredData() throws Exception {
        ListView list = openProfile();
        String rows = rows(list);
        assertTrue(rows, rows.contains("Anna Schmidt"));
        assertTrue(rows, rows.contains("Lindenstraße 12, 44137 Dortmund"));
        assertTrue(rows, rows.contains("Deutsch"));
        assertTrue(texts(main.findViewById(R.id.vorname)).contains("Anna"));
    }

    /**
     * Returns the newest dialog, the one the row opened, not the settings dialog behind it.
     */
    private Dialog openSettingsRow(String row) throws Exception {
        openProfile();
        click(main.getWindow().getDecorView(), R.id.action_button);
        Dialog settings = waitForDialogWith(R.id.settings_list);
        clickRow(settings.findViewById(R.id.settings_list), row);
        return dialog();
    }

    @Test
    public void chosenLanguageIsSavedForTheUserAndTheRecreatedScreenStays() throws Exception {
        Dialog languages = openSettingsRow("Sprache");
        // Kept to tell when the activity has been recreated.
        MainActivity before = main;
        clickRow(languages.findViewById(R.id.language_list), "Englisch");
        // The choice is saved both in the local preferences and in the user's record on the
        // server.
        waitFor("the saved language", () -> PreferenceStore.getCultureCode(RuntimeEnvironment.getApplication()).equals("en"));
        assertEquals("en", stored("anna.schmidt").get("CultureCode").getAsString());

        // The new language recreates the activity: its container holds the profile again, under its title.
        waitFor("the recreated activity", () -> controller.get() != before);
        // main is reassigned because the helpers used afterwards read views through it.
        main = controller.get();
        ListView list = main.findViewById(R.id.data_table);
        waitFor("the profile rows", () -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shownRow(list, 0);
        assertEquals(main.getString(R.string.menu_settings), laidOut(main.getTitleView()).getText().toString());
    }

    private Dialog changePassword(String old, String fresh, String again) throws Exception {
        Dialog change = openSettingsRow("Passwort ändern");
        // The background image and the password-visibility toggle must be visible before typing
        // starts.
        assertTrue(shownWhole(change.findViewById(R.id.backgroundImage)));
        assertTrue(shownWhole(change.findViewById(R.id.etOldPassword).findViewById(R.id.iv_mrs_pt_input_pw_toggle)));
        input(view(change), R.id.etOldPassword, old);
        input(view(change), R.id.etNewPassword, fresh);
        input(view(change), R.id.etNewPasswordAgain, again);
        click(view(change), R.id.btnSave);
        return change;
    }

    @Test
    public void passwordChangeSetsTheNewPassword() throws Exception {
        Dialog change = changePassword("Sommer2024!", "Herbstlaub25", "Herbstlaub25");
        press(waitForAlert("erfolgreich geändert"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(change.isShowing());
        assertEquals("Herbstlaub25", user("anna.schmidt").get("Password").getAsString());
    }

    @Test
    public void mistypedNewPasswordDoesNotCountButAFourthWrongPasswordOffersTheReset() throws Exception {
        // Presets the counter to 3: a mismatched repeat leaves it at 3, a wrong current password
        // raises it to 4, and at 4 the reset is offered.
        prefs().edit().putInt("passwortWechselError", 3).commit();
        Dialog change = changePassword("Sommer2024!", "Herbstlaub25", "Herbstlaub26");
        press(waitForAlert("stimmen nicht überein"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, prefs().getInt("passwortWechselError", 0));

        // The new-password field is not typed again; it keeps "Herbstlaub25" from the first
        // attempt, so now only the current password is wrong.
        input(view(change), R.id.etOldPassword, "Winter2023!");
        input(view(change), R.id.etNewPasswordAgain, "Herbstlaub25");
        click(view(change), R.id.btnSave);
        press(waitForAlert("aktuelle Passwort ist falsch"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, prefs().getInt("passwortWechselError", 0));
        press(waitForAlert("Passwort vergessen?"), AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer opens the dialog that asks for the user name.
        assertNotNull(waitForDialogWith(R.id.username_input));
        // Neither attempt changed the stored password.
        assertEquals("Sommer2024!", user("anna.schmidt").get("Password").getAsString());
    }

    @Test
    public void usageTermsListTheLegalTexts() throws Exception {
        launchLoggedIn();
        openDrawerEntry(0, R.string.usage_terms);
        Dialog terms = waitForDialogWith(R.id.dint_nutzungsbedingungen_liste);
        ListView list = terms.findViewById(R.id.dint_nutzungsbedingungen_liste);
        String rows = rows(list);
        assertTrue(rows, rows.contains("Nutzungsbedingungen") && rows.contains("Datenschutz"));
        // The "Sicherheitshinweise" row opens a scrollable text that holds the licences.
        clickRow(list, "Sicherheitshinweise");
        Dialog licences = waitForDialogWith(R.id.fragment_dialog_scrollabletext_scrollabletext);
        assertTrue(texts(view(licences)).contains("Lizenzen"));
    }

    /**
     * The preferences file whose "passwortWechselError" counter the tests preset and read back.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
    }
}
