package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callbacks.ReadyCallback;
import dortavel.randstad.com.dortavel.classes.CFileUploadInfo;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.global.ThisApplication;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The session and the wire. A request object goes out as the form field PostData: the JSON of
 * its public fields, encoded with AppUtils.base64UrlEncode (no cipher: the code holds none). The
 * reply {"Code":..,"ErrorText":..,"Obj":{..}} comes back to the ReadyCallback on the main thread.
 * Code -1 is the app's own "no reply" (HttpStatusCode "500/3" when the server can't be reached,
 * "<status>/1" for an HTTP error status, "200/2" for an unreadable reply); Code 600 (session
 * ended) clears the stored session before the callback runs.
 */
public abstract class SessionUtils {

    public interface TokenCallback {
        void onToken(String token);
    }

    private static final String PREFS = "randstad.dortavel";

    // One request at a time, in order, off the main thread (the client's dispatcher allows one).
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SessionUtils");
        thread.setDaemon(true);
        return thread;
    });

    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return !f.hasModifier(Modifier.PUBLIC);
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- the wire ----

    public static String buildEncryptedParams(Context context, Object request) {
        return AppUtils.base64UrlEncode(gson.toJson(request));
    }

    public static void postForm(final Context context, final String path, final String params, final ReadyCallback callback) {
        final String baseUrl = ThisApplication.sessionData.getBaseUrl();
        RequestBody body = new FormBody.Builder().add("PostData", params == null ? "" : params).build();
        send(context, baseUrl, new Request.Builder().url(baseUrl + path).post(body), callback);
    }

    public static void getRequest(final Context context, final String path, final String query, final ReadyCallback callback) {
        final String baseUrl = ThisApplication.sessionData.getBaseUrl();
        send(context, baseUrl, new Request.Builder().url(baseUrl + path + (query == null ? "" : query)).get(), callback);
    }

    /**
     * The fields (PostData) as form parts, and each file as a part named "file".
     */
    public static void postMultipart(final Context context, final String path, Map<String, String> fields, ArrayList<CFileUploadInfo> files, final ReadyCallback callback) {
        final String baseUrl = ThisApplication.sessionData.getBaseUrl();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        for (CFileUploadInfo file : files) {
            body.addFormDataPart("file", file.FileName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.Data == null ? new byte[0] : file.Data));
        }
        send(context, baseUrl, new Request.Builder().url(baseUrl + path).post(body.build()), callback);
    }

    private static void send(final Context context, final String baseUrl, final Request.Builder request, final ReadyCallback callback) {
        worker.execute(() -> {
            final DefaultResponseObj result = new DefaultResponseObj();
            try {
                OkHttpClient client = AppUtils.getPinnedClient(baseUrl, context);
                try (Response response = client.newCall(request.build()).execute()) {
                    result.HttpStatusCode = String.valueOf(response.code());
                    if (!response.isSuccessful()) {
                        result.HttpStatusCode = response.code() + "/1";
                    } else {
                        readReply(response.body() == null ? "" : response.body().string(), result);
                    }
                }
            } catch (Exception e) {
                result.Code = -1;
                result.HttpStatusCode = "500/3";
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result.Code == 600) resetSession(context);
                if (callback != null) callback.readyCallback(result);
            });
        });
    }

    private static void readReply(String text, DefaultResponseObj result) {
        try {
            JSONObject reply = new JSONObject(text);
            result.Code = reply.optInt("Code", -1);
            result.ErrorText = reply.optString("ErrorText", "");
            JSONObject obj = reply.optJSONObject("Obj");
            result.Obj = obj != null ? obj : new JSONObject();
        } catch (Exception e) {
            result.Code = -1;
            result.HttpStatusCode = "200/2";
        }
    }

    // ---- the session ----

    // Removes the stored SessionID; the session in memory goes on.
    public static void clearSessionId(Context context) {
        prefs(context).edit().remove("SessionID").commit();
    }

    /**
     * Ends the local session (code 600): the stored SessionID, the token and its cache, so that
     * the next StartLogin asks for a login. The callers remove ConnectionMode themselves.
     */
    public static void resetSession(Context context) {
        clearSessionId(context);
        ThisApplication.sessionData.setToken("");
        ThisApplication.sessionData.setTokenCache("");
        ThisApplication.sessionData.loginRequired = true;
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString("SessionID", "");
    }

    public static boolean hasSessionId(Context context) {
        return getSessionId(context).length() > 0;
    }

    /**
     * Stores a login reply (LoginWebClientUserV6, RegisterWebclientUserV6): the token (SessionID,
     * a UUID) and its cache, and the user, menu and flag fields the screens read. The JSON keys are the
     * AppConfig field names; a missing key leaves the field as it was. With persist, the
     * SessionID and the current ConnectionMode are stored in the preferences.
     */
    public static void applyLoginResponse(Context context, JSONObject obj, boolean persist) {
        AppConfig s = ThisApplication.sessionData;
        if (obj == null) obj = new JSONObject();
        String sessionId = obj.optString("SessionID", "");
        s.setToken(sessionId);
        s.setTokenCache(sessionId);
        if (persist) {
            prefs(context).edit()
                    .putString("SessionID", sessionId)
                    .putString("ConnectionMode", String.valueOf(s.lastTabIndex))
                    .commit();
        }
        s.userName = text(obj, "userName", s.userName);
        s.pushToken = text(obj, "pushToken", s.pushToken);
        s.deviceId = text(obj, "deviceId", s.deviceId);
        s.firstName = text(obj, "firstName", s.firstName);
        s.userId = text(obj, "userId", s.userId);
        s.employeeId = text(obj, "employeeId", s.employeeId);
        s.mainEmployerId = text(obj, "mainEmployerId", s.mainEmployerId);
        s.pin = text(obj, "pin", s.pin);
        s.analyticsId = text(obj, "analyticsId", s.analyticsId);
        s.headerTitle = text(obj, "headerTitle", s.headerTitle);
        s.region = text(obj, "region", s.region);
        s.familienstand = text(obj, "familienstand", s.familienstand);
        s.gympassUrl = text(obj, "gympassUrl", s.gympassUrl);
        s.einsatzId = text(obj, "einsatzId", s.einsatzId);
        s.einsatzName = text(obj, "einsatzName", s.einsatzName);
        s.deploymentId = text(obj, "deploymentId", s.deploymentId);
        s.councilViewType = text(obj, "councilViewType", s.councilViewType);

        s.selectedTabIndex = number(obj, "selectedTabIndex", s.selectedTabIndex);
        s.showSalaryActive = number(obj, "showSalaryActive", s.showSalaryActive);
        s.pageIndex = number(obj, "pageIndex", s.pageIndex);
        s.pageCount = number(obj, "pageCount", s.pageCount);
        s.itemCount = number(obj, "itemCount", s.itemCount);
        s.marketplaceActive = number(obj, "marketplaceActive", s.marketplaceActive);
        s.showChatbot = number(obj, "showChatbot", s.showChatbot);
        s.legalNoticeFlag = number(obj, "legalNoticeFlag", s.legalNoticeFlag);
        s.cashbackMode = number(obj, "cashbackMode", s.cashbackMode);
        s.simulationMode = number(obj, "simulationMode", s.simulationMode);
        s.accessMode = number(obj, "accessMode", s.accessMode);
        s.errorCount = number(obj, "errorCount", s.errorCount);
        s.readOnly = number(obj, "readOnly", s.readOnly);
        s.readOnlyMode = number(obj, "readOnlyMode", s.readOnlyMode);
        s.userRole = number(obj, "userRole", s.userRole);
        s.state = number(obj, "state", s.state);
        s.pinState = number(obj, "pinState", s.pinState);
        s.demoMode = number(obj, "demoMode", s.demoMode);
        s.emptyMode = number(obj, "emptyMode", s.emptyMode);
        s.shiftsBlocked = number(obj, "shiftsBlocked", s.shiftsBlocked);
        s.legitimationStatus = number(obj, "legitimationStatus", s.legitimationStatus);
        s.requestCount = number(obj, "requestCount", s.requestCount);
        s.timeoutSeconds = number(obj, "timeoutSeconds", s.timeoutSeconds);
        s.launchCount = number(obj, "launchCount", s.launchCount);
        s.scrollOffset = number(obj, "scrollOffset", s.scrollOffset);
        s.loginRequired = false;
    }

    private static String text(JSONObject obj, String key, String current) {
        return obj.has(key) && !obj.isNull(key) ? obj.optString(key, "") : current;
    }

    private static int number(JSONObject obj, String key, int current) {
        return obj.has(key) ? obj.optInt(key, current) : current;
    }

    /**
     * True when a session token and a base URL are there, taking them from the stored SessionID
     * and ConnectionMode when memory lost them.
     */
    public static boolean restoreLogin(Context context) {
        AppConfig s = ThisApplication.sessionData;
        if (s.getToken().isEmpty()) s.setToken(getSessionId(context));
        if (s.getBaseUrl().isEmpty()) loadConnectionMode(context);
        return !s.getToken().isEmpty() && !s.getBaseUrl().isEmpty();
    }

    /**
     * The stored ConnectionMode (the server chosen at login) becomes lastTabIndex, and the base
     * URL follows it.
     */
    public static void loadConnectionMode(Context context) {
        AppConfig s = ThisApplication.sessionData;
        try {
            s.lastTabIndex = Integer.parseInt(prefs(context).getString("ConnectionMode", String.valueOf(s.lastTabIndex)));
        } catch (NumberFormatException e) {
            s.lastTabIndex = 0;
        }
        AppUtils.applyServerUrl(s.lastTabIndex, context);
    }

    /**
     * Local logout: a fresh session object that keeps only the server choice, the main screen
     * and the drawer's open groups, so the next screen asks for a login.
     */
    public static void resetApplicationState(ThisApplication application) {
        clearSessionId(application);
        AppConfig old = ThisApplication.sessionData;
        AppConfig fresh = new AppConfig();
        fresh.lastTabIndex = old.lastTabIndex;
        fresh.setBaseUrl(old.getBaseUrl());
        fresh.mainActivity = old.mainActivity;
        fresh.trackingEnabled = old.trackingEnabled;
        fresh.offlineMode = old.offlineMode;
        fresh.debugMode = old.debugMode;
        fresh.testMode = old.testMode;
        ThisApplication.sessionData = fresh;
    }

    /**
     * Which login the app asks for: 0 password, 1 biometric (token kept under the biometric
     * key), 2 PIN, 3 biometric (token kept as is).
     */
    public static int getLoginState(Context context) {
        if (getBioEv2(context).length() > 0) return 1;
        if (getBioEv3(context).length() > 0) return 3;
        if (hasPinId(context)) return 2;
        return 0;
    }

    // Whether a PIN or biometric login is set up.
    public static boolean isLoggedIn(Context context) {
        return hasPinId(context) || hasBioCredentials(context);
    }

    public static boolean canUseLoginMethod(Context context) {
        return isBiometricAvailable(context);
    }

    public static boolean isBiometricAvailable(Context context) {
        return androidx.biometric.BiometricManager.from(context).canAuthenticate() == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;
    }

    // ---- stored credentials ----

    public static void savePinId(Context context, String encryptedPinId) {
        prefs(context).edit().putString("PinID", encryptedPinId).commit();
    }

    public static String getPinId(Context context) {
        return prefs(context).getString("PinID", "");
    }

    public static void clearPinId(Context context) {
        prefs(context).edit().remove("PinID").commit();
    }

    public static boolean hasPinId(Context context) {
        return getPinId(context).length() > 0;
    }

    public static void saveBioEv2(Context context, String value) {
        prefs(context).edit().putString("BioEv2", value).commit();
    }

    public static String getBioEv2(Context context) {
        return prefs(context).getString("BioEv2", "");
    }

    public static void clearBioEv2(Context context) {
        prefs(context).edit().remove("BioEv2").commit();
    }

    public static void saveBioEv3(Context context, String value) {
        prefs(context).edit().putString("BioEv3", value).commit();
    }

    public static String getBioEv3(Context context) {
        return prefs(context).getString("BioEv3", "");
    }

    public static void clearBioEv3(Context context) {
        prefs(context).edit().remove("BioEv3").commit();
    }

    public static boolean hasBioCredentials(Context context) {
        return getBioEv2(context).length() > 0 || getBioEv3(context).length() > 0;
    }

    public static boolean hasAnyCredentials(Context context) {
        return hasPinId(context) || hasBioCredentials(context);
    }

    // ---- device and app ----

    /**
     * The push token, on the main thread; "" (the callers' failure value) when there is none.
     */
    public static void fetchFirebaseToken(final TokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
                callback.onToken(task.isSuccessful() ? task.getResult() : ""));
    }

    public static String buildUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL
                + "; " + context.getPackageName() + " " + (version == null ? "" : version);
    }

    // The drawer's four open groups, as MainActivity reads them back.
    public static void saveBrandOpenFlags(Context context) {
        AppConfig s = ThisApplication.sessionData;
        prefs(context).edit()
                .putBoolean("bMrandstadOpen", s.trackingEnabled)
                .putBoolean("bMArbeitszeitenOpen", s.offlineMode)
                .putBoolean("bMSchichtenOpen", s.debugMode)
                .putBoolean("bMArbeitgeberOpen", s.testMode)
                .apply();
    }

    /**
     * The asset in the app's language: base + "_" + language + "." + ext when the assets hold
     * it, else base + "." + ext (German).
     */
    public static String getLocalizedAssetName(Context context, String base, String ext) {
        String language = PreferenceStore.getCultureCode(context);
        int dash = language.indexOf('-');
        if (dash > 0) language = language.substring(0, dash);
        if (!language.isEmpty() && !language.equals("de")) {
            String name = base + "_" + language + "." + ext;
            try (InputStream in = context.getAssets().open(name)) {
                return name;
            } catch (Exception e) {
            }
        }
        return base + "." + ext;
    }

    public static String getLocalizedAssetUrl(Context context, String base, String ext) {
        return "file:///android_asset/" + getLocalizedAssetName(context, base, ext);
    }

    public static String getGermanString(Context context, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.GERMAN);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    public static void runOnMainThread(Context context, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A file path for the uri: a file uri's path, or a copy of a content uri in the cache.
     */
    public static String getFilePathFromUri(Context context, Uri uri) throws java.net.URISyntaxException {
        if (uri == null) return "";
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            return uri.toString();
        }
        return copy.getAbsolutePath();
    }

    /** Stand-in: Play's in-app review is not rebuilt here, so the flow completes without showing anything. */
    public static void requestAppReview(Context context, Activity activity) {
    }

    public static void resetReviewFlags(Context context) {
    }
}
