/*
 * Request parameters that carry a single SessionID string, empty by default, in addition to
 * cGeneralRequestParams, which is constructed from the Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetAktuellesAusgeblendetListeV1Request extends cGeneralRequestParams {

    public String SessionID = "";

    /**
     * Konstruktor
     *
     * @param pContext Context
     */
    public cGetAktuellesAusgeblendetListeV1Request(Context pContext) {
        super(pContext);
    }
}
