/*
 * Holds SessionID and Count; Count starts at -1 rather than the int default of 0, so callers that
 * never set it send -1.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetAbwesenheitsListReloadRequest extends cGeneralRequestParams{
    public String SessionID="";

    public int Count = -1;

    public cWCgetAbwesenheitsListReloadRequest(Context context) {
        super(context);
    }
}
