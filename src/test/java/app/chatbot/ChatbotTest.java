/*
 * Drives the chatbot dialog through the AppTest helpers and checks its rows. openBot opens the
 * drawer entry and waits until the greeting rows are listed, and ask types a question, sends it
 * and waits for an exact row count. The row counts show the bot's reply shape: questions that
 * match entries, a joke, the help decision row when the server's help state is 0, the help switch
 * on the terms page, and a disabled chatbot. The server's state is changed through
 * ThisApplication.sessionData's token or through the recorded home reply before the dialog opens.
 */
package app.chatbot;

import static app.chat.ChatTest.call;
import static app.chat.ChatTest.readable;
import static app.chat.ChatTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import dortavel.randstad.com.dortavel.AppTest;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The chatbot: questions, answers, the help switch and the disabled state. */
public class ChatbotTest extends AppTest {

    /**
     * greetingRows is 1 normally and 2 when help is off, because the decision row follows the
     * greeting.
     */
    private ListView openBot(int greetingRows) throws InterruptedException {
        openDrawerEntry(0, R.string.drawer_bot);
        idle();
        ListView list = waitForShowing(R.id.botList).findViewById(R.id.botList);
        // The list can be shown before its adapter is set, so the null check comes before the
        // count.
        waitFor("the greeting", () -> list.getAdapter() != null && list.getAdapter().getCount() == greetingRows);
        return list;
    }

    private void ask(ListView list, String question, int rows) throws InterruptedException {
        // The window holding botList is searched, so that botQuestion and botSend are found in the
        // dialog and not in the main activity.
        View bot = waitForShowing(R.id.botList).getWindow().getDecorView();
        type(bot, R.id.botQuestion, question);
        click(bot, R.id.botSend);
        // The wait ends only on an exact count, so an answer with more or fewer rows than expected
        // never satisfies it.
        waitFor("the answer to " + question, () -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void askAndOpenAnAnswer() throws Exception {
        launchLoggedIn();
        ListView list = openBot(1);
        // The question, an intro and one choice per matching entry.
        ask(list, "Wann kommt mein Lohn?", 5);
        // Row 0 is the greeting and row 1 echoes the user's own question.
        TextView own = laidOut(shownRow(list, 1).findViewById(R.id.txt_item_msg_content));
        assertEquals("Wann kommt mein Lohn?", own.getText().toString());
        assertTrue(readable(own, own));
        // 5 rows = greeting 1 + question 1 + intro 1 + two choices, so the choices sit at rows 3
        // and 4.
        assertTrue(row(list, 3).contains("Wann bekomme ich meine Entgeltabrechnung?"));
        assertTrue(row(list, 4).contains("Wann wird der Lohn überwiesen?"));

        // Tapping a choice appends its answer: 5 rows become 6, and the answer is row 5.
        assertTrue(tap(shownRow(list, 4).findViewById(R.id.txt_item_msg_content)));
        idle();
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(row(list, 5).contains("spätestens am 15."));

        // The chatbot can't be cancelled; its close button, shown with its word, closes it.
        Button close = waitForShowing(R.id.botList).findViewById(R.id.clearOfferButton);
        assertEquals(main.getString(R.string.close), close.getText().toString());
        assertTrue(tap(close));
        assertNull(showing(R.id.botList));
    }

    @Test
    public void aJokeIsToldDirectly() throws Exception {
        launchLoggedIn();
        ListView list = openBot(1);
        // 3 rows = greeting, question and the joke itself, with no intro or choices in between.
        ask(list, "Erzähl mir einen Witz", 3);
        assertTrue(row(list, 2).contains("Heben wir einen?"));
    }

    @Test
    public void withHelpOffTheUserIsAskedFirst() throws Exception {
        launchLoggedIn();
        // The help state is set to 0 for the current session token before the dialog opens, so
        // openBot expects 2 rows.
        call(server.getPort(), "setChatbotHelpState", "{\"SessionID\":\"" + ThisApplication.sessionData.getToken() + "\",\"State\":0}");
        ListView list = openBot(2);
        View decision = shownRow(list, 1);
        // The question, so that "Nein" means switching the chatbot on (help state 1) and "Ja" keeps it off.
        TextView question = laidOut(decision.findViewById(R.id.txt_item_msg_content));
        assertEquals(main.getString(R.string.chatbot_off_question), question.getText().toString());
        assertTrue(tap(decision.findViewById(R.id.btn_dec_no)));
        // Once the decision row is removed, only the greeting is left.
        waitFor("the decision row to go", () -> list.getAdapter().getCount() == 1);
        // Help is on again and the new session answers.
        ask(list, "Ich möchte Urlaub nehmen", 4);
        assertTrue(row(list, 3).contains("Wie beantrage ich Urlaub?"));
    }

    @Test
    public void switchingHelpOffInTheTermsAsksAgainInTheChatbot() throws Exception {
        launchLoggedIn();
        ThisApplication.sessionData.legalNoticeFlag = 1; // the login flag that adds the chatbot row (type 4)
        openDrawerEntry(0, R.string.usage_terms);
        idle();
        ListView terms = waitForShowing(R.id.dint_nutzungsbedingungen_liste).findViewById(R.id.dint_nutzungsbedingungen_liste);
        // With the flag set, the terms list has 4 rows, and the chatbot row is row 3.
        assertEquals(4, terms.getAdapter().getCount());
        assertTrue(tap(shownRow(terms, 3)));
        idle();

        View help = waitForShowing(R.id.cb_stateEnabled).getWindow().getDecorView();
        CompoundButton on = help.findViewById(R.id.cb_stateEnabled);
        // Waits until the stored state has loaded and checked the "on" box before it is changed.
        waitFor("the stored state (on)", on::isChecked);
        assertTrue(tap(help.findViewById(R.id.cb_stateDisabled)));
        // Tapping the "disabled" box unchecks the "enabled" one, so the two act as a pair.
        assertTrue(!on.isChecked());
        click(help, R.id.btn_save);
        // The success message must show before its positive button is pressed to dismiss it.
        waitFor("the confirmation", () -> dialog() != null && shows(dialog(), main.getString(R.string.RSPTStrMessageJobcenterSuccess)));
        tap(((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Back from the help page, then the terms list closed.
        assertTrue(tap(help.findViewById(R.id.back_button)));
        assertTrue(tap(showing(R.id.dint_nutzungsbedingungen_liste).findViewById(R.id.fragment_dialog_scrollabletext_closebutton)));

        // The chatbot now starts with the question whether help should be on.
        ListView list = openBot(2);
        // A "yes" button in row 1 shows that the decision row came back.
        assertNotNull(shownRow(list, 1).findViewById(R.id.btn_dec_yes));
    }

    /**
     * Checks whether any text under the dialog's decor view, as collected by ChatTest.texts,
     * contains the given string.
     */
    private static boolean shows(Dialog dialog, String text) {
        return app.chat.ChatTest.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aDisabledChatbotOnlyShowsAHint() throws Exception {
        // The home reply says so (a flag set after login would be overwritten by a late home reply).
        record("home", "anna.schmidt").getAsJsonObject("Homepage").addProperty("hasChatbot", 0);
        launchLoggedIn();
        openDrawerEntry(0, R.string.drawer_bot);
        idle();
        ListView list = waitForShowing(R.id.botList).findViewById(R.id.botList);
        idle();
        // A disabled chatbot may leave the adapter unset or empty, and both are accepted.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, laidOut(waitForShowing(R.id.botList).findViewById(R.id.botMessage)).getVisibility());
    }
}
