/*
 * Holds a SessionID and an ID string, both empty by default; the constructor's only work is
 * passing its Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class getModulesForKursV1Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String ID = "";

    public getModulesForKursV1Request(Context c)
    {
        super(c);
    }
}
