/*
 * Holds five strings that all start empty: SessionID, isBeh, Grad, Merkzeichen and isFromStoerer.
 * isBeh and isFromStoerer are typed String, not boolean, and the Context goes to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class csetPelneFen extends cGeneralRequestParams{

    public String SessionID = "";
    public String isBeh = "";
    public String Grad = "";
    public String Merkzeichen = "";
    public String isFromStoerer = "";

    public csetPelneFen(Context c)
    {
        super(c);
    }
}
