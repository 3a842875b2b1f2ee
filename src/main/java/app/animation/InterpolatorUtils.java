/*
 * Holds shared interpolator instances and float and int linear interpolation helpers for
 * animations.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public abstract class InterpolatorUtils {

    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();
    public static final TimeInterpolator BOUNCE_INTERPOLATOR = new BounceInterpolator();
    public static final TimeInterpolator ANTICIPATE_INTERPOLATOR = new AnticipateInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + fraction * (endValue - startValue);
    }

    /**
     * Maps value from the startIn..endIn range onto start..end and holds the end values outside
     * that range, so it needs endIn != startIn. Example: start 0, end 100, startIn 10, endIn 20
     * and value 15 give fraction 0.5 and a result of 50.
     */
    public static float interpolateClamped(float start, float end, float startIn, float endIn, float value) {
        if (value < startIn) {
            return start;
        }
        if (value > endIn) {
            return end;
        }
        return lerp(start, end, (value - startIn) / (endIn - startIn));
    }

    public static int lerpInt(int startValue, int endValue, float fraction) {
        // Only the change is rounded, so start 10, end 20 and fraction 0.25 give 10 + round(2.5) =
        // 13.
        return startValue + Math.round(fraction * (endValue - startValue));
    }
}
