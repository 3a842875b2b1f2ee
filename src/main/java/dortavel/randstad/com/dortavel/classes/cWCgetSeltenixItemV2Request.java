/*
 * Pairs SessionID with sID, both initialised to empty strings; the Context goes only to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetSeltenixItemV2Request extends cGeneralRequestParams {
    public String SessionID="";
    public String sID= "";

    public cWCgetSeltenixItemV2Request(Context context) {
        super(context);
    }
}
