/*
 * Request parameters that add SessionID and FileID strings, both empty by default, to
 * cGeneralRequestParams built from a Context.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cGetChatFileRequest extends cGeneralRequestParams {
    public String SessionID = "";

    public String FileID = "";

    public cGetChatFileRequest(Context pContext) {
        super(pContext);
    }
}
