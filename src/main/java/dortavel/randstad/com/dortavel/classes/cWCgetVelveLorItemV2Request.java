/*
 * Holds a SessionID and an sID string, both empty until a caller sets them, and passes its Context
 * directly to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetVelveLorItemV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String sID = "";

    public cWCgetVelveLorItemV2Request(Context c) {
        super(c);
    }
}
