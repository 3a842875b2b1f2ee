/*
 * Holds just a SessionID string, initially empty, and passes its Context directly to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cgetChatbotHelpStateRequest extends cGeneralRequestParams{
    public String SessionID = "";

    public cgetChatbotHelpStateRequest(Context c)
    {
        super(c);
    }
}
