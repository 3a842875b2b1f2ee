/*
 * Pairs SessionID with sID, both starting as empty strings, and forwards its Context to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetArbeitenInEuropaItemV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String sID = "";

    public cWCgetArbeitenInEuropaItemV2Request(Context context) {
        super(context);
    }
}
