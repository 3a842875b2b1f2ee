/*
 * Request parameter object adding a SessionID and a jahr string, both empty by default, to the
 * parameters inherited from cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class EntgeltNachweisListRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String jahr = "";

    public EntgeltNachweisListRequest(Context context) {
        super(context);
    }
}
