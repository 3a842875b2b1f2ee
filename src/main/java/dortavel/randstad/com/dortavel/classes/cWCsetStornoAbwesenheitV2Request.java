/*
 * Holds a SessionID and an AbwesenheitID string, both empty until assigned, and forwards its
 * Context to the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCsetStornoAbwesenheitV2Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String AbwesenheitID = "";

    public cWCsetStornoAbwesenheitV2Request (Context c) {
        super(c);
    }
}
