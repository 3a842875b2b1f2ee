/*
 * Holds the strings SessionID, Question, ChatInternalID and ChatID, all empty at construction, on
 * a cGeneralRequestParams base that receives the given Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cgetChatbotResponseRequest extends cGeneralRequestParams{
        public String SessionID = "";
    public String Question = "";
    public String ChatInternalID = "";
    public String ChatID = "";

    public cgetChatbotResponseRequest(Context c)
    {
        super(c);
    }

}
