package app.instantapp;

import android.content.Context;
import android.os.Build;

/**
 * Caches whether this application runs as an Instant App, so that
 * {@link ClassLoader#loadClass(String)} is not called again for the same application context.
 */
public abstract class InstantAppDetector
{
    private static Context cachedContext;
    private static Boolean cachedInstantApp;

    /**
     * Checks whether this application is running as an Instant App. From Android 8.0 (API 26)
     * on, the package manager is asked; otherwise it tries to load a class specific to Instant Apps
     * and determines the outcome based on whether loading failed.
     *
     * @param context Context of the application
     * @return True if the device runs this application as an Instant App, false
     * otherwise.
     */
    public synchronized static boolean isInstantApp2(Context context)
    {
        Context appContext = context.getApplicationContext();
        // The cache is refilled when either field is unset or a different application context is
        // passed. Only one context is remembered, so alternating between two contexts runs the
        // check on every call.
        if (cachedContext == null || cachedInstantApp == null || cachedContext != appContext)
        {
            // Cleared first so that if a check below throws, the next call finds a null result and
            // checks again.
            cachedInstantApp = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                cachedInstantApp = appContext.getPackageManager().isInstantApp();
            } else
            {
                try
                {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedInstantApp = true;
                } catch (ClassNotFoundException e)
                {
                    cachedInstantApp = false;
                }
            }
            // The context is stored only after a result is set, so the two fields always describe
            // the same application.
            cachedContext = appContext;
        }
        return cachedInstantApp;
    }

}
