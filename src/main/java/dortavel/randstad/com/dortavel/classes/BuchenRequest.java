/*
 * Request parameter object carrying a SessionID and six further strings, all starting empty, on
 * top of the parameters inherited from cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class BuchenRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public String EinsatzID = "";
    public String BuchID = "";
    public String flag = "";
    public String datumuhrzeit = "";
    public String refid = "";
    public String schichtcode = "";


    public BuchenRequest(Context context) {
        super(context);
    }
}
