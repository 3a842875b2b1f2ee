/*
 * Carries SessionID, von and bis, each starting as an empty string, and forwards its Context to
 * the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetSchichtUebersichtV4Request extends cGeneralRequestParams {
    public String SessionID="";
    public String von="";
    public String bis="";

        public cWCgetSchichtUebersichtV4Request(Context context) {
        super(context);
    }
}
