/*
 * Holds a SessionID and an ID string, both empty by default, and passes the given Context to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class getDownloadsForKursV1Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String ID = "";

    public getDownloadsForKursV1Request(Context c)
    {
        super(c);
    }
}
