/*
 * Holds SessionID, State and a list of strings; the list is created empty at construction, so
 * callers can add to it right away without a null check.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cSetAktuellesStateV1Request extends cGeneralRequestParams  {

    public String SessionID="";
    public ArrayList<String> ListAktuelles = new ArrayList<String>();
    public String State="";

    public cSetAktuellesStateV1Request(Context context) {
        super(context);
    }
}
