/*
 * Request parameters that add only a SessionID, empty by default, to cGeneralRequestParams, whose
 * constructor receives the given Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetAufgabenListeV2Request extends cGeneralRequestParams  {

    public String SessionID = "";


    /**
     * Konstruktor
     *
     * @param pContext Context
     */
    public cGetAufgabenListeV2Request(Context pContext) {
        super(pContext);
    }
}
