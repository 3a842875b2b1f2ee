/*
 * Holds a SessionID string and an int State that is 0 until set, and forwards the Context to the
 * cGeneralRequestParams constructor.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class csetChatbotHelpStateRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public int State = 0;

    public csetChatbotHelpStateRequest(Context c)
    {
        super(c);
    }
}
