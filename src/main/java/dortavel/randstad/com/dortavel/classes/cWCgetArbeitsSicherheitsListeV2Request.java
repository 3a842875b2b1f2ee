/*
 * Holds SessionID as an empty string and typ as an int starting at 0, and hands its Context to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetArbeitsSicherheitsListeV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public int typ = 0;


    public cWCgetArbeitsSicherheitsListeV2Request(Context context) {
        super(context);
    }
}
