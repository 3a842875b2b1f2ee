/*
 * Holds SessionID, which starts empty, and an int typ set to 0 explicitly; the Context goes to the
 * base class constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetArbeitenInEuropaListeV2Request extends cGeneralRequestParams{
    public String SessionID = "";
    public int typ = 0;

    public cWCgetArbeitenInEuropaListeV2Request(Context context) {
        super(context);
    }
}
