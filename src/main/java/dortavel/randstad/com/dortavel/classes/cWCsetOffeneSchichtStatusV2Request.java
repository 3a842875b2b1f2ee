/*
 * Holds a SessionID, an sID and an int iV, which start as empty strings and 0, and passes the
 * Context up to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCsetOffeneSchichtStatusV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String sID = "";
    public int iV = 0;
    public cWCsetOffeneSchichtStatusV2Request(Context c) {
        super(c);
    }
}
