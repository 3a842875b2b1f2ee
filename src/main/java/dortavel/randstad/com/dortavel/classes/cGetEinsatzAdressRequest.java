/*
 * Holds four public string fields that callers fill in, each starting as an empty string rather
 * than null; the Context only goes to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetEinsatzAdressRequest extends cGeneralRequestParams {

    public String SessionID = "";
    public String targetdate ="";
    public String KundenID ="";
    public String EinsatzID = "";
    public cGetEinsatzAdressRequest(Context context) {
        super(context);
    }
}
