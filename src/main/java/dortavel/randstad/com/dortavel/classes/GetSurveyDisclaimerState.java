/*
 * Request parameters that add a session ID, empty by default, to cGeneralRequestParams, whose
 * constructor receives the given Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class GetSurveyDisclaimerState extends cGeneralRequestParams {
    public String SessionID = "";
    public GetSurveyDisclaimerState(Context pContext) {
        super(pContext);
    }
}
