/*
 * Holds SessionID, von and bis as public strings that start empty, so unset fields are empty
 * rather than null; Context goes to the base class.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetOpenShiftsV4Request extends cGeneralRequestParams {

    public String SessionID="";
    public String von="";
    public String bis="";

        public cWCgetOpenShiftsV4Request(Context context) {
        super(context);
    }


}
