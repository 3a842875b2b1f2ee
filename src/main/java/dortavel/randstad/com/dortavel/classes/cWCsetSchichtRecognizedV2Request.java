/*
 * Holds a SessionID, an sId (spelled with a lower-case d) and an int iV, which start empty or 0;
 * the constructor just forwards the Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCsetSchichtRecognizedV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String sId = "";
    public int iV = 0;

    public cWCsetSchichtRecognizedV2Request (Context c) {
        super(c);
    }
}
