/*
 * Contract for the two-step review flow: request review info first, then launch the flow with it.
 */
package app.review;

import android.app.Activity;

public interface ReviewManager {
    tasks.ResultTask requestReviewFlow();

    tasks.ResultTask launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
