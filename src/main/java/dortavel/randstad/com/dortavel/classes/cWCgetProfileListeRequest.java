/*
 * Holds only SessionID, initialised to an empty string; building one requires a Context, which is
 * handed to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetProfileListeRequest extends cGeneralRequestParams {

    public String SessionID = "";

    public cWCgetProfileListeRequest(Context context) {
        super(context);
    }
}
