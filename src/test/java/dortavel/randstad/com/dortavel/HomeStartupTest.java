/*
 * Checks the three things home starts by itself from its reply: a forced password change, an open
 * survey and an onboarding video. Each test edits the server's records for a user before logging
 * in and answers the dialog through its real buttons. It then checks the server's record changed
 * and calls nextHomeLoad. That helper clears a stored preference key, goes to the news and back
 * through the menu button, and uses passwordChangeState = -1 as a marker for the fresh home reply.
 * After that reload, the session data and the absence of the dialog show the item is no longer
 * offered.
 */
package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/**
 * What the home reply starts on its own (HomeFragment.showStartupDialogs): the forced password
 * change, an open survey and an onboarding video; each ends, and the next home load no longer
 * offers it.
 */
public class HomeStartupTest extends AccountScreens {

    /**
     * Goes to the news and back home, some minutes later (past the 120 s pause between startup
     * dialogs), and waits for the new home reply.
     */
    private void nextHomeLoad() throws InterruptedException {
        // commit() writes synchronously, so the removal is in place before the home reload reads
        // the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE)
                .edit().remove("skls").commit();
        // Leaving home first is needed because the menu button leads home only from a page opened
        // from home.
        tap(main.findViewById(R.id.layoutThird));
        waitFor("the news", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.ui.NewsListFragment);
        idle();
        // -1 is not a value home's reply leaves here, so the wait below ends only once a new reply
        // has set the state.
        ThisApplication.sessionData.passwordChangeState = -1;
        // On a page opened from home, the menu button leads back home.
        click(main.getWindow().getDecorView(), R.id.action_menu);
        waitFor("the home reply", () -> ThisApplication.sessionData.passwordChangeState != -1);
        idle();
    }

    @Test
    public void forcedPasswordChangeIsAskedUntilThePasswordIsChanged() throws Exception {
        logIn("lea.wagner", "Winter2024!", "246810");
        // The change dialog is found by its old-password field; it opens without any user action
        // after login.
        Dialog change = waitForShowing(R.id.etOldPassword);
        input(view(change), R.id.etOldPassword, "Winter2024!");
        input(view(change), R.id.etNewPassword, "Fruehling2025");
        input(view(change), R.id.etNewPasswordAgain, "Fruehling2025");
        click(view(change), R.id.btnSave);
        press(waitForAlert("erfolgreich geändert"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(change.isShowing());
        // The server's stored password itself must now be the new one.
        assertEquals("Fruehling2025", user("lea.wagner").get("Password").getAsString());

        nextHomeLoad();
        // A state of 0 in the new reply means no forced change, so the dialog must not come back.
        assertEquals(0, ThisApplication.sessionData.passwordChangeState);
        assertNull(showing(R.id.etOldPassword));
    }

    /**
     * Builds an open survey (state 1) and adds it by id under Surveys in the user's "other"
     * record. The same object is returned, so tests can watch the server move its state to 2 when
     * taken part and to 3 when declined.
     */
    private JsonObject openSurvey() throws Exception {
        JsonObject survey = new JsonObject();
        survey.addProperty("state", 1);
        survey.addProperty("gwstate", 0);
        survey.addProperty("tp_later", 1);
        survey.addProperty("tp_url", "https://umfrage.example.com/s/2027-01?u=100234");
        record("other", "anna.schmidt").getAsJsonObject("Surveys").add("S-2027-01", survey);
        return survey;
    }

    @Test
    public void openSurveyIsOfferedUntilTakenPart() throws Exception {
        JsonObject survey = openSurvey();
        launchLoggedIn();
        Dialog dialog = waitForSurvey();
        // The reply carries no text: the pop-up's own invitation says what the buttons are for.
        ArrayList<View> invitation = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the given
        // string, ignoring case. Exactly one view must carry the invitation.
        view(dialog).findViewsWithText(invitation, main.getString(R.string.survey_invitation), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, invitation.size());
        laidOut(invitation.get(0));
        assertEquals("S-2027-01", ThisApplication.sessionData.surveyId);
        click(view(dialog), R.id.survey_confirm);
        Dialog web = waitForShowing(R.id.web_dialog_close);
        // Confirming marks the survey as taken part on the server once the web dialog is up.
        assertEquals(2, survey.get("state").getAsInt());
        click(view(web), R.id.web_dialog_close);
        assertFalse(web.isShowing());
        assertFalse(dialog.isShowing());

        nextHomeLoad();
        // After the reload the session's survey id is empty, so home has nothing to offer.
        assertEquals("", ThisApplication.sessionData.surveyId);
        assertNull(showing(R.id.survey_confirm));
    }

    @Test
    public void declinedSurveyClosesAndIsNotOfferedAgain() throws Exception {
        JsonObject survey = openSurvey();
        // A type-14 task is linked to the survey through tp_id, so declining the survey must also
        // take this task off the task list.
        JsonObject task = new JsonObject();
        task.addProperty("aufgabenid", "T-205");
        task.addProperty("typ", 14);
        task.addProperty("tp_id", "S-2027-01");
        record("home", "anna.schmidt").getAsJsonArray("Tasks").add(task);
        launchLoggedIn();
        Dialog dialog = waitForSurvey();
        click(view(dialog), R.id.survey_decline);
        // Decline is checked on the server first (state 3), then on the dialog, since the dialog
        // closes only after the server answers.
        waitFor("the survey declined", () -> survey.get("state").getAsInt() == 3);
        waitFor("the survey closed", () -> !dialog.isShowing());
        nextHomeLoad();
        assertNull(showing(R.id.survey_confirm));
        // Its task left the task list with it (header and the four other tasks stay).
        tap(main.findViewById(R.id.layoutTop));
        // The adapter may still be null while the task list loads, so each check guards the next.
        waitFor("the header and the four other tasks", () -> main.findViewById(R.id.fragaufgaben_listview) != null
                && ((android.widget.ListView) main.findViewById(R.id.fragaufgaben_listview)).getAdapter() != null
                && ((android.widget.ListView) main.findViewById(R.id.fragaufgaben_listview)).getAdapter().getCount() == 5);
    }

    @Test
    public void onboardingVideoIsOfferedUntilConfirmed() throws Exception {
        // A single onboarding video added to the user's home record; its name must appear in the
        // dialog.
        JsonObject video = new JsonObject();
        video.addProperty("ID", "OBV-LAGER-01");
        video.addProperty("Name", "Willkommen im Lager Dortmund");
        video.addProperty("URL", "https://video.example.com/onboarding/lager-dortmund");
        JsonArray videos = new JsonArray();
        videos.add(video);
        record("home", "anna.schmidt").add("OnboardingVideos", videos);

        launchLoggedIn();
        Dialog dialog = waitForShowing(R.id.bConfirm);
        assertTrue(texts(view(dialog)).contains("Willkommen im Lager Dortmund"));
        click(view(dialog), R.id.bConfirm);
        // The server sets Read to true on this same object when the video is confirmed.
        waitFor("the video marked seen", () -> video.has("Read") && video.get("Read").getAsBoolean());
        waitFor("the video closed", () -> !dialog.isShowing());

        nextHomeLoad();
        // After the reload the session's video URL is empty, so home has nothing to offer.
        assertEquals("", ThisApplication.sessionData.onboardingVideoUrl);
        assertNull(showing(R.id.bConfirm));
    }
}
