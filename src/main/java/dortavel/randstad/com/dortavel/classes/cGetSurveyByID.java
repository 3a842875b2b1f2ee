/*
 * Carries SessionID and SurveyID as empty-initialised public strings and forwards its Context to
 * the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetSurveyByID extends cGeneralRequestParams{

    public String SessionID="";
    public String SurveyID = "";

        public cGetSurveyByID(Context context) {
        super(context);
    }
}
