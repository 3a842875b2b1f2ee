/*
 * Holds only SessionID, which starts empty; the Context passed in is forwarded to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetLinksListeV2Request extends cGeneralRequestParams{

    public String SessionID="";

    public cWCgetLinksListeV2Request(Context context) {
        super(context);
    }

}
