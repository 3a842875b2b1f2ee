/*
 * Carries SessionID, rcpt, CText and file_typ as public strings that start empty, and forwards its
 * Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSendChatRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String rcpt = "";
    public String CText = "";
    public String file_typ = "";

    public cSendChatRequest(Context context) {
        super(context);
    }
}
