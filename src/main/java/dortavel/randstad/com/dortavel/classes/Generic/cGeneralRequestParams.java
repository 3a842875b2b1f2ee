/*
 * Collects device and app metadata for one request in public fields, all filled once by the
 * constructor from the given context: a timestamp, a fixed build number and device type, a user
 * agent, the stored device id, the culture code, the package name and a root flag.
 */
package dortavel.randstad.com.dortavel.classes.Generic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

import security.RootChecker;
import app.util.AppUtils;
import app.util.PreferenceStore;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.global.ThisApplication;

public class cGeneralRequestParams {
    public cGeneralRequestParams(Context context) {
        isRoot = "0";
        BuildNr = "2734";
        // The timestamp is fourteen digits, year first, down to the second, with no separators.
        RequestTime = AppUtils.formatDate(Calendar.getInstance(Locale.GERMAN).getTime() , "yyyyMMddHHmmss");
        DeviceTyp = 1L;
        DeviceInfo = SessionUtils.buildUserAgent(context);
        SharedPreferences sp = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        // Stays an empty string until a DeviceID has been stored under these preferences.
        DeviceId = sp.getString("DeviceID", "");
        ThisApplication sessionData = (ThisApplication)context.getApplicationContext();
        CultureCode = PreferenceStore.getCultureCode(context);
        try {
            RootChecker rootChecker = new RootChecker(context);
            // The root flag is "1" or "0"; any exception from the check is swallowed and leaves
            // the "0" set at the start.
            isRoot = rootChecker.isRooted() ? "1" : "0";
        } catch (Exception exception) {
        }
        this.packageName = context.getPackageName();
    }
    public String RequestTime;
    public String BuildNr;
    public long DeviceTyp;
    public String DeviceInfo;
    public String packageName = "";
    public String DeviceId;
    public String CultureCode;
    public String isRoot;
}
