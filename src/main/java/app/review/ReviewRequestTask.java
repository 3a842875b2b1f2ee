/*
 * Remote call that asks the bound review service for in-app review info for this client's package,
 * passing an InstallReviewCallback that resolves callback when the service answers.
 */
package app.review;

import android.os.RemoteException;

import binding.RemoteReviewService;
import binding.RemoteTask;

import tasks.ResultSource;

final class ReviewRequestTask extends RemoteTask {
    final ResultSource callback;
    final ReviewServiceClient manager;

    ReviewRequestTask(ReviewServiceClient manager, ResultSource source, ResultSource callback) {
        // source is handed to RemoteTask, while callback is the source this request resolves.
        super(source);
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected final void execute() {
        // A RemoteException is logged and fails callback wrapped in a RuntimeException; other
        // exceptions propagate.
        try {
            ReviewServiceClient manager = this.manager;
            ((RemoteReviewService) manager.connector.getService()).requestInAppReview(ReviewServiceClient.getPackageName(this.manager), ReviewExtras.create(),
                    new InstallReviewCallback(this.manager, this.callback, ReviewServiceClient.getPackageName(manager)));
        } catch (RemoteException e) {
            ReviewServiceClient.getLogger().error(e, "error requesting in-app review for %s", ReviewServiceClient.getPackageName(this.manager));
            this.callback.setException(new RuntimeException(e));
        }
    }
}
