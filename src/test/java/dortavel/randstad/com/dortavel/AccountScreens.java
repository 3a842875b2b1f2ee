package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;

import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

/** Helpers of the account job tests: alerts, list rows, texts, and what the stand-in stored. */
public abstract class AccountScreens extends AppTest {

    /**
     * A finger-operated device: in touch mode a cleared focus stays cleared (the PIN fields
     * empty themselves when they gain focus).
     */
    @Before
    public void fingerDevice() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /** Every text under a view, one per line; the view must be shown and laid out. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(laidOut(view), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The showing alert (AppUtils.showAlert/showDialog), if the last dialog is one. */
    protected static AlertDialog alert() {
        Dialog d = dialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    /** Waits for an alert whose message holds the text (shown and laid out), and returns it. */
    protected static AlertDialog waitForAlert(String text) throws InterruptedException {
        waitFor("an alert with \"" + text + "\"", () -> alert() != null
                && String.valueOf(shadowOf(alert()).getMessage()).contains(text));
        idle();
        laidOut(alert().findViewById(android.R.id.message));
        return alert();
    }

    protected static void press(AlertDialog alert, int which) {
        tap(alert.getButton(which));
        idle();
    }

    /** Clicks the shown row of a list whose texts hold the given text, as a tap on the row does. */
    protected static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = shownRow(list, i);
            if (texts(row).contains(text)) {
                org.junit.Assert.assertTrue(tap(row));
                idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rows(list));
    }

    protected static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(shownRow(list, i)));
        return out.toString();
    }

    protected static void input(View root, int id, String text) {
        UIRSPTInput input = root.findViewById(id);
        assertNotNull("input " + id, input);
        input.getEtField().setText(text);
    }

    protected static View view(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The stand-in's account record of a user (what the server stored). */
    protected JsonObject stored(String userName) throws Exception {
        return record("account", userName);
    }

    /** A user record of the stand-in (password, PINs, login data). */
    protected JsonObject user(String userName) throws Exception {
        Method find = server.getClass().getDeclaredMethod("findUser", String.class);
        find.setAccessible(true);
        return (JsonObject) find.invoke(server, userName);
    }
}
