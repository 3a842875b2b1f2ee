/*
 * Request parameter object with a SessionID, an EinsatzID and a Data string; unlike the other two,
 * Data starts null rather than empty.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class EditBuchungRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public String EinsatzID = "";
    public String Data;


    public EditBuchungRequest(Context context) {
        super(context);
    }
}
