package dortavel.randstad.com.dortavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.util.ReflectionHelpers;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;
import app.util.SessionUtils;
import dortavel.randstad.com.dortavel.classes.DrawerRow;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import standin.StandInServer;

/**
 * Base of the job tests: the server's stand-in on a free loopback port, the app pointed at it, the
 * real MainActivity, and helpers that wait for replies (they arrive on the main looper) and act on
 * what shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected MainActivity main;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getPort());
        ThisApplication.sessionData = new AppConfig();
        BiometricPrompt.setEnrolledForTest(false);
    }

    /**
     * Statics outlive a test in the shared sandbox: requests still on their way would answer into
     * the next test's screens, and the process lifecycle would keep this test's activities and
     * application. So the replies are let in now, and the lifecycle goes back to a fresh process's.
     */
    @After
    public void stopServer() throws Exception {
        Field field = SessionUtils.class.getDeclaredField("worker");
        field.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            ((ExecutorService) field.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
            idle();
        }
        System.clearProperty("app.server.url");
        server.stop();
        ProcessLifecycleOwner process = ProcessLifecycleOwner.get();
        process.getLifecycle().removeObserver((ThisApplication) RuntimeEnvironment.getApplication());
        for (String count : new String[] {"started", "resumed"}) {
            field = ProcessLifecycleOwner.class.getDeclaredField(count);
            field.setAccessible(true);
            field.setInt(process, 0);
        }
        if (process.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) process.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        if (process.getLifecycle().getCurrentState() == Lifecycle.State.STARTED) process.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    /** Starts the app's shell as the launcher does; with no session it asks for a login. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Starts the app and logs in as anna.schmidt through the login and one-time-code dialogs. */
    protected MainActivity launchLoggedIn() throws InterruptedException {
        logIn("anna.schmidt", "Sommer2024!", "123456");
        waitFor("the login dialogs to close", () -> dialog() == null || dialog().findViewById(R.id.codeInput) == null);
        idle();
        return main;
    }

    /** Starts the app and logs in as the user through the login and one-time-code dialogs. */
    protected MainActivity logIn(String user, String password, String code) throws InterruptedException {
        launch();
        signIn(user, password, code);
        return main;
    }

    /** Signs in as the user through the login and one-time-code dialogs. */
    protected static void signIn(String user, String password, String code) throws InterruptedException {
        View login = waitForDialogWith(R.id.loginUserName).getWindow().getDecorView();
        type(login, R.id.loginUserName, user);
        type(login, R.id.loginPassword, password);
        click(login, R.id.loginSubmitButton);
        type(waitForDialogWith(R.id.codeInput).getWindow().getDecorView(), R.id.codeInput, code);
        waitFor("the session", () -> !ThisApplication.sessionData.getToken().isEmpty());
        idle();
    }

    /** The stand-in's stored record of a user under an area key ("home", "shifts", "account", "other"). */
    protected com.google.gson.JsonObject record(String area, String userName) throws Exception {
        java.lang.reflect.Method data = server.getClass().getDeclaredMethod("data");
        data.setAccessible(true);
        return ((com.google.gson.JsonObject) data.invoke(server)).getAsJsonObject(area).getAsJsonObject(userName);
    }

    private survey.dialog.SurveyDialogFragment surveyDialog() {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof survey.dialog.SurveyDialogFragment) return (survey.dialog.SurveyDialogFragment) f;
        }
        return null;
    }

    /** Waits until the open survey dialog has its survey (getSurveyByID answered). */
    protected Dialog waitForSurvey() throws Exception {
        Dialog survey = waitForShowing(R.id.survey_confirm);
        Field tpId = survey.dialog.SurveyDialogFragment.class.getDeclaredField("tpId");
        tpId.setAccessible(true);
        waitFor("the survey", () -> {
            try {
                return surveyDialog() != null && tpId.get(surveyDialog()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return survey;
    }

    /** True when no progress dialog shows (the screen's request has been answered). */
    protected static boolean loaded() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.ProgressDialog) return false;
        }
        return true;
    }

    /** Lets the main looper run for a while (posted work, delayed tasks, replies that came in). */
    protected static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits (at most 10 s) until the condition holds, letting replies reach the main thread;
     *  a check inside it that fails (a view not laid out yet) fails only when the time is up. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!holds(condition, System.currentTimeMillis() >= end)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean holds(BooleanSupplier condition, boolean last) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError notYet) {
            if (last) throw notYet;
            return false;
        }
    }

    /** Answers the save picker the activity started with the document the user created there, as a
     *  documents provider hands it over under the suggested name; returns what the app wrote into it. */
    protected static String saveInPickedDocument(android.app.Activity activity, android.content.Intent pick) {
        android.net.Uri target = android.net.Uri.parse("content://com.android.providers.downloads.documents/document/7");
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(target, saved);
        org.robolectric.fakes.RoboCursor name = new org.robolectric.fakes.RoboCursor();
        name.setColumnNames(java.util.Collections.singletonList(android.provider.OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][]{{pick.getStringExtra(android.content.Intent.EXTRA_TITLE)}});
        shadowOf(activity.getContentResolver()).setCursor(target, name);
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(target));
        idle();
        return saved.toString(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The dialog shown last, if it is showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for a showing dialog whose views hold the given view id. */
    protected static Dialog waitForDialogWith(int id) throws InterruptedException {
        waitFor("a dialog with view " + id, () -> dialog() != null && dialog().findViewById(id) != null);
        return dialog();
    }

    /** The showing dialog, shown last first, whose views hold the id (alerts and progress dialogs may lie above it), or null. */
    protected static Dialog showing(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    protected static Dialog waitForShowing(int id) throws InterruptedException {
        waitFor("a showing dialog with view " + id, () -> showing(id) != null);
        return showing(id);
    }

    /** Row position of the list as the screen shows it (scrolled to it, again when a refresh of the
     *  list's data took it back to where it was), the list and the row checked to be shown and laid out. */
    protected static View shownRow(AbsListView list, int position) {
        int tries = 0;
        do {
            list.setSelection(position);
            idle();
        } while (list.getChildAt(position - list.getFirstVisiblePosition()) == null && ++tries < 5);
        return laidOut(laidOut(list).getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Waits, as a user waits for the screen to be still, until the app's requests in flight have
     *  come back and their replies (and the requests these send) have been handled. */
    private static void settle() {
        java.util.concurrent.ExecutorService worker = ReflectionHelpers.getStaticField(app.util.SessionUtils.class, "worker");
        for (int round = 0; round < 3; round++) {
            try {
                worker.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The view, after checking that it is shown and laid out. */
    protected static <T extends View> T laidOut(T view) {
        assertTrue("not shown and laid out: " + view + " shown " + view.isShown() + ", " + view.getWidth() + "x" + view.getHeight(),
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** True if the view is wholly on screen and draws its image (or, having none, its background) at
     *  least at the image's own size and wholly inside itself: a placeholder's word is not cut or shrunk. */
    protected static boolean shownWhole(View view) {
        Rect visible = new Rect();
        if (!laidOut(view).getGlobalVisibleRect(visible) || visible.width() < view.getWidth() || visible.height() < view.getHeight()) return false;
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (image == null) return view.getWidth() >= view.getBackground().getIntrinsicWidth() && view.getHeight() >= view.getBackground().getIntrinsicHeight();
        RectF drawn = new RectF(image.getBounds());
        ((ImageView) view).getImageMatrix().mapRect(drawn);
        drawn.offset(view.getPaddingLeft(), view.getPaddingTop());
        return drawn.width() >= image.getIntrinsicWidth() && drawn.height() >= image.getIntrinsicHeight()
                && drawn.left >= 0 && drawn.top >= 0 && drawn.right <= view.getWidth() && drawn.bottom <= view.getHeight();
    }

    /**
     * Reaches a drawer entry as a user does: taps the toolbar's menu button, waits for the drawer,
     * taps the group row when the entry is not listed (its group is closed), then the entry's row,
     * which must be shown and laid out. A group of null: the entry is a top-level row. The entry is
     * the row's text; the header row (the user's name line) is matched by its first line.
     */
    protected void openDrawerEntry(String group, String entry) throws InterruptedException {
        assertTrue("the menu button's placeholder shown whole", shownWhole(main.findViewById(R.id.action_menu)));
        click(main.getWindow().getDecorView(), R.id.action_menu);
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        waitFor("the drawer", () -> main.getDrawerLayout().isDrawerOpen(Gravity.START) && list.isShown());
        if (group != null && drawerRow(list, entry) < 0) tapDrawerRow(list, drawerRow(list, group));
        tapDrawerRow(list, drawerRow(list, entry));
    }

    /** The same, with the texts' string ids; a group of 0: a top-level row. */
    protected void openDrawerEntry(int group, int entry) throws InterruptedException {
        openDrawerEntry(group == 0 ? null : main.getString(group), main.getString(entry));
    }

    private static int drawerRow(ExpandableListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((DrawerRow) list.getItemAtPosition(i)).title.split("\n", -1)[0])) return i;
        }
        return -1;
    }

    private static void tapDrawerRow(ExpandableListView list, int position) {
        assertTrue("no such drawer row", position >= 0);
        // The badge and home replies refresh the drawer's rows, which would take the row found off the list.
        settle();
        View row = shownRow(list, position), icon = row.findViewById(R.id.imgItem), title = row.findViewById(R.id.tvTitle);
        // A row, not a stack: the icon (groups show none) on the title's left, beside it.
        assertTrue("icon beside the title", !icon.isShown() || icon.getRight() <= title.getLeft() && icon.getTop() < title.getBottom() && title.getTop() < icon.getBottom());
        assertTrue("a placeholder icon (a picture) shown whole", !icon.isShown() || !(((ImageView) icon).getDrawable() instanceof BitmapDrawable) || shownWhole(icon));
        assertTrue(tap(row));
    }

    /** What the view's window draws, as a picture in the window's coordinates. Needs @GraphicsMode(NATIVE) on the test. */
    private static Bitmap drawnWindow(View view) {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True if two luminances stand 4.5:1 apart, as text must from its ground. */
    private static boolean readablyApart(float a, float b) {
        return (Math.max(a, b) + 0.05f) / (Math.min(a, b) + 0.05f) >= 4.5f;
    }

    /** The colour the window draws at the point (x, y) of the view. Needs @GraphicsMode(NATIVE) on the test. */
    protected static int drawnColor(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return drawnWindow(view).getPixel(at[0] + x, at[1] + y);
    }

    /** True if what the window draws over the view holds two colours 4.5:1 apart: a word on its face, not a bare shape. Needs @GraphicsMode(NATIVE). */
    protected static boolean showsItsWord(View view) {
        Bitmap bitmap = drawnWindow(laidOut(view));
        Rect area = new Rect();
        view.getGlobalVisibleRect(area);
        float darkest = 1, lightest = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                float l = Color.luminance(bitmap.getPixel(x, y));
                darkest = Math.min(darkest, l);
                lightest = Math.max(lightest, l);
            }
        }
        return readablyApart(lightest, darkest);
    }

    /** Each tab of the row has its share of it, and only the chosen tab's word has its colour. */
    protected static void assertTabsApart(android.widget.TabHost host) {
        android.widget.TabWidget row = host.getTabWidget();
        int chosen = (firstText(row.getChildTabViewAt(host.getCurrentTab()))).getCurrentTextColor();
        for (int i = 0; i < row.getTabCount(); i++) {
            View tab = laidOut(row.getChildTabViewAt(i));
            assertTrue("tab " + i + " has its share of the row", tab.getWidth() * row.getTabCount() >= laidOut(row).getWidth() - row.getTabCount());
            assertTrue("only the chosen tab has its colour", (i == host.getCurrentTab()) == (firstText(tab).getCurrentTextColor() == chosen));
        }
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** True if the text's colour stands out (4.5:1) from what the window draws behind the text (its own background too). Needs @GraphicsMode(NATIVE). */
    protected static boolean readableOnScreen(TextView text) {
        int color = laidOut(text).getCurrentTextColor();
        android.content.res.ColorStateList colors = text.getTextColors();
        text.setTextColor(Color.TRANSPARENT);
        int behind = drawnColor(text, text.getWidth() / 2, text.getHeight() / 2);
        text.setTextColor(colors);
        return readablyApart(Color.luminance(color), Color.luminance(behind));
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        assertTrue(tap(root.findViewById(id)));
        idle();
    }

    /**
     * Taps the view as a finger does, once the screen is drawn: it must be shown and laid out, and a
     * touch goes down and up at the centre of what is drawn of it, to the window on top there, whose
     * views pick the one that takes it. True if the touch was taken by the view, a view in it, or a view
     * around it that takes taps (up to a list, which takes its rows' taps itself).
     */
    protected static boolean tap(View view) {
        return touch(view, 0);
    }

    /** The same with the finger held down until the press counts as a long one. */
    protected static boolean longPress(View view) {
        return touch(view, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger puts the screen in touch mode, as the input pipeline does: its windows and those that open later. */
    private static void inTouchMode() {
        ReflectionHelpers.callStaticMethod(org.robolectric.shadows.ShadowWindowManagerGlobal.class, "setInTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ReflectionHelpers.callInstanceMethod(windows.getRootView(name).getViewRootImpl(), "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
    }

    /** Drags a finger across the view from its centre, dx to the right (left if negative). */
    protected static void swipe(View view, float dx) {
        int[] at = new int[2];
        laidOut(view).getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        inTouchMode();
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0));
        }
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Answers the disability question that the home page asks first on an account without an
     *  answer: "Nein", then the confirmation's OK. */
    protected static void answerDisabilityQuestionNo() throws InterruptedException {
        assertTrue(tap(waitForShowing(R.id.btn_behind_false).findViewById(R.id.btn_behind_false)));
        waitFor("the confirmation", () -> dialog() instanceof android.app.AlertDialog && !(dialog() instanceof android.app.ProgressDialog));
        assertTrue(tap(((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)));
    }

    /** Goes back from an activity started over the main screen. */
    protected static void leave(ActivityController<?> screen) {
        pressBack();
        closed(screen);
    }

    /** An activity over the main screen has finished: the system destroys it, and its window goes. */
    protected static void closed(ActivityController<?> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        idle();
    }

    /** Presses the device's back key, which goes to the window on top. */
    protected static void pressBack() {
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            ShadowUiAutomation.injectInputEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        idle();
    }

    private static boolean touch(View view, long hold) {
        // A user waits while the screen's request runs (its progress dialog lies over the screen).
        try {
            waitFor("the progress dialog to close", AppTest::loaded);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Scrolled to first, as a user scrolls a page to what lies below its end.
        laidOut(view).requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Rect drawn = new Rect();
        assertTrue("nothing drawn of " + view, laidOut(view).getGlobalVisibleRect(drawn));
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        float x = window[0] + drawn.exactCenterX(), y = window[1] + drawn.exactCenterY();
        // The views here note the finger (lifted, or put down for a long press) when it comes to them to
        // handle, then hand it to their own touch listener.
        boolean held = hold > ViewConfiguration.getLongPressTimeout();
        java.util.Map<View, View.OnTouchListener> own = new java.util.HashMap<>();
        List<View> took = new java.util.ArrayList<>();
        for (View around = view; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) own.put(around, null);
        java.util.ArrayDeque<View> inside = new java.util.ArrayDeque<>(List.of(view));
        while (!inside.isEmpty()) {
            View in = inside.pop();
            own.put(in, null);
            if (in instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) inside.push(((ViewGroup) in).getChildAt(i));
        }
        for (View v : own.keySet()) {
            Object info = ReflectionHelpers.getField(v, "mListenerInfo");
            View.OnTouchListener listener = info == null ? null : ReflectionHelpers.getField(info, "mOnTouchListener");
            own.put(v, listener);
            v.setOnTouchListener((host, event) -> {
                if (event.getActionMasked() == (held ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)) took.add(host);
                return listener != null && listener.onTouch(host, event);
            });
        }
        inTouchMode();
        long down = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        for (java.util.Map.Entry<View, View.OnTouchListener> listener : own.entrySet()) listener.getKey().setOnTouchListener(listener.getValue());
        // The click runs from the queue (a list's row click after the row showed pressed).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (View v : took) if ((held ? v.isLongClickable() : v.isClickable()) || v instanceof AdapterView) return true;
        return false;
    }
}
