/*
 * Pairs SessionID with sID, both initialised to empty strings, and hands its Context to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetEmployeeEvmeRioItemV2Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String sID = "";

    public cWCgetEmployeeEvmeRioItemV2Request(Context context) {
        super(context);
    }
}
