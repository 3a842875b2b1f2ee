/*
 * Holds the dt, von, bis and SessionID strings, which start empty, plus iV, which starts at 0; the
 * Context goes to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetPlandayVerfuegbarkeitV3Request extends cGeneralRequestParams{
    public String dt="";
    public String von="";
    public String bis="";
    public cSetPlandayVerfuegbarkeitV3Request(Context context) {
        super(context);
    }

    public String SessionID="";
    public int iV=0;
}
