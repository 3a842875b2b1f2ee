/*
 * Holds SessionID, ESID and CurrentVersion as public strings that start empty; the Context given
 * at construction is handed only to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

//Request class for Homescreen

public class cHomeRequest extends cGeneralRequestParams {

    public String SessionID="";
    public String ESID="";
    public String CurrentVersion="";

    public cHomeRequest(Context context) {
        super(context);
    }
}
