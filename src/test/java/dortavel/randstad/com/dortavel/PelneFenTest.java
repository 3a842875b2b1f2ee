/*
 * Tests the disability status in the profile of a logged-in user: the row whose texts contain
 * "Schwerbehinderung" opens a dialog with a yes/no toggle, a marks picker and a save button.
 * disabilityRow scans the profile list again on each call and returns -1 while no such row is
 * shown, so it also serves as a wait condition. disabilityText reads the row it finds. The test
 * checks that saving "yes" without a grade only raises an alert, and that saving "no" closes the
 * dialog and makes the profile show "Nein" instead of "Keine Angabe".
 */
package dortavel.randstad.com.dortavel;

import static app.chat.ChatTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.button.MaterialButtonToggleGroup;

import dortavel.randstad.com.dortavel.view_components.UIRSPTInput;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import dortavel.randstad.com.dortavel.global.ThisApplication;

/** The disability status from the profile: the grade rule and saving "no". */
public class PelneFenTest extends AppTest {

    /**
     * Returns the first adapter position whose laid-out row contains the label, or -1 while the
     * list is missing, has no adapter or is hidden; with 5 rows and the label in row 3 it returns
     * 3.
     */
    private int disabilityRow() {
        ListView list = main.findViewById(R.id.data_table);
        if (list == null || list.getAdapter() == null || !list.isShown()) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(shownRow(list, i)).contains("Schwerbehinderung")) return i;
        }
        return -1;
    }

    /**
     * Callers first wait until disabilityRow() is non-negative, so the position passed to shownRow
     * names a real row.
     */
    private String disabilityText() {
        ListView list = main.findViewById(R.id.data_table);
        return texts(shownRow(list, disabilityRow()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void yesNeedsAGradeAndNoIsSaved() throws Exception {
        launchLoggedIn();
        openDrawerEntry(null, ThisApplication.sessionData.userName);
        // The profile fills after the drawer entry opens it, so the row is polled for rather than
        // read at once.
        waitFor("the profile", () -> disabilityRow() >= 0);
        assertTrue(disabilityText().contains("Keine Angabe"));
        ListView list = main.findViewById(R.id.data_table);
        assertTrue(tap(shownRow(list, disabilityRow())));
        idle();

        Dialog dialog = waitForShowing(R.id.btn_save_behind);
        View v = dialog.getWindow().getDecorView();
        MaterialButtonToggleGroup toggle = v.findViewById(R.id.toggle_group_behind);
        // The dialog preselects the stored answer, which here is the "no" button.
        waitFor("the stored answer", () -> toggle.getCheckedButtonId() == R.id.btn_behind_false);
        // The chosen answer looks chosen: its button is drawn unlike the other, both words readable.
        android.widget.Button yes = v.findViewById(R.id.btn_behind_true), no = v.findViewById(R.id.btn_behind_false);
        // Samples the pixel 8 px from the left edge at half height of each button; native graphics
        // mode makes these pixels real drawings, so different colours show which button is
        // checked.
        assertNotEquals(drawnColor(yes, 8, yes.getHeight() / 2), drawnColor(no, 8, no.getHeight() / 2));
        assertTrue(readableOnScreen(yes) && readableOnScreen(no));

        // "Yes" without a grade: an alert, nothing is sent.
        assertTrue(tap(yes));
        click(v, R.id.btn_save_behind);
        // The alert is a second dialog: the newest dialog must exist and differ from the edit
        // dialog still held in `dialog`.
        waitFor("the alert", () -> dialog() != null && dialog() != dialog);
        assertTrue(texts(laidOut(dialog().getWindow().getDecorView())).contains(main.getString(R.string.behind_grade_missing)));
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // The marks picker lists the marks.
        assertTrue(tap(((UIRSPTInput) v.findViewById(R.id.inp_merkmale)).getEtField()));
        // The picker is a separate dialog; its list is taken from that dialog, not from the edit
        // dialog.
        ListView marks = waitForShowing(R.id.lvStringPicker).findViewById(R.id.lvStringPicker);
        waitFor("the marks", () -> texts(marks).contains("aG – außergewöhnlich"));
        laidOut(marks);
        // Cancelling the picker leaves the edit dialog open for the "no" step.
        click(showing(R.id.lvStringPicker).getWindow().getDecorView(), R.id.bCancel);

        assertTrue(tap(no));
        click(v, R.id.btn_save_behind);
        // Waits for a new AlertDialog that carries the saved-and-sent text, not just any newer
        // dialog.
        waitFor("the confirmation", () -> dialog() instanceof AlertDialog && dialog() != dialog
                && texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.behind_saved_and_sent)));
        laidOut(dialog().getWindow().getDecorView());
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // Confirming the alert must also have closed the edit dialog.
        assertTrue(!dialog.isShowing());
        waitFor("the profile to show the answer", () -> disabilityRow() >= 0 && disabilityText().contains("Nein"));
        // An index of -1 means the placeholder text no longer appears anywhere in the profile
        // list.
        assertEquals(-1, texts(laidOut(main.findViewById(R.id.data_table))).indexOf("Keine Angabe"));
    }
}
