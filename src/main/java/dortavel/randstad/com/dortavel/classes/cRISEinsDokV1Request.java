/*
 * Pairs SessionID with EinsDokIDRIS, both starting as empty strings; the Context only reaches the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cRISEinsDokV1Request extends cGeneralRequestParams{

    public String SessionID="";
    public String EinsDokIDRIS ="";

    public cRISEinsDokV1Request(Context context) {
        super(context);
    }
}
