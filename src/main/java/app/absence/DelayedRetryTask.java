/*
 * Runs one delayed password retry: it passes the stored password and the listener's entry
 * identifiers to requestDocument as a password request, not a session request.
 */
package app.absence;

class DelayedRetryTask implements Runnable {

    final RetryClickListener parent;
    final String password;

    DelayedRetryTask(RetryClickListener parent, String password) {
        this.parent = parent;
        this.password = password;
    }

    @Override
    public void run() {
        parent.fragment.requestDocument(
                parent.arcGuid,
                parent.archivId,
                parent.year,
                parent.month,
                password,
                false
        );
    }
}
