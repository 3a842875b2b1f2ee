/*
 * Request parameters that add SessionID, EinsatzID, BuchungsID, ZeitPaarTyp and IniDate strings,
 * all empty by default, to cGeneralRequestParams built from a Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetBuchungV4Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String EinsatzID = "";
    public String BuchungsID = "";
    public String ZeitPaarTyp = "";
    public String IniDate = "";
    public cGetBuchungV4Request(Context pContext) {
        super(pContext);
    }
}
