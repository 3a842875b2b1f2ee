/*
 * Holds SessionID, ID and typ, all strings that start empty, over cGeneralRequestParams; typ here
 * is a String, unlike the int typ of the list requests.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class getKursDownloadV1Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String ID = "";
    public String typ = "";

    public getKursDownloadV1Request(Context c)
    {
        super(c);
    }
}
