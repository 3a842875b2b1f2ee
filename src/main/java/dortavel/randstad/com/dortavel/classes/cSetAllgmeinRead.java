/*
 * Groups SessionID, Hash and Modul as public strings that start empty; the Context given when it
 * is built goes to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetAllgmeinRead extends cGeneralRequestParams {
    public String SessionID = "";
    public String Hash = "";
    public String Modul = "";

    public cSetAllgmeinRead(Context context) {
        super(context);
    }
}
