/*
 * Holds the old password, the new one, its confirmation and SessionID, each null until assigned,
 * since none of them has an initializer.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;

import dortavel.randstad.com.dortavel.classes.Generic.cGeneralRequestParams;

/**
 * This class handles the requests for PasswortWechsel
 */

public class cPasswortWechselRequest extends cGeneralRequestParams {

    public cPasswortWechselRequest(Context context){
        super(context);
    }

    public String oldPassword;
    public String newPassword;
    public String newPasswordConfirm;
    public String SessionID;
}
