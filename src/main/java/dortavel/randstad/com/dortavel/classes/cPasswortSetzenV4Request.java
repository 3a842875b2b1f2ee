/*
 * Holds usr, pwd and keyfield, which have no initializer and so stay null until set, unlike the
 * empty-string defaults in most sibling classes.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cPasswortSetzenV4Request extends cGeneralRequestParams{

    public String usr;
    public String pwd;
    public String keyfield;

    public cPasswortSetzenV4Request(Context context) {
        super(context);
    }
}
