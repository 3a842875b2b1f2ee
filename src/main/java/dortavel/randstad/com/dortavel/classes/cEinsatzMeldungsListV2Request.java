/*
 * Request parameters that carry only a SessionID, empty by default, on top of
 * cGeneralRequestParams, which is built from the given Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cEinsatzMeldungsListV2Request extends cGeneralRequestParams{

    public String SessionID = "";

    /**
     * Konstruktor
     *
     * @param pContext Context
     */
    public cEinsatzMeldungsListV2Request(Context pContext) {
        super(pContext);
    }
}
