/*
 * Pairs SessionID with EinsatzID, both empty strings at first, and passes its Context on to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetListenV2Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String EinsatzID = "";

    public cWCgetListenV2Request(Context context) {
        super(context);
    }

}
