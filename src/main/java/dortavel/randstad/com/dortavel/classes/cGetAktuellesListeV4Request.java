/*
 * Request parameters that add SessionID and ESID strings, both empty by default, to
 * cGeneralRequestParams, whose constructor receives the given Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetAktuellesListeV4Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String ESID = "";



    /**
     * Konstruktor
     *
     * @param pContext Context
     */
    public cGetAktuellesListeV4Request(Context pContext) {
        super(pContext);
    }
}
