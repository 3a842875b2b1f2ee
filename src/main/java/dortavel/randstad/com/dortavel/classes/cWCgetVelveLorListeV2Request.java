/*
 * Holds a SessionID string and an int typ that stays 0 unless set, and passes the given Context to
 * the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetVelveLorListeV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public int typ = 0;

    public cWCgetVelveLorListeV2Request(Context c) {
        super(c);
    }
}
