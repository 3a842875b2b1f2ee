/*
 * Forwards review-info requests to ReviewServiceClient and launches the review flow by starting
 * PlayCoreDialogWrapperActivity with the confirmation intent, the caller's system UI flags and a
 * result receiver. The returned task completes when that receiver gets a result.
 */
package app.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import tasks.ResultSource;
import tasks.ResultTask;
import tasks.ResultTasks;

public final class ReviewManagerImpl implements ReviewManager {
    private final ReviewServiceClient reviewService;
    /**
     * Bound to the main looper, so the receiver's callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    ReviewManagerImpl(ReviewServiceClient reviewService) {
        this.reviewService = reviewService;
    }

    @Override
    public final ResultTask requestReviewFlow() {
        return this.reviewService.requestReviewFlow();
    }

    @Override
    public final ResultTask launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // No-op info completes at once with null, and no activity is started.
        if (reviewInfo.isNoOp()) {
            return ResultTasks.forResult(null);
        }
        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
        intent.putExtra("confirmation_intent", reviewInfo.getPendingIntent());
        intent.putExtra("window_flags",
                activity.getWindow().getDecorView().getWindowSystemUiVisibility());
        ResultSource callback = new ResultSource();
        // The receiver resolves the callback with null whatever result code comes back.
        intent.putExtra("result_receiver", new ReviewResultReceiver(this, this.handler, callback));
        activity.startActivity(intent);
        return callback.getTask();
    }
}
