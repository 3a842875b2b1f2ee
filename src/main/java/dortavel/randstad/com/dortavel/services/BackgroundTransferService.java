/*
 * Runs one badge-count sync each time the service is started. If the app holds a user id, a
 * session token and a restorable login, it asks the web client API for badge counts. The counts
 * are stored in shared preferences, and the launcher badge is set to the total. Errors while
 * building the request or handling the result are logged rather than thrown. The service does not
 * support binding.
 */
package dortavel.randstad.com.dortavel.services;

import badge.BadgeUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import app.callbacks.ReadyCallback;

import app.util.AppUtils;
import app.util.SessionUtils;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cWCgetBadgesV2Request;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONObject;

public class BackgroundTransferService extends Service
{
    /**
     * Catches anything thrown while the request is prepared, so onStartCommand still returns
     * normally.
     */
    private void startBadgeSync() {
        try {
            this.fetchBadges();
        } catch (Exception e) {
            Log.e("BackgrndTransfSrv", "StartWork_1" + e.getMessage());
            Log.d("BackgrndTransfSrv", Log.getStackTraceString(e));
        }
    }
    /**
     * Each guard returns silently. A request is sent only when the user id and the session token
     * are both non-empty and restoreLogin succeeds.
     */
    private void fetchBadges() {
        if (this.getApplication() == null) {
            return;
        }
        if ((ThisApplication)this.getApplication() == null) {
            return;
        }
        if (ThisApplication.sessionData.getUserId().length() == 0) {
            return;
        }
        if (ThisApplication.sessionData.getToken().length() == 0) {
            return;
        }
        if (!SessionUtils.restoreLogin((Context)this)) {
            return;
        }

        cWCgetBadgesV2Request request = new cWCgetBadgesV2Request((Context)this);
        request.SessionID = ThisApplication.sessionData.getToken();

        SessionUtils.postForm((Context)this, '/' + "Api/WebClient/V1/" + "getBadgesV2", SessionUtils.buildEncryptedParams(this, request), new ReadyCallback() {
            @Override
            public void readyCallback(DefaultResponseObj obj) {
                // Results with code -1 are dropped here. handleBadgeResult also ignores every code
                // other than 0.
                if (obj.Code != -1) {
                    handleBadgeResult(obj);
                }
            }
        });
    }

    /**
     * Each count is parsed on its own and stays 0 when its field is missing or not an integer. For
     * example, "abc" for NewNewsCount leaves that count at 0 and does not block the others.
     */
    public void handleBadgeResult(DefaultResponseObj obj) {
        try {
            if (obj.Code != 0) {
                return;
            }
            JSONObject json = obj.Obj;

            int neue_nachrichten = 0;
            int neue_benachrichtigungen = 0;
            int ungelesene_gesamt = 0;

            int bc_pd_1 = 0;
            int bc_pd_2 = 0;
            int bc_pd_3 = 0;

            try { neue_nachrichten = Integer.parseInt(AppUtils.optString(json, "NewNewsCount", "0")); } catch (Exception ignored) {}
            try { neue_benachrichtigungen = Integer.parseInt(AppUtils.optString(json, "NewAufgabenCount", "0")); } catch (Exception ignored) {}
            try { ungelesene_gesamt = Integer.parseInt(AppUtils.optString(json, "NewBadgeCountTotal", "0")); } catch (Exception ignored) {}
            try { bc_pd_1 = Integer.parseInt(AppUtils.optString(json, "planday_unbestaetigte_schichten", "0")); } catch (Exception ignored) {}
            try { bc_pd_2 = Integer.parseInt(AppUtils.optString(json, "planday_offene_schichten", "0")); } catch (Exception ignored) {}
            try { bc_pd_3 = Integer.parseInt(AppUtils.optString(json, "planday_schicht_uebersicht", "0")); } catch (Exception ignored) {}

            // Mode 0 is MODE_PRIVATE. The stored keys differ from the response fields:
            // NewAufgabenCount is saved as NewBenachrichtigungenCount, and the three planday
            // fields are saved, in order, as bc_pd_1 to bc_pd_3. Readers must use the stored keys.
            SharedPreferences.Editor editor = this.getSharedPreferences("randstad.dortavel", 0).edit();
            editor.putInt("NewNewsCount", neue_nachrichten);
            editor.putInt("NewBenachrichtigungenCount", neue_benachrichtigungen);
            editor.putInt("NewBadgeCountTotal", ungelesene_gesamt);
            editor.putInt("bc_pd_1", bc_pd_1);
            editor.putInt("bc_pd_2", bc_pd_2);
            editor.putInt("bc_pd_3", bc_pd_3);
            // commit writes synchronously before the launcher badge is updated.
            editor.commit();

            // The launcher badge shows the server's total, not a sum of the separate counts.
            BadgeUtils.setBadgeCount(this.getApplicationContext(), ungelesene_gesamt);

        } catch (Exception e) {
            Log.e("BackgrndTransfSrv", "HandleBadgeResult_1" + e.getMessage());
            Log.d("BackgrndTransfSrv", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startBadgeSync();
        // Returns the default start mode from Service. The sync runs once per start command.
        return super.onStartCommand(intent, flags, startId);
    }
}
