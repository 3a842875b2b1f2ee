/*
 * Groups four strings that all start empty (SessionID, QuestionID, ChatInternalID and ChatID) on
 * top of cGeneralRequestParams, which is built from the given Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class canswerClickRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public String QuestionID = "";
    public String ChatInternalID = "";
    public String ChatID = "";

    public canswerClickRequest(Context c)
    {
        super(c);
    }
}
