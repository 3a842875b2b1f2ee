/*
 * Request parameters on cGeneralRequestParams with a SessionID that starts empty and a Data string
 * that starts null.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cEditAbwesenheitenV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String Data;
    public cEditAbwesenheitenV2Request(Context pContext) {
        super(pContext);
    }
}
