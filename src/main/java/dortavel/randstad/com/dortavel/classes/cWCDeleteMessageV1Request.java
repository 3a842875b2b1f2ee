/*
 * Pairs SessionID with MessageId, both empty strings at first; the Context is forwarded to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCDeleteMessageV1Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String MessageId = "";


    public cWCDeleteMessageV1Request(Context context) {
        super(context);
    }
}
