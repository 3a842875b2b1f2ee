/*
 * Pairs SessionID with an id string, both starting empty; building one needs a Context, which is
 * passed straight to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetShiftV1Request extends cGeneralRequestParams{

    public String SessionID="";
    public String id="";
        public cGetShiftV1Request(Context context) {
        super(context);
    }
}
