/*
 * Holds only SessionID, which starts empty; the Context given at construction is handed to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetAbwesenheitAntragsTypenV2Request extends cGeneralRequestParams{
    public String SessionID="";
    public cWCgetAbwesenheitAntragsTypenV2Request(Context context) {
        super(context);
    }
}
