// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process can't be had here): the app's
// lifecycle, started while any of its activities (androidx.fragment.app.FragmentActivity) is started.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    // Like the real one, the stop waits a moment so that an activity being recreated doesn't stop the app.
    private static final long STOP_DELAY_MS = 700;

    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int started;
    private int resumed;
    private final Runnable delayedStop = this::stopIfNoneStarted;

    private ProcessLifecycleOwner() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public static ProcessLifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return registry;
    }

    /** Called by FragmentActivity.onStart. */
    public void activityStarted() {
        started++;
        if (started == 1 && registry.getCurrentState() == Lifecycle.State.CREATED) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    /** Called by FragmentActivity.onPostResume. */
    public void activityResumed() {
        resumed++;
        if (resumed == 1 && registry.getCurrentState() == Lifecycle.State.STARTED) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    /** Called by FragmentActivity.onPause. */
    public void activityPaused() {
        if (resumed > 0) resumed--;
        if (resumed == 0) handler.postDelayed(delayedStop, STOP_DELAY_MS);
    }

    /** Called by FragmentActivity.onStop. */
    public void activityStopped() {
        if (started > 0) started--;
        if (started == 0) handler.postDelayed(delayedStop, STOP_DELAY_MS);
    }

    private void stopIfNoneStarted() {
        if (resumed == 0 && registry.getCurrentState() == Lifecycle.State.RESUMED) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
        if (started == 0 && registry.getCurrentState() == Lifecycle.State.STARTED) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }
}
