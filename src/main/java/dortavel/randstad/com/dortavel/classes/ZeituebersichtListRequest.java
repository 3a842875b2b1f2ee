/*
 * Request parameters that add SessionID, EinsatzID, von and bis strings, all empty by default, to
 * cGeneralRequestParams built from a Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class ZeituebersichtListRequest  extends cGeneralRequestParams {
    public String SessionID = "";
    public String EinsatzID = "";
    public String von = "";
    public String bis = "";


    public ZeituebersichtListRequest(Context pContext) {
        super(pContext);
    }
}
