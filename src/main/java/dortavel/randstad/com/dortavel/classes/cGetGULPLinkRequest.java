/*
 * Carries three public string fields that start empty, and passes its Context up to the
 * cGeneralRequestParams constructor without keeping a copy itself.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetGULPLinkRequest extends cGeneralRequestParams{

    public cGetGULPLinkRequest(Context context){
        super(context);
    }

    public String SessionID = "";
    public String LinkTyp = "";
    public String Link = "";
}
