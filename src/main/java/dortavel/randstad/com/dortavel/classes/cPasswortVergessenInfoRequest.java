/*
 * Carries a single UserName field that is null until assigned; the Context goes only to
 * cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cPasswortVergessenInfoRequest extends cGeneralRequestParams{

    public cPasswortVergessenInfoRequest(Context context){
        super(context);
    }

    public String UserName;
}
