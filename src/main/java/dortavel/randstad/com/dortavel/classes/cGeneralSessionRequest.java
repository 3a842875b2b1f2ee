/*
 * Request parameters that add only a SessionID, empty until set, to cGeneralRequestParams, whose
 * constructor takes the passed Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGeneralSessionRequest extends cGeneralRequestParams {

    public String SessionID = "";

    /**
     * Konstruktor
     *
     * @param pContext Context
     */
    public cGeneralSessionRequest(Context pContext) {
        super(pContext);
    }
}
