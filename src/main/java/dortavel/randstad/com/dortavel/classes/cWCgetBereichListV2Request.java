/*
 * Pairs SessionID with EinsatzID, both starting as empty strings; the Context goes to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetBereichListV2Request extends cGeneralRequestParams{
    public String SessionID="";
    public String EinsatzID="";
    public cWCgetBereichListV2Request(Context context) {
        super(context);
    }
}
