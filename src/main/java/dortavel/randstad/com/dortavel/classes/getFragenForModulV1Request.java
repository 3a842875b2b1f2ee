/*
 * Holds the strings SessionID, ModulID and KursID, each empty until assigned; the constructor only
 * forwards its Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class getFragenForModulV1Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String ModulID = "";
    public String KursID = "";

    public getFragenForModulV1Request(Context c)
    {
        super(c);
    }
}
