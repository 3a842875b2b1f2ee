/*
 * Holds just SessionID, initialised to an empty string, and hands its Context to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCKontaktListeRequest extends cGeneralRequestParams{

    public String SessionID="";

    public cWCKontaktListeRequest(Context context) {
        super(context);
    }
}
