/*
 * Holds the strings SessionID, ChatInternalID and ChatID plus an int WasHelpful that defaults to
 * 0, and forwards its Context to cGeneralRequestParams.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cwasHelpfulRequest extends cGeneralRequestParams{
    public String SessionID = "";
    public int WasHelpful = 0;
    public String ChatInternalID = "";
    public String ChatID = "";

    public cwasHelpfulRequest(Context c)
    {
        super(c);
    }
}
