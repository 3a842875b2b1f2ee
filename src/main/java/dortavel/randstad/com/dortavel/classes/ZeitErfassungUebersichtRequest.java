/*
 * Request parameters that add SessionID and EinsatzID strings, both empty by default, to
 * cGeneralRequestParams built from a Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class ZeitErfassungUebersichtRequest extends cGeneralRequestParams {
    public String SessionID = "";
    public String EinsatzID = "";

    public ZeitErfassungUebersichtRequest(Context pContext) {
        super(pContext);
    }
}
