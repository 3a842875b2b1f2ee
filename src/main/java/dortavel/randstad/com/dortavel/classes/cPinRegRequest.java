/*
 * Groups Password, SessionID, Pin, PushId and build as public strings that start empty, so none is
 * null by default; Context goes to the base class.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

//Request class for pin registration

public class cPinRegRequest extends cGeneralRequestParams {

    public String Password = "";
    public String SessionID = "";
    public String Pin = "";
    public String PushId = "";
    public String build = "";

    public cPinRegRequest(Context context) {
        super(context);
    }
}
