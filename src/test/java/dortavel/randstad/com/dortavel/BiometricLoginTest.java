package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/**
 * Biometric login (login state 3, BiometricLoginDialog2): registered from the settings on a device
 * with a fingerprint, asked for when the app comes back from the background and after a logout, and
 * the prompt that fails on a device without one.
 */
public class BiometricLoginTest extends AccountScreens {

    @After
    public void noFingerprint() {
        BiometricPrompt.setEnrolledForTest(false);
    }

    private ListView openSettings() throws InterruptedException {
        openDrawerEntry(null, ThisApplication.sessionData.userName);
        idle();
        click(main.getWindow().getDecorView(), R.id.action_button);
        return waitForDialogWith(R.id.settings_list).findViewById(R.id.settings_list);
    }

    @Test
    public void registeredFingerprintLogsInAgainAfterTheBackgroundAndAfterALogout() throws Exception {
        BiometricPrompt.setEnrolledForTest(true);
        launchLoggedIn();
        String token = ThisApplication.sessionData.getToken();
        ListView settings = openSettings();
        clickRow(settings, main.getString(R.string.text_biometrische_anmeldung));
        waitFor("the registered fingerprint login", () -> SessionUtils.getLoginState(main) == 3);
        assertEquals(token, SessionUtils.getBioEv3(main));
        waitFor("the settings row", () -> rows(settings).contains(main.getString(R.string.text_abmelden_biometrie)));
        assertTrue(tap(showing(R.id.settings_list).findViewById(R.id.closebutton)));

        // The app goes to the background (the process stops: the token cache empties) and comes back.
        controller.pause().stop();
        ThisApplication app = (ThisApplication) main.getApplication();
        app.onStop(ProcessLifecycleOwner.get());
        assertTrue(ThisApplication.sessionData.getCachedToken().isEmpty());
        assertEquals(token, ThisApplication.sessionData.getToken());
        app.onStart(ProcessLifecycleOwner.get());
        controller.start().resume();
        idle();
        // The fingerprint login sends the kept token; the login's reply ends loginRequired.
        waitFor("the fingerprint login", () -> !ThisApplication.sessionData.loginRequired
                && (dialog() == null || dialog().findViewById(R.id.bio_retry) == null));
        assertEquals(token, ThisApplication.sessionData.getToken());

        // After a logout the next login is the fingerprint's again, with the token it keeps.
        openDrawerEntry(null, main.getString(R.string.log_out));
        waitFor("the fingerprint login after the logout", () -> !ThisApplication.sessionData.loginRequired);
        assertEquals(token, ThisApplication.sessionData.getToken());
    }

    @Test
    public void failingPromptKeepsTheLoginAndDeletingTheMethodAsksForThePassword() throws Exception {
        SessionUtils.saveBioEv3(RuntimeEnvironment.getApplication(), UUID.randomUUID().toString());
        launch();
        Dialog bio = waitForShowing(R.id.bio_retry);
        assertTrue(shownWhole(bio.findViewById(R.id.iv_bio)));
        AlertDialog refusal = waitForAlert(main.getString(R.string.biometric_no_enrolment));
        press(refusal, AlertDialog.BUTTON_POSITIVE);
        assertTrue(bio.isShowing());
        assertTrue(ThisApplication.sessionData.getToken().isEmpty());
        // A tap anywhere on the dialog (here on its version line) starts the prompt again.
        tap(bio.findViewById(R.id.tv_version));
        press(waitForAlert(main.getString(R.string.biometric_no_enrolment)), AlertDialog.BUTTON_POSITIVE);

        click(view(bio), R.id.bio_logout);
        press(waitForAlert(main.getString(R.string.t_offline_zwangs)), AlertDialog.BUTTON_POSITIVE);
        waitForDialogWith(R.id.loginUserName);
        assertEquals(0, SessionUtils.getLoginState(main));
    }
}
