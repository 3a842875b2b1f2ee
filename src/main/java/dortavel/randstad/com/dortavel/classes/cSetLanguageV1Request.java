/*
 * Pairs SessionID with NewCultureCode, both starting empty, and hands its Context to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetLanguageV1Request extends cGeneralRequestParams{
    public String SessionID="";
    public String NewCultureCode="";
    public cSetLanguageV1Request(Context context) {
        super(context);
    }
}
