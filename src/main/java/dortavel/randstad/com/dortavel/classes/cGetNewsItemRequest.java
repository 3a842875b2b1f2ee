/*
 * Groups SessionID, AktuellesID and AktuellesTyp as public strings that start empty, on top of
 * whatever cGeneralRequestParams sets up from the Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetNewsItemRequest extends cGeneralRequestParams {


    public cGetNewsItemRequest(Context context) {
        super(context);
    }

    public String SessionID = "";
    public String AktuellesID= "";
    public String AktuellesTyp="";
}
