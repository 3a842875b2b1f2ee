package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;

import java.util.UUID;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** Logging in with user name, password and the one-time code, through the real dialogs. */
public class LoginTest extends AppTest {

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
        UUID.fromString(ThisApplication.sessionData.getToken());
        assertEquals("Anna Schmidt", ThisApplication.sessionData.userName);
        assertFalse(ThisApplication.sessionData.loginRequired);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Dialog login = enterPassword("falsch");
        waitFor("the refusal", () -> dialog() != null && dialog() != login);
        assertTrue(ThisApplication.sessionData.getToken().isEmpty());
        assertTrue(login.isShowing());
    }
}
