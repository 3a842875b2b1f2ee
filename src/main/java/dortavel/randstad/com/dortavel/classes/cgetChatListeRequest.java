/*
 * Holds five strings (SessionID, rcpt, hsh_rdcnt, hsh_lsttime and msgcntfiltr), each empty until a
 * caller fills it in; the constructor just hands the Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cgetChatListeRequest extends cGeneralRequestParams {

    public String SessionID = "";
    public String rcpt = "";
    public String hsh_rdcnt = "";
    public String hsh_lsttime = "";
    public String msgcntfiltr = "";
    public cgetChatListeRequest(Context c)
    {
        super(c);
    }

}
