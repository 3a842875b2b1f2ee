/*
 * Carries SessionID, srvid and state as public strings initialised to empty, and forwards its
 * Context to the base class.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetSurveyStateRequest extends cGeneralRequestParams{

    public String SessionID="";
    public String srvid="";
    public String state="";

        public cSetSurveyStateRequest(Context context) {
        super(context);
    }

}
