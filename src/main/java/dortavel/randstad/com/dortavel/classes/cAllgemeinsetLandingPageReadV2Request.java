/*
 * Request parameters that add SessionID and LandingPageID strings, both empty by default, to the
 * fields of cGeneralRequestParams, whose constructor receives the Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cAllgemeinsetLandingPageReadV2Request extends cGeneralRequestParams {

    public String SessionID = "";
    public String LandingPageID = "";

    /**
     * Konstruktor
     *
     * @param pContext Context
     */
    public cAllgemeinsetLandingPageReadV2Request(Context pContext) {
        super(pContext);
    }
}
