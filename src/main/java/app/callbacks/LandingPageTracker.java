package app.callbacks;

import android.view.View;

/**
 * Told when a landing page becomes visible, so the page can start its animation.
 */
public interface LandingPageTracker {
    void onPageShown(View view, int position);
}
