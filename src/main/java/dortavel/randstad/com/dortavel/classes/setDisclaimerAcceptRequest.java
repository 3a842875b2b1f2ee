/*
 * Holds a SessionID and a status string, both empty until set, and gives the supplied Context to
 * the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class setDisclaimerAcceptRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public String status = "";

    public setDisclaimerAcceptRequest(Context c)
    {
        super(c);
    }
}
