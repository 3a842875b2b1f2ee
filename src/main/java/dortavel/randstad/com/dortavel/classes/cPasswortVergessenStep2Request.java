/*
 * Holds usr, hsh and SessionID, all without initializers, so each remains null until a caller sets
 * it; Context goes to the base class.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

public class cPasswortVergessenStep2Request extends cGeneralRequestParams{

    public cPasswortVergessenStep2Request(Context context){
        super(context);
    }

    public String usr;
    public String hsh;
    public String SessionID;
}
