/*
 * Request parameter object with four string fields, all empty by default: SessionID, EinsatzID,
 * BuchungsID and ZeitPaarTyp, declared after the constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class GetBuchungRequest extends cGeneralRequestParams {

    public GetBuchungRequest(Context context) {
        super(context);
    }

    public String SessionID = "";
    public String EinsatzID = "";
    public String BuchungsID = "";
    public String ZeitPaarTyp = "";
}
