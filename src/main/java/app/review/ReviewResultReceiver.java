/*
 * Receives the review dialog's result on the given handler and completes the task source with
 * null, ignoring the result code and data; the manager argument is not stored.
 */
package app.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.ResultSource;

final class ReviewResultReceiver extends ResultReceiver {
    final ResultSource callback;
    ReviewResultReceiver(ReviewManagerImpl manager, Handler handler, ResultSource callback) {
        super(handler);
        this.callback = callback;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        this.callback.setResult(null);
    }
}
