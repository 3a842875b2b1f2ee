/*
 * Holds the strings SessionID, ModulID, KursID and FragenID plus an int right that is 0 until set,
 * on a cGeneralRequestParams base built from the Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class setStatistikForFrageV1Request extends cGeneralRequestParams{
    public String SessionID = "";
    public String ModulID = "";
    public String KursID = "";
    public String FragenID = "";
    public int right = 0;

    public setStatistikForFrageV1Request(Context c)
    {
        super(c);
    }
}
