/*
 * Holds only a SessionID string, empty by default, alongside whatever cGeneralRequestParams sets
 * up from the passed Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class ccreateChatbotSessionRequest extends cGeneralRequestParams{
    public String SessionID = "";

    public ccreateChatbotSessionRequest(Context c)
    {
        super(c);
    }
}
