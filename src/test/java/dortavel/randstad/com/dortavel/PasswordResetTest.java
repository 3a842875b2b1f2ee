/*
 * Checks the forgot-password flow that opens from the login dialog. openReset keeps the login
 * dialog in a field and submits a user name in the reset dialog. Depending on the user, the server
 * then asks for a shown code or for a birth date before it mails a code. The tests read the codes
 * the server stored, enter them, and check the mailed address appears. The successful path ends
 * with the new password logging in. The refusal paths leave the reset dialog open or end it after
 * four wrong mailed codes, with the stored password unchanged.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;

/** Forgot password from the login dialog: user name, the shown code, the mailed code, the new password. */
public class PasswordResetTest extends AccountScreens {

    /**
     * Set by openReset, so a test can return to the login dialog after the reset closes.
     */
    private Dialog login;

    private Dialog openReset(String userName) throws Exception {
        launch();
        login = waitForDialogWith(R.id.loginUserName);
        click(view(login), R.id.loginForgotPassword);
        Dialog reset = waitForDialogWith(R.id.username_input);
        input(view(reset), R.id.username_input, userName);
        click(view(reset), R.id.btn_continue);
        return reset;
    }

    /** The code the stand-in stored once its reply shows the code page, checked against the page. */
    private String shownCode(Dialog reset) throws Exception {
        // The code page is shown only after the server has answered the user name, so its stored
        // reset hash exists by then.
        waitFor("the code page", () -> reset.findViewById(R.id.hash_input).isShown());
        String shown = stored("jonas.becker").getAsJsonObject("PasswortReset").get("hsh").getAsString();
        // The code the server stored must be the one the dialog displays.
        assertTrue(texts(view(reset)).contains(shown));
        return shown;
    }

    @Test
    public void resetSetsANewPasswordThatLogsIn() throws Exception {
        Dialog reset = openReset("jonas.becker");
        String shown = shownCode(reset);
        // The shown code is entered in lower case and is still accepted here.
        input(view(reset), R.id.hash_input, shown.toLowerCase());
        click(view(reset), R.id.btn_continue);
        waitFor("the mailed code", () -> texts(view(reset)).contains("j.becker@example.de"));

        // The mailed code is read from the server's record instead of from any mail.
        String mailed = stored("jonas.becker").getAsJsonObject("PasswortReset").get("BestCode").getAsString();
        input(view(reset), R.id.emailcode_input, mailed);
        click(view(reset), R.id.btn_continue);
        // laidOut confirms the new-password page is actually laid out after the mailed code is
        // accepted.
        laidOut(reset.findViewById(R.id.success_layout));
        input(view(reset), R.id.password_input, "Neuanfang2025");
        input(view(reset), R.id.confirm_input, "Neuanfang2025");
        click(view(reset), R.id.btn_submit);
        press(waitForAlert("Ihr Passwort wurde geändert"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(reset.isShowing());

        // After the reset the login dialog is still open, and the new password must reach the code
        // dialog.
        assertTrue(login.isShowing());
        type(view(login), R.id.loginUserName, "jonas.becker");
        type(view(login), R.id.loginPassword, "Neuanfang2025");
        click(view(login), R.id.loginSubmitButton);
        waitForDialogWith(R.id.codeInput);
    }

    /** A user with a stored birth date picks it (year, month by its German name, day), then gets the mailed code. */
    @Test
    public void birthDateInThePickerLeadsToTheMailedCode() throws Exception {
        Dialog reset = openReset("anna.schmidt");
        waitFor("the birth date page", () -> reset.findViewById(R.id.birthday_text).isShown());
        click(view(reset), R.id.birthday_text);
        View picker = view(waitForShowing(R.id.lvStringPicker));
        android.widget.ListView list = picker.findViewById(R.id.lvStringPicker);
        // Rows count from 0 on each page. Year row 2009 − 1991 = 18 gives 1991; month row 3 is
        // April, since row 0 is Januar and row 4 is Mai; day row 16 is the 17th. Together they
        // give 17.04.1991.
        int[] picks = {2009 - 1991, 3, 16};
        for (int page = 0; page < 3; page++) {
            if (page == 1) {
                assertEquals("Januar", ((android.widget.TextView) shownRow(list, 0).findViewById(R.id.tvRow1)).getText().toString());
                assertEquals("Mai", ((android.widget.TextView) shownRow(list, 4).findViewById(R.id.tvRow1)).getText().toString());
            }
            // Each page is answered by ticking the row's checkbox and pressing OK, which moves to
            // the next page.
            tap(shownRow(list, picks[page]).findViewById(R.id.cbRow));
            click(picker, R.id.bOK);
        }
        assertEquals("17.04.1991", ((android.widget.TextView) laidOut(reset.findViewById(R.id.birthday_text))).getText().toString());
        click(view(reset), R.id.btn_continue);
        waitFor("the mailed code", () -> texts(view(reset)).contains("a.schmidt@example.de"));
    }

    @Test
    public void unknownUserIsRefused() throws Exception {
        Dialog reset = openReset("max.mustermann");
        waitForAlert("nicht bekannt");
        assertTrue(reset.isShowing());
        // After the refusal, the user-name field's inner text field is empty.
        assertEquals("", ((android.widget.TextView) laidOut(((dortavel.randstad.com.dortavel.view_components.UIRSPTInput)
                reset.findViewById(R.id.username_input)).getEtField())).getText().toString());
    }

    @Test
    public void wrongMailedCodeKeepsThePasswordAndEndsAfterFourTries() throws Exception {
        Dialog reset = openReset("jonas.becker");
        String shown = shownCode(reset);
        input(view(reset), R.id.hash_input, shown);
        click(view(reset), R.id.btn_continue);
        waitFor("the mailed code", () -> texts(view(reset)).contains("j.becker@example.de"));
        // Each wrong code brings an alert that must be dismissed before the next try.
        for (int i = 0; i < 4; i++) {
            input(view(reset), R.id.emailcode_input, "000000x");
            click(view(reset), R.id.btn_continue);
            press(alert(), AlertDialog.BUTTON_POSITIVE);
        }
        // After four tries the new-password page never appears, the next continue closes the
        // dialog, and the stored password keeps its old value.
        assertEquals(View.GONE, reset.findViewById(R.id.success_layout).getVisibility());
        click(view(reset), R.id.btn_continue);
        assertFalse(reset.isShowing());
        assertEquals("Herbst2024!", user("jonas.becker").get("Password").getAsString());
    }
}
