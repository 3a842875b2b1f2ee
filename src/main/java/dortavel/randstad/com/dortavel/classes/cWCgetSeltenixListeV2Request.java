/*
 * Holds SessionID as an empty string and typ as an int starting at 0, and passes its Context to
 * the base class.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cWCgetSeltenixListeV2Request extends cGeneralRequestParams{

    public String SessionID="";
    public int typ=0;

    public cWCgetSeltenixListeV2Request(Context context) {
        super(context);
    }
}
