/*
 * Request parameters that add SessionID, state and gwstate strings, all empty by default, to
 * cGeneralRequestParams built from a Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class SetSurveyDisclaimerRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String state = "";
    public String gwstate = "";

    public SetSurveyDisclaimerRequest(Context pContext) {
        super(pContext);
    }
}
