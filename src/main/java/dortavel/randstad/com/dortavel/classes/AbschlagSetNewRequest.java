/*
 * Request parameter object that adds a SessionID and a wert string, both empty by default, to the
 * parameters inherited from cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class AbschlagSetNewRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String wert = "";

    public AbschlagSetNewRequest(Context context) {
        super(context);
    }
}
