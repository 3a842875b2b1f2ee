/*
 * Pairs a SessionID string with an int typ that defaults to 0; the constructor only forwards its
 * Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetWeiterbildungsListeV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public int typ = 0;

    public cWCgetWeiterbildungsListeV2Request(Context c) {
        super(c);
    }
}
