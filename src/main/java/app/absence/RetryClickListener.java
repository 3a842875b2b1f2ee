/*
 * Handles the submit button of the password sheet. An empty field gets an alert; otherwise the
 * password goes to requestDocument at once while the stored failure count is 0 or 1, and after a
 * growing delay once it is higher. A progress dialog is shown first unless a refresh is running.
 * The sheet is dismissed at the end, except when an already showing progress dialog makes the
 * click return early.
 */
package app.absence;

import app.util.AppUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dortavel.randstad.com.dortavel.R;

class RetryClickListener implements View.OnClickListener {

    /**
     * The fields keep the target entry and the sheet after the click; DelayedRetryTask reads them
     * through package access.
     */
    final PayslipFragment fragment;
    final EditText passwordField;
    final String arcGuid;
    final String archivId;
    final String year;
    final String month;
    final BottomSheetDialog sheet;

    RetryClickListener(
            PayslipFragment fragmentRef,
            EditText passwordField,
            String arcGuid,
            String archivId,
            String year,
            String month,
            BottomSheetDialog sheet) {

        this.fragment = fragmentRef;
        this.passwordField = passwordField;
        this.arcGuid = arcGuid;
        this.archivId = archivId;
        this.year = year;
        this.month = month;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {

        // The count is read at click time. onDocumentResponse keeps it up to date and onResume
        // resets it after 20 minutes.
        int failedLoginCount = fragment.getActivity()
                .getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE)
                .getInt("falseLoginCountEntgelt", 0);

        String password = passwordField.getText().toString();

        // An empty password shows an alert and then still falls through to the dismissal below.
        if (passwordField.getText().length() == 0) {
            AppUtils.showAlert(fragment.getActivity(),
                    fragment.context.getString(R.string.empty_message),
                    fragment.getString(R.string.error),
                    fragment.getString(R.string.ok),
                    0,
                    true);
        } else {

            // DIRECT RETRY
            if (failedLoginCount == 0) {
                if (!fragment.swipeRefresh.isRefreshing()) {
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
                        return;

                    fragment.progressDialog = new ProgressDialog(
                            fragment.context, R.style.progressDialogTheme);
                    fragment.progressDialog.setCancelable(false);
                    fragment.progressDialog.setProgressStyle(
                            ProgressDialog.STYLE_SPINNER);
                    fragment.progressDialog.show();
                }

                fragment.requestDocument(arcGuid, archivId, year, month, password, false);
            }

            // SECOND ATTEMPT
            else if (failedLoginCount == 1) {
                if (!fragment.swipeRefresh.isRefreshing()) {
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
                        return;

                    fragment.progressDialog = new ProgressDialog(
                            fragment.context, R.style.progressDialogTheme);
                    fragment.progressDialog.setCancelable(false);
                    fragment.progressDialog.setProgressStyle(
                            ProgressDialog.STYLE_SPINNER);
                    fragment.progressDialog.show();
                }

                fragment.requestDocument(arcGuid, archivId, year, month, password, false);
            }

            // REPEATED FAILURES: DELAYED RETRY
            else {
                if (!fragment.swipeRefresh.isRefreshing()) {
                    if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
                        return;

                    fragment.progressDialog = new ProgressDialog(
                            fragment.context, R.style.progressDialogTheme);
                    fragment.progressDialog.setCancelable(false);
                    fragment.progressDialog.setTitle(
                            fragment.context.getString(R.string.backoff));
                    fragment.progressDialog.setMessage(
                            fragment.context.getString(R.string.message_login));
                    fragment.progressDialog.setProgressStyle(
                            ProgressDialog.STYLE_SPINNER);
                    fragment.progressDialog.show();
                }

                // The delay grows 5 seconds per failure beyond the first: a count of 2 waits 5 s,
                // 3 waits 10 s and 13 waits 60 s, while 14 computes 65 and is capped to 60.
                int delay = (failedLoginCount - 1) * 5;
                if (delay >= 60) delay = 60;
                int millis = delay * 1000;

                final String pwd = password;

                // The Handler uses the calling thread's looper, which is the main thread during a
                // click, so requestDocument runs on the UI thread.
                new Handler().postDelayed(
                        new DelayedRetryTask(this, pwd),
                        millis
                );
            }
        }

        // Dismissing is safe before a delayed retry runs, because the listener already holds
        // everything the retry needs.
        sheet.dismiss();
    }
}
