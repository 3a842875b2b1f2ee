/*
 * Runs the app once under Robolectric instead of testing it. It starts the local server on the
 * port in the standin.port property, or a free one when that is 0, and points app.server.url at
 * it. SplashScreen is then set up, and the intent it starts is used to build MainActivity. After
 * about two seconds of looper time, the visible screen is printed as text and saved as a PNG. The
 * finally block stops the server even if a step throws.
 */
package dortavel.randstad.com.dortavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start, not a test (the plain test run skips it): starts the server's stand-in on loopback,
 * launches the manifest's launcher activity (SplashScreen) under Robolectric, follows it to
 * MainActivity, prints the texts on the screen and saves a picture of it as target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 0));
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getPort());
        try {
            ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
            // The intent SplashScreen started is handed to MainActivity, so MainActivity gets its
            // extras.
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // 20 × 100 ms = 2 s of main-looper time, so delayed tasks and server replies can run
            // before the capture.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            // A showing dialog is captured in place of the activity, because it lies on top.
            View screen = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                    : main.getWindow().getDecorView();
            System.out.println("Screen: " + main.getClass().getSimpleName()
                    + (screen == main.getWindow().getDecorView() ? "" : " with a dialog"));
            printTexts(screen);
            save(screen, new File("target/start.png"));
            System.out.println("Picture: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Skips hidden subtrees, prints a TextView's text or, if it is empty, its hint in brackets,
     * and then recurses into child views.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so an unlaid view still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
