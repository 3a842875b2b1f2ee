/*
 * Holds only SessionID, initialised to empty, and passes its Context up to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetBadgesV2Request extends cGeneralRequestParams{

    public String SessionID="";

    public cWCgetBadgesV2Request(Context context) {
        super(context);
    }

}
