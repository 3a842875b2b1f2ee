/*
 * Holds a SessionID and a ListTyp string, both empty by default; the constructor does nothing but
 * forward its Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cgetEinsatzauswahlListV2Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String ListTyp = "";

    public cgetEinsatzauswahlListV2Request(Context c)
    {
        super(c);
    }
}
