/*
 * Holds SessionID and AID, both empty strings at first; the Context passed in is forwarded to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetAufgabeHiddenV1Request extends cGeneralRequestParams  {

    public String SessionID="";

    public cSetAufgabeHiddenV1Request(Context context) {
        super(context);
    }

    public String AID="";
}
