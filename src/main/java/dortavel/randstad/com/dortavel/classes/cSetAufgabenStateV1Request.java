/*
 * Holds SessionID, State and ListAufgaben; the list is already built and empty on construction, so
 * callers append entries to it instead of replacing a null.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetAufgabenStateV1Request extends cGeneralRequestParams {


    public String SessionID="";
    public ArrayList<String> ListAufgaben =new ArrayList<String>();
    public String State="";
    public cSetAufgabenStateV1Request(Context context) {
        super(context);
    }
}
