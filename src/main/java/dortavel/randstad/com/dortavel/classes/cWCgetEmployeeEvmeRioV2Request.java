/*
 * Holds SessionID as an empty string and typ as an int set to 0; the Context goes to the base
 * class constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetEmployeeEvmeRioV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public int typ = 0;

    public cWCgetEmployeeEvmeRioV2Request(Context context) {
        super(context);
    }
}
