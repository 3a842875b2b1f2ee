/*
 * Holds SessionID plus the von and bis strings, all starting empty so callers that skip one still
 * never leave a null; Context goes to the base class.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetPlandayVerfuegbarkeitsListeV3Request extends cGeneralRequestParams{

    public String SessionID="";
    public cGetPlandayVerfuegbarkeitsListeV3Request(Context context) {
        super(context);
    }

    public String von="";
    public String bis="";
}
