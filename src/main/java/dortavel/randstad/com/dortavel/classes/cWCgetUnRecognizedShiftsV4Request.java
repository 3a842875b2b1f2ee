/*
 * Carries a SessionID plus the two strings von and bis, each starting empty, and hands its Context
 * straight to the cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetUnRecognizedShiftsV4Request extends cGeneralRequestParams {
    public String SessionID = "";
    public String von = "";
    public String bis = "";

    public cWCgetUnRecognizedShiftsV4Request(Context c) {
        super(c);
    }
}
