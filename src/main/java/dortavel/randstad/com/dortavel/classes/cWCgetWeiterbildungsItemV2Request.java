/*
 * Pairs a SessionID with an sID string, both empty by default, and gives its Context to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetWeiterbildungsItemV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String sID = "";

    public cWCgetWeiterbildungsItemV2Request(Context c) {
        super(c);
    }
}
