/*
 * Request parameters that add SessionID and Datum strings, both empty by default, to
 * cGeneralRequestParams built from a Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cAdventskalenderRedirectRequest extends cGeneralRequestParams {
    public String SessionID = "";

    public String Datum = "";

    public cAdventskalenderRedirectRequest(Context pContext) {
        super(pContext);
    }
}
