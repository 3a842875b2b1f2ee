/*
 * Request parameter object that adds a SessionID (empty by default) and a Count (0 by default) to
 * the parameters inherited from cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class AbschlagListRequestRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public int Count = 0;

    public AbschlagListRequestRequest(Context context) {
        super(context);
    }
}
