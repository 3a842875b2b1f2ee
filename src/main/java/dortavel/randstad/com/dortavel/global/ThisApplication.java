/*
 * Sets up the application: it installs a process-wide crash reporter, keeps static foreground and
 * active flags, and reacts to the process moving to and from the foreground. Registering with
 * ProcessLifecycleOwner in onCreate is what delivers onStart and onStop here. onStart stops the
 * background transfer service, cancels its alarm and opens the secure store. onStop schedules that
 * service as an hourly alarm, empties the token cache and closes the store. getAppContext returns
 * null until onCreate has run.
 */
package dortavel.randstad.com.dortavel.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zeugmasolutions.localehelper.LocaleAwareApplication;

import java.util.concurrent.TimeUnit;

import app.util.AppConfig;
import app.util.ErrorReporter;
import app.util.SecureKeyValueStore;

import dortavel.randstad.com.dortavel.services.BackgroundTransferService;

public class ThisApplication extends LocaleAwareApplication
        implements DefaultLifecycleObserver {
    private static Context appContext;

    public static AppConfig sessionData = new AppConfig();


    private Thread.UncaughtExceptionHandler defaultCrashHandler;
    /**
     * Reports the throwable first, then hands it to the handler that was in place before, so the
     * platform's usual crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            ErrorReporter.reportThrowable(ThisApplication.this, e);
            if (ThisApplication.this.defaultCrashHandler != null)
                ThisApplication.this.defaultCrashHandler.uncaughtException(t, e);
        }
    };

    /**
     * The foreground flag is changed only by these two static methods; none of the lifecycle
     * callbacks below touch it.
     */
    public static void clearForeground() {
        foreground = false;
    }
    public static void setForeground() {
        foreground = true;
    }
    private static boolean foreground = false;
    /**
     * Set true in onCreate and onStart, false in onStop.
     */
    public static boolean appActive = false;

    public ThisApplication() {
        // The previous default handler must be read before it is replaced; in the other order
        // crashHandler would delegate to itself and recurse.
        defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static Context getAppContext() {
        return ThisApplication.appContext;
    }
    public static boolean isForeground() {return foreground;}
    public static boolean isActive() {return appActive;}



    /**
     * Builds the same PendingIntent as stopTransferService (same service class, request code 0),
     * so that either method can cancel what the other scheduled.
     */
    private void scheduleTransferAlarm() {
        Intent alarmIntent = new Intent(this, BackgroundTransferService.class);
        PendingIntent pendingAlarmIntent = null;
        // From API level 31 a mutability flag must be given when creating a PendingIntent.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingAlarmIntent = PendingIntent.getService(this, 0, alarmIntent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingAlarmIntent = PendingIntent.getService(this, 0, alarmIntent,
                    0);
        }

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier schedule for this intent before setting a new one.
        alarmManager.cancel(pendingAlarmIntent);
        // The first run comes 30 minutes after the app leaves the foreground, then repeats once
        // per hour using wall-clock time with wakeup.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ TimeUnit.MINUTES.toMillis(30), AlarmManager.INTERVAL_HOUR, pendingAlarmIntent);
    }
    /**
     * Stops a running transfer service and cancels its alarm; the cancel works only because the
     * PendingIntent matches the one scheduleTransferAlarm registers.
     */
    private void stopTransferService() {
        Intent service_intent = new Intent(this, BackgroundTransferService.class);
        stopService(service_intent);

        Intent alarmIntent = new Intent(this, BackgroundTransferService.class);
        PendingIntent pendingAlarmIntent = null;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingAlarmIntent = PendingIntent.getService(this, 0, alarmIntent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingAlarmIntent = PendingIntent.getService(this, 0, alarmIntent,
                    0);
        }

        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlarmIntent);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // From here on, onStart and onStop fire when the whole process enters or leaves the
        // foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appActive = true;
        // The native library is loaded here, ahead of the openDatabase call in onStart.
        SecureKeyValueStore.loadNativeLibrary(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }
    /**
     * Set true on the first onStart and never reset in this class.
     */
    public static boolean started = false;
    @Override
    public void onStart(LifecycleOwner owner) {
        appActive = true;
        started = true;
        // While the app is in the foreground, background transfer does not run.
        stopTransferService();
        SecureKeyValueStore.openDatabase(this);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        appActive = false;
        scheduleTransferAlarm();
        // The cached token is emptied every time the app goes to the background.
        sessionData.setTokenCache("");
        SecureKeyValueStore.closeDatabase(this);
    }
}
