package app.absence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.ScreenSteps;

/** Payslips: the drawer entry lists a year's payslips; the arrows change the year; the password fetches the PDF. */
public class PayslipTest extends ScreenSteps {

    private ListView list;

    private int shownYear() {
        return Integer.parseInt(texts(laidOut(main.findViewById(R.id.month_name))).replace(" | ", "").trim());
    }

    /** Opens the payslips and steps with the arrows to the year, waiting for each year's list. */
    private void openYear(int year, int rows) throws InterruptedException {
        launchLoggedIn();
        openDrawerEntry(R.string.my_randstad, R.string.einsatz_invoices_title);
        list = waitForScreen(PayslipFragment.class, R.id.holidays_listview);
        while (true) {
            int shown = shownYear();
            waitFor("the payslips of " + shown, () -> list.getAdapter().getCount() > 0 && texts(shownRow(list, 0)).contains("" + shown));
            if (shown == year) break;
            tap(main.findViewById(shown > year ? R.id.action_item2 : R.id.action_item1));
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** The text of the PDF the screen wrote for its viewer ("" if none yet). */
    private String pdfText() {
        File[] files = main.getCacheDir().listFiles((dir, name) -> name.startsWith("test.pdf"));
        try {
            return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            return "";
        }
    }

    /** Taps the row and enters the password in the sheet that asks for it. */
    private void open(int row, String password) throws InterruptedException {
        assertTrue(tap(shownRow(list, row)));
        Dialog sheet = waitForShowing(R.id.signinPassword);
        type(sheet.getWindow().getDecorView(), R.id.signinPassword, password);
        tap(sheet.findViewById(R.id.submit));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openAPayslip() throws Exception {
        openYear(2026, 2);
        assertTrue("the menu button shows its word", showsItsWord(main.findViewById(R.id.action_menu)));
        assertTrue("the help control shows its word", showsItsWord(main.findViewById(R.id.holiday_toolbar_icon)));
        assertTrue(readableOnScreen((android.widget.TextView) main.<android.widget.TextSwitcher>findViewById(R.id.month_name).getCurrentView()));
        assertTrue(texts(shownRow(list, 0)).contains("Entgeltabrechnung November 2026"));
        open(0, "Sommer2024!");
        // The document arrives and is written for the viewer; rendering it needs the device's PDF
        // library (PdfRenderer), which Robolectric lacks, so the viewer itself is not checked.
        waitFor("the payslip file", () -> pdfText().contains("Entgeltabrechnung November 2026"));
        assertTrue(pdfText().startsWith("%PDF-"));
    }

    @Test
    public void yearWithoutPayslipsSaysSo() throws Exception {
        openYear(2024, 1);
        assertTrue(texts(shownRow(list, 0)).contains("Für 2024 liegen keine Entgeltabrechnungen vor."));
        tap(shownRow(list, 0));
        idle();
        assertEquals(null, showing(R.id.signinPassword));
    }

    @Test
    public void wrongOrEmptyPasswordOpensNothing() throws Exception {
        openYear(2025, 1);
        open(0, "");
        assertTrue(alertMessage().length() > 0);
        press(DialogInterface.BUTTON_POSITIVE);

        open(0, "Winter2024!");
        waitForAlert("Das Passwort ist falsch.");
        assertEquals("", pdfText());
    }
}
