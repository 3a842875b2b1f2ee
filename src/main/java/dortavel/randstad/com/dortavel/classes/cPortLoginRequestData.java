/*
 * Holds sign-in values as public fields, where every string starts empty and tp and isModif are
 * set to 0 explicitly; the Context goes to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cPortLoginRequestData extends cGeneralRequestParams {

    public int tp = 0;
    public String SessionID = "";
    public String UserName = "";
    public String Password = "";

    public String Pin = "";
    public String PinID = "";
    public String PushId = "";
    public String build = "";
   public int isModif = 0;

    public cPortLoginRequestData(Context context) {
        super(context);
    }
}
