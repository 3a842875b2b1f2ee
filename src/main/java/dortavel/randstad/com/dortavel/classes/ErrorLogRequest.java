/*
 * Request parameter object carrying a SessionID and an ErrorText, both empty by default, alongside
 * the parameters inherited from cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class ErrorLogRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public String ErrorText = "";


    public ErrorLogRequest(Context context) {
        super(context);
    }
}
