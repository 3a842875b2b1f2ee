/*
 * Exercises the chat on the logged-in main activity. overview opens the conversation list, and
 * open taps a row and waits for the conversation dialog with a given message count. The tests then
 * type, send, delete and attach, and check what the lists hold afterwards. Changes reach the
 * conversation list only on its periodic reload, so several tests advance the main looper past
 * that interval before reading it. The public static helpers are also used outside this class:
 * texts flattens a view tree's text, readable measures colour contrast, call posts a request
 * encoded as the app does, and first finds a view by type.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import dortavel.randstad.com.dortavel.AppTest;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The chat: conversations, reading and sending, deleting, the away block and an ended session. */
public class ChatTest extends AppTest {

    private ListView overview() throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(0, R.string.chat);
        // Waits for a first row with some text, not just a positive count, so the row reads that
        // follow see bound content.
        waitFor("the conversations", () -> chats() != null && chats().getAdapter() != null
                && chats().getAdapter().getCount() > 0 && !row(chats(), 0).isEmpty());
        return chats();
    }

    private ListView chats() {
        // Looked up on every call instead of kept in a field, so later waits see whatever list
        // view the main screen holds at that moment.
        return main.findViewById(R.id.listView);
    }

    /** The texts a row shows (laid out), joined by "|". */
    public static String row(ListView list, int i) {
        return texts(shownRow(list, i));
    }

    /**
     * Depth-first walk: a TextView gives its own text, even when empty, and any other non-group
     * view gives "". A group joins its children's non-empty texts with "|", skipping empty ones,
     * so no separator leads, trails or doubles. For example, a group holding a view with "A", an
     * empty view and a view with "B" yields "A|B".
     */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(t);
            }
        }
        return b.toString();
    }

    /** Opens the conversation of the given row and waits for its messages. */
    private ListView open(ListView list, int i, int messages) throws InterruptedException {
        // The boolean from tap is asserted, so a row that could not be tapped fails here instead
        // of in the wait below.
        assertTrue(tap(shownRow(list, i)));
        idle();
        // The conversation opens in a dialog, so its decor view is the root used to find the
        // message list and, in callers, the input controls.
        View chat = waitForShowing(R.id.message_list).getWindow().getDecorView();
        ListView msgs = chat.findViewById(R.id.message_list);
        // Waits for the exact count the caller expects, for example 4 in the first conversation
        // and 1 in the second.
        waitFor("the messages", () -> msgs.getAdapter().getCount() == messages);
        return msgs;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readAndSendAMessage() throws Exception {
        ListView list = overview();
        assertTrue("the menu button shows its word", showsItsWord(main.findViewById(R.id.action_menu)));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Niederlassung Dortmund"));
        assertTrue(row(list, 0).contains("Die Arbeitsschutz-Unterweisung finden Sie im Anhang."));

        ListView msgs = open(list, 0, 4);
        // A received (0) and an own (1) message: their lines stand out from their bubbles.
        for (int i = 0; i < 2; i++) {
            View message = shownRow(msgs, i);
            // The message text and its date are each checked for contrast against the bubble's
            // tint, on one received and one own message.
            assertTrue(readable(message.findViewById(R.id.txt_item_msg_content), message.findViewById(R.id.msg_item_container)));
            assertTrue(readable(message.findViewById(R.id.txt_item_date), message.findViewById(R.id.msg_item_container)));
        }
        View chat = waitForShowing(R.id.message_list).getWindow().getDecorView();
        // The messages lie between the header and the input row; the send button's word fits it.
        View back = laidOut(chat.findViewById(R.id.backButton));
        assertTrue("the back button shows its image", shownWhole(back));
        android.widget.ImageButton send = laidOut(chat.findViewById(R.id.send_button));
        int[] header = new int[2], messages = new int[2], input = new int[2];
        back.getLocationInWindow(header);
        laidOut(msgs).getLocationInWindow(messages);
        send.getLocationInWindow(input);
        // Compares window coordinates vertically. The back button's bottom must not pass the
        // list's top, and the list's bottom must not pass the send button's top. With the header
        // at y 0 and the button 56 high, the list must start at 56 or lower.
        assertTrue(header[1] + back.getHeight() <= messages[1] && messages[1] + msgs.getHeight() <= input[1]);
        // The send icon's natural width must fit inside the button, so the icon is not cut off.
        assertTrue(send.getDrawable().getIntrinsicWidth() <= send.getWidth());
        type(chat, R.id.edit_comment, "Mache ich heute noch.");
        click(chat, R.id.send_button);
        waitFor("the sent message", () -> msgs.getAdapter().getCount() == 5);
        // After a successful send, the input field is emptied.
        assertEquals("", ((TextView) chat.findViewById(R.id.edit_comment)).getText().toString());
        assertTrue(row(msgs, 4).contains("Mache ich heute noch."));

        // Back to the list, which reloads on its 30 s poll: the conversation was read, its last
        // line is the new message.
        click(chat, R.id.backButton);
        // Advances the main looper 31 seconds, just past the list's 30-second poll, so the reload
        // runs without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor("the reloaded list", () -> chats().getAdapter().getCount() == 2
                && row(chats(), 0).contains("Mache ich heute noch."));
        // Read: no unread count left at the end of the row.
        assertTrue(row(chats(), 0).endsWith("Mache ich heute noch."));
    }

    @Test
    public void startAConversationWithAPickedContact() throws Exception {
        overview();
        assertTrue(tap(main.findViewById(R.id.chat_new)));
        idle();
        View picker = waitForShowing(R.id.contactsList).getWindow().getDecorView();
        ListView contacts = picker.findViewById(R.id.contactsList);
        waitFor("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);

        // OK with nobody picked: an alert, the picker stays.
        click(picker, R.id.confirmbutton);
        // Matches the alert's text anywhere in its decor view, then dismisses it with its positive
        // button. The picker stays open for the real choice.
        waitFor("the alert", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("Bitte wählen Sie einen Kontakt aus."));
        tap(((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(row(contacts, 1).contains("Markus Brandt"));
        View away = shownRow(contacts, 2);
        // The third contact is away, and the row shows when the absence ends in a view of its own.
        assertEquals("Abwesend bis 04.01.2027 18:00", ((TextView) laidOut(away.findViewById(R.id.txt_item_away_date))).getText().toString());
        // A contact is picked before OK is pressed again; the earlier OK without a pick is what
        // raised the alert.
        assertTrue(tap(shownRow(contacts, 1)));
        click(picker, R.id.confirmbutton);
        View chat = waitForShowing(R.id.message_list).getWindow().getDecorView();
        ListView msgs = chat.findViewById(R.id.message_list);
        // A new conversation has no messages, so only the adapter's presence is awaited, not a
        // count.
        waitFor("the empty conversation", () -> msgs.getAdapter() != null);
        type(chat, R.id.edit_comment, "Hallo Herr Brandt, wann ist mein Termin?");
        click(chat, R.id.send_button);
        waitFor("the sent message", () -> msgs.getAdapter().getCount() == 1);

        // The new conversation is in the overview.
        click(chat, R.id.backButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The overview grows from two to three conversations once the poll has reloaded it.
        waitFor("the new conversation", () -> chats().getAdapter().getCount() == 3);
    }

    @Test
    public void saveAnAttachment() throws Exception {
        // Marks external storage as mounted before the chat opens, so any check of the storage
        // state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView msgs = open(overview(), 0, 4);
        // Message 4 is the branch's PDF: a tap fetches it, then the user picks where to save it.
        assertTrue(tap(shownRow(msgs, 3).findViewById(R.id.txt_item_msg_content)));
        // peek is used inside the wait so the intent stays queued for the get on the next line.
        waitFor("the save dialog", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent save = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertEquals("Unterweisung_Lager.pdf", save.getStringExtra(Intent.EXTRA_TITLE));
        // The document saved at the picked location must begin with the PDF header.
        assertTrue(saveInPickedDocument(main, save).startsWith("%PDF-1.4"));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ListView msgs = open(overview(), 0, 4);
        View chat = waitForShowing(R.id.message_list).getWindow().getDecorView();
        // Types only spaces. Sending must be ignored, so the count is still 4 after idle.
        type(chat, R.id.edit_comment, "   ");
        click(chat, R.id.send_button);
        idle();
        assertEquals(4, msgs.getAdapter().getCount());
    }

    @Test
    public void anAwayPartnerCannotBeWrittenTo() throws Exception {
        ListView list = overview();
        assertTrue(row(list, 1).contains("Sabine Krüger"));
        // The away partner's conversation holds a single message.
        ListView msgs = open(list, 1, 1);
        Dialog chat = waitForShowing(R.id.message_list);
        type(chat.getWindow().getDecorView(), R.id.edit_comment, "Hallo?");
        click(chat.getWindow().getDecorView(), R.id.send_button);
        // The away alert is matched by the text of its string resource among all shown dialogs,
        // since other dialogs may sit above it.
        waitFor("the away alert", () -> alert(main.getString(R.string.awayinfo)) != null);
        idle();
        // The count stays at one: the text was not sent.
        assertEquals(1, msgs.getAdapter().getCount());
    }

    @Test
    public void deleteOwnMessage() throws Exception {
        ListView msgs = open(overview(), 0, 4);
        // Message 2 is Anna's own: a long press highlights it with a delete button.
        assertTrue(longPress(shownRow(msgs, 1).findViewById(R.id.txt_item_msg_content)));
        idle();
        View delete = shownRow(msgs, 1).findViewById(R.id.delete_msg_item);
        assertNotNull(delete);
        assertTrue(shownWhole(delete));
        assertTrue(tap(delete));
        // The row stays in place with a deletion notice instead of vanishing, so the count remains
        // 4.
        waitFor("the deleted message", () -> row(msgs, 1).contains("Diese Nachricht wurde gelöscht."));
        assertEquals(4, msgs.getAdapter().getCount());

    }

    /** The attach button, then the upload terms accepted: the attach menu (its rows are text1 views): document, camera, image. */
    private ListView attachMenu() throws InterruptedException {
        click(waitForShowing(R.id.message_list).getWindow().getDecorView(), R.id.attach_button);

        // First the upload terms: accepting needs the checkbox, then a confirmation.
        View terms = waitForShowing(R.id.acceptbutton).getWindow().getDecorView();
        // The accept button starts disabled and is enabled by the checkbox, so the checkbox must
        // be tapped before the accept button.
        assertTrue(!terms.findViewById(R.id.acceptbutton).isEnabled());
        tap(terms.findViewById(R.id.acceptcheckbox));
        click(terms, R.id.acceptbutton);
        // The chat reloads again meanwhile: its progress dialogs may show above the confirmation
        // and the menu, so these are looked for among the showing dialogs, not as the latest one.
        String accepted = main.getString(R.string.upl_hoeheralsmeier_success_title);
        waitFor("the confirmation", () -> alert(accepted) != null);
        // The confirmation is dismissed with its positive button before the attach menu can be
        // looked for.
        tap(alert(accepted).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // The menu is the first ListView in the dialog that shows a text1 row. Callers choose by
        // index: row 0 is the document, row 2 the image.
        ListView menu = first(waitForShowing(android.R.id.text1).getWindow().getDecorView(), ListView.class);
        assertEquals(3, menu.getAdapter().getCount());
        return menu;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendADocumentAfterAcceptingTheUploadTerms() throws Exception {
        ListView msgs = open(overview(), 0, 4);
        assertTrue("the attach button shows its word", showsItsWord(waitForShowing(R.id.message_list).findViewById(R.id.attach_button)));
        assertTrue(tap(shownRow(attachMenu(), 0)));
        idle();
        // The pick request is read from the activity's recorded start-for-result, and
        // receiveResult delivers a reply as the system picker would.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File doc = new File(main.getCacheDir(), "Krankmeldung.pdf");
        // A small file with a PDF header is written to the cache, and its file Uri becomes the
        // result's data.
        Files.write(doc.toPath(), "%PDF-1.4 AU".getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        idle();

        View preview = waitForShowing(R.id.captionInput).getWindow().getDecorView();
        // The preview shows the picked file's name.
        assertEquals("Krankmeldung.pdf", ((TextView) laidOut(preview.findViewById(R.id.FilenameTextView))).getText().toString());
        assertTrue("back and send show their images", shownWhole(preview.findViewById(R.id.backbutton)) && shownWhole(preview.findViewById(R.id.sendButton)));
        type(preview, R.id.captionInput, "Meine AU");
        click(preview, R.id.sendButton);
        // A fifth row means the file message was added, and its row carries the caption.
        waitFor("the file message", () -> msgs.getAdapter().getCount() == 5);
        assertTrue(row(msgs, 4).contains("Meine AU"));
    }

    @Test
    public void previewAPickedImageThenSendIt() throws Exception {
        ListView msgs = open(overview(), 0, 4);
        assertTrue(tap(shownRow(attachMenu(), 2)));
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "Foto.png");
        // One byte is enough, because the check below compares the path the bitmap shadow records,
        // not any decoded content.
        Files.write(photo.toPath(), new byte[] {1});
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        // Without a file name the preview shows the image, over the whole content area (the default
        // graphics mode stands a bitmap in for the file's).
        View preview = waitForShowing(R.id.captionInput).getWindow().getDecorView();
        android.widget.ImageView image = laidOut(preview.findViewById(R.id.imageView));
        assertEquals(photo.getPath(), shadowOf(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        // The image takes the full height of the content area.
        assertEquals(preview.findViewById(R.id.contentLayout).getHeight(), image.getHeight());
        type(preview, R.id.captionInput, "Mein Foto");
        click(preview, R.id.sendButton);
        waitFor("the image message", () -> msgs.getAdapter().getCount() == 5);
    }

    @Test
    public void anEndedSessionAsksForALoginAgain() throws Exception {
        launchLoggedIn();
        // The session is ended on the server first, so the chat's first request finds its token
        // unknown.
        endSession(server.getPort(), ThisApplication.sessionData.getToken());
        openDrawerEntry(0, R.string.chat);
        // The app clears its stored token once a request reports the session ended; the alert
        // asking for a new login follows.
        waitFor("the session to end", () -> ThisApplication.sessionData.getToken().isEmpty());
        waitFor("the alert", () -> dialog() != null);
    }

    /** Ends the session on the server's side, as a logout from another device does. */
    public static void endSession(int port, String token) throws Exception {
        call(port, "UnregisterWebclientSessionV2", "{\"SessionID\":\"" + token + "\"}");
    }

    /** Sends one request to the stand-in as the app does (PostData), e.g. to set up a state. */
    public static void call(int port, String path, String json) throws Exception {
        // Base64-encodes the UTF-8 JSON, then replaces "/" with "_", "+" with "-" and padding "="
        // with "!". An encoding ending in "==" therefore ends in "!!".
        String data = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))
                .replace("/", "_").replace("+", "-").replace("=", "!");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/Api/WebClient/" + path).openConnection();
        c.setDoOutput(true);
        // The encoded text is sent as the form field PostData, URL-encoded once more.
        c.getOutputStream().write(("PostData=" + URLEncoder.encode(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        // Reading the whole response waits until the server has handled the request.
        // getInputStream throws for an error status, so a failed request fails the test.
        c.getInputStream().readAllBytes();
    }

    /** Whether the text stands out from the colour its bubble is tinted with (contrast 4.5:1 or more). */
    public static boolean readable(TextView text, View bubble) {
        // Relative luminance of the text colour and of the bubble's default tint colour.
        float a = Color.luminance(text.getCurrentTextColor()), b = Color.luminance(bubble.getBackgroundTintList().getDefaultColor());
        // Ratio of the lighter luminance plus 0.05 to the darker plus 0.05. White on black gives
        // 1.05 / 0.05 = 21, which passes. Luminance 0.2 against white gives 1.05 / 0.25 = 4.2,
        // which fails.
        return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f) >= 4.5f;
    }

    /** The showing alert with the message, wherever it lies among the showing dialogs. */
    private static android.app.AlertDialog alert(String message) {
        // Checks every dialog shown so far and skips any no longer showing, since progress dialogs
        // can sit above the alert. The first alert whose message, read as a string, equals the
        // text is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.AlertDialog && message.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))) return (android.app.AlertDialog) d;
        }
        return null;
    }

    public static <T extends View> T first(View v, Class<T> type) {
        // Pre-order, depth-first: the view itself is tested before its children, so the outermost
        // and earliest match wins. It returns null when nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
