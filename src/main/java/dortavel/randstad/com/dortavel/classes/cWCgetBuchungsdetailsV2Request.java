/*
 * Carries SessionID, EinsatzID and Zieldatum as public strings that start empty, and forwards its
 * Context to the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetBuchungsdetailsV2Request extends cGeneralRequestParams {

    public String SessionID="";
    public String EinsatzID="";
    public String Zieldatum ="";


    public cWCgetBuchungsdetailsV2Request(Context context) {
        super(context);
    }
}
