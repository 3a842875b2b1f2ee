/*
 * Request parameter object with seven string fields, all starting empty: tp, SessionID, ArcGUID,
 * ArchivID, mm, yyyy and password, on top of the inherited parameters.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class EntgeltNachweisRequest extends cGeneralRequestParams {
    public String tp = "";
    public String SessionID = "";
    public String ArcGUID = "";
    public String ArchivID = "";
    public String mm = "";
    public String yyyy = "";
    public String password = "";


    public EntgeltNachweisRequest(Context context) {
        super(context);
    }
}
