/*
 * Finishes a review-flow request: the base class releases the connection, then this reads the
 * confirmation intent and no-op flag from the service bundle and resolves the task source with
 * them.
 */
package app.review;

import android.app.PendingIntent;
import android.os.Bundle;

import binding.Logger;

import tasks.ResultSource;

final class InstallReviewCallback extends ReviewCallbackBase {
    final String callerName;

    InstallReviewCallback(ReviewServiceClient manager, ResultSource source, String callerName) {
        super(manager, new Logger("OnRequestInstallCallback"), source);
        this.callerName = callerName;
    }

    @Override
    public final void onReviewFlowInfo(Bundle bundle) {
        super.onReviewFlowInfo(bundle);
        PendingIntent pendingIntent = (PendingIntent) bundle.get("confirmation_intent");
        boolean isReviewNoOp = bundle.getBoolean("is_review_no_op");
        // A missing "confirmation_intent" makes the ReviewInfoImpl constructor throw
        // NullPointerException, so the source is not resolved.
        this.reviewCallback.setResult(new ReviewInfoImpl(pendingIntent, isReviewNoOp));
    }
}
