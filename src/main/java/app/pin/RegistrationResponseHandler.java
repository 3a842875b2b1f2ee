/*
 * Receives the server's answer to the PIN registration. It closes the progress dialog, shows the
 * error text itself for code -1, and otherwise passes the response and the PIN to the dialog's
 * handleRegisterResponse.
 */
package app.pin;

import app.callbacks.ReadyCallback;

import app.util.AppUtils;

import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;

class RegistrationResponseHandler implements ReadyCallback {
    final PinRegistrationTask task;

    RegistrationResponseHandler(PinRegistrationTask task) {
        this.task = task;
    }

    @Override
    public void readyCallback(DefaultResponseObj DerpingResponse) {
        // Any exception from closing the progress dialog is ignored, so the response is still
        // handled.
        try{task.dialog.dismissProgressDialog();}catch(Exception e){}
        if(DerpingResponse.Code == -1) {
            AppUtils.showAlert(task.dialog.getActivity(), DerpingResponse.ErrorText, task.dialog.getString(R.string._fehler), task.dialog.getString(R.string._ok), 0, true);
        }else{
            task.dialog.handleRegisterResponse(DerpingResponse, task.pin);
        }
    }
}
