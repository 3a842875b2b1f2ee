/*
 * Runs when the push token is available: it builds a cPinRegRequest from the session token, the
 * password, the PIN and the encoded token, encrypts it and posts it to the registration endpoint.
 * The reply goes to a RegistrationResponseHandler that holds this task, so it can reach both the
 * dialog and the PIN.
 */
package app.pin;

import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.classes.cPinRegRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

class PinRegistrationTask implements SessionUtils.TokenCallback {
    final PinEntryDialog dialog;
    final String password;
    final String pin;

    PinRegistrationTask(PinEntryDialog dialog, String password, String pin) {
        this.dialog = dialog;
        this.password = password;
        this.pin = pin;
    }

    @Override
    public void onToken(String token) {
        ThisApplication application = (ThisApplication) dialog.getActivity().getApplicationContext();
        String encodedPushID = token;
        // An empty token is sent as an empty string; any other token is base64url-encoded and
        // prefixed with a marker.
        if(!encodedPushID.isEmpty()) {
            encodedPushID = "base64:" + AppUtils.base64UrlEncode(encodedPushID);
        }
        cPinRegRequest regRequest = new cPinRegRequest(dialog.getActivity());
        regRequest.SessionID = ThisApplication.sessionData.getToken();
        regRequest.Password = password;
        regRequest.Pin = pin;
        regRequest.PushId = encodedPushID;
        regRequest.build = "2734";
        // Uses dialog.getActivity() for the context, so the dialog must still be attached when the
        // token arrives.
        String postParm = SessionUtils.buildEncryptedParams(dialog.getActivity(), regRequest);
        RegistrationResponseHandler handler = new RegistrationResponseHandler(this);
        SessionUtils.postForm(dialog.getActivity(), "/Api/WebClient/RegisterWebClientPin?", postParm, handler);
    }
}
