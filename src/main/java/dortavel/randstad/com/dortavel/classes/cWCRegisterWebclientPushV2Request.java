/*
 * Pairs SessionID with PushId, both empty strings at first; building one needs a Context, which
 * goes to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCRegisterWebclientPushV2Request extends cGeneralRequestParams{

    public String SessionID="";
    public String PushId="";
    public cWCRegisterWebclientPushV2Request(Context context) {
        super(context);
    }
}
