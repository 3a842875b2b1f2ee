/*
 * Holds only SessionID, which starts as an empty string; the Context is passed straight to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cUnregisterWebclientSessionV2Request extends cGeneralRequestParams{

    public String SessionID="";

    public cUnregisterWebclientSessionV2Request(Context context) {
        super(context);
    }
}
