/*
 * Checks the login through the real dialogs: user name and password, then the one-time code
 * dialog. enterPassword launches the app, fills the login dialog and submits it, then returns the
 * dialog so tests can check it stays open. One test restarts the server with a data file whose
 * minimum build is raised, expecting an update prompt that can be dismissed. Another checks that a
 * wrong password shows another dialog, leaves the token empty and keeps the login dialog open.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** Logging in with user name, password and the one-time code, through the real dialogs. */
public class LoginTest extends AccountScreens {

    private Dialog enterPassword(String password) throws InterruptedException {
        launch();
        Dialog login = waitForDialogWith(R.id.loginUserName);
        type(login.getWindow().getDecorView(), R.id.loginUserName, "anna.schmidt");
        type(login.getWindow().getDecorView(), R.id.loginPassword, password);
        click(login.getWindow().getDecorView(), R.id.loginSubmitButton);
        return login;
    }

    @Test
    public void passwordAndCodeLogIn() throws Exception {
        launchLoggedIn();
        // UUID.fromString throws when the token is not in UUID form, so this line is the check.
        UUID.fromString(ThisApplication.sessionData.getToken());
        assertEquals("Anna Schmidt", ThisApplication.sessionData.userName);
        assertFalse(ThisApplication.sessionData.loginRequired);
    }

    /** A data file whose minimum build lies above the app's: the login asks to update, then goes on. */
    @Test
    public void buildBelowTheMinimumIsAskedToUpdate() throws Exception {
        // Reads the server's data file, raises update.MinBuild above the app's build, and writes
        // the result to a temp file deleted when the JVM exits.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/standin/data.json"))).getAsJsonObject();
        data.getAsJsonObject("update").addProperty("MinBuild", 2735);
        Path file = Files.createTempFile("standin", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        // The running server is stopped and a new one started with the standin.data property
        // pointing at the temp file. The property is cleared in finally, so later tests start from
        // the default data even if the start fails.
        server.stop();
        System.setProperty("standin.data", file.toString());
        try {
            startServer();
        } finally {
            System.clearProperty("standin.data");
        }
        enterPassword("Sommer2024!");
        AlertDialog prompt = waitForAlert("Bitte aktualisieren Sie die App");
        // The positive button must be laid out and read as the store label.
        assertEquals(main.getString(R.string.playStore), laidOut(prompt.getButton(AlertDialog.BUTTON_POSITIVE)).getText().toString());
        // The negative button skips the update, and the login must go on to the one-time code
        // dialog.
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(waitForDialogWith(R.id.codeInput));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Dialog login = enterPassword("falsch");
        // Any dialog other than the login dialog counts as the refusal.
        waitFor("the refusal", () -> dialog() != null && dialog() != login);
        assertTrue(ThisApplication.sessionData.getToken().isEmpty());
        assertTrue(login.isShowing());
    }
}
