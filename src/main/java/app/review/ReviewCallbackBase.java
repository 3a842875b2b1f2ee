/*
 * Shared base for review service callbacks, holding the client whose connector is released, a
 * logger and the task source that subclasses resolve.
 */
package app.review;

import android.os.Bundle;

import binding.Logger;
import binding.ReviewServiceCallback;
import binding.ServiceConnector;

import tasks.ResultSource;

abstract class ReviewCallbackBase extends ReviewServiceCallback {
    final ReviewServiceClient manager;
    final Logger serviceCallback;
    final ResultSource reviewCallback;

    ReviewCallbackBase(ReviewServiceClient manager, Logger serviceCallback, ResultSource reviewCallback) {
        this.manager = manager;
        this.serviceCallback = serviceCallback;
        this.reviewCallback = reviewCallback;
    }

    @Override
    public void onReviewFlowInfo(Bundle bundle) {
        // The connector may be null; when present it releases this source before logging, and
        // subclasses call super first so this happens before they set a result.
        ServiceConnector service = this.manager.connector;
        if (service != null) {
            service.release(this.reviewCallback);
        }
        serviceCallback.info("onGetLaunchReviewFlowInfo");
    }
}
