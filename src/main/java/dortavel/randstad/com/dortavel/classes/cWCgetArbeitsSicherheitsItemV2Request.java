/*
 * Pairs SessionID with sID, both initialised to empty strings; the Context is passed straight to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetArbeitsSicherheitsItemV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String sID = "";

    public cWCgetArbeitsSicherheitsItemV2Request(Context context) {
        super(context);
    }
}
