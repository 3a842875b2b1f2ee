/*
 * Adds a single SessionID field, empty by default, to cGeneralRequestParams, whose constructor
 * receives the Context given here.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetZeitundUrlaubskontoV2Request extends cGeneralRequestParams {
    public String SessionID = "";

    public cWCgetZeitundUrlaubskontoV2Request(Context c) {
        super(c);
    }
}
