/*
 * Collects the values for a sign-in as public fields that callers set directly; every string
 * starts empty, and the Context goes to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

//Request class for Login

public class cLoginRequest extends cGeneralRequestParams {

    public String Pin = "";
    public String PinID = "";
    public String SessionID = "";
    public String UserName = "";
    public String Password = "";
    public String DeviceID = "";
    public String PushId = "";
    public String build = "";
    /**
     * Has no initializer, so it starts at the Java default of 0 until a caller assigns it; tp
     * below behaves the same.
     */
    public int isModif;
    public String TOTP = "";
    public int tp;

    public cLoginRequest(Context context) {
        super(context);
    }
}
