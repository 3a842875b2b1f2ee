package app.util;

import org.json.JSONObject;

import java.util.ArrayList;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.classes.AppPromotionItem;
import dortavel.randstad.com.dortavel.view_components.LandingPageItem;

/**
 * The in-memory session of the app (ThisApplication.sessionData): the token, the base URL, and
 * the user, menu and screen state the screens share. Several names don't match their contents;
 * they are kept as the screens use them. String fields are never null.
 */
public class AppConfig extends UserData {

    // The session token, sent as SessionID; "" when logged out.
    private String token = "";
    // The cache of the token: filled by a login, cleared when the app goes to the background, so
    // that the return asks for a PIN or biometric login again (or logs a password user out).
    private String tokenCache = "";
    private String baseUrl = "";

    // Shows the login on a cold start; applyLoginResponse clears it, a logout sets it again.
    public boolean loginRequired = true;

    // The in-memory ConnectionMode: which server applyServerUrl chooses (0 = production).
    public int lastTabIndex = 0;

    public MainActivity mainActivity;
    public JSONObject configJson;
    public AppPromotionItem promotion;
    public ArrayList<LandingPageItem> landingPages;

    public String onboardingVideoName = "";
    public String analyticsId = "";
    public String brand = "";
    public String onboardingVideoUrl = "";
    public String councilViewType = "";
    public String deepLink = "";
    public String deploymentId = "";
    public String deviceId = "";
    public String einsatzId = "";
    public String einsatzName = "";
    public String employeeId = "";
    public String familienstand = "";
    public String firstName = "";
    public String gympassUrl = "";
    public String headerTitle = "";
    public String kundenId = "";
    public String kundenName = "";
    public String landingPage = "";
    public String landingPageId = "";
    public String mainEmployerId = "";
    public String pendingSurvey = "";
    public String onboardingVideoId = "";
    public String pin = "";
    public String posId = "";
    public String posName = "";
    public String pushToken = "";
    public String surveyId = "";
    public String region = "";
    public String showAdventCalendar = "";
    public String worksCouncilVersion = "";
    public String selectedEinsatzId = "";
    public String userId = "";
    public String userName = "";
    public String vbId = "";
    public String vbName = "";

    public int accessMode;
    public int cashbackMode;
    public int connectionMode;
    public int demoMode;
    public int displayMode;
    public int emptyMode;
    public int errorCount;
    public int foreground;
    public int itemCount;
    public int launchCount;
    public int legalNoticeFlag;
    public int legitimationStatus;
    public int marketplaceActive;
    public int learningCourseOffer;
    public int page;
    public int pageCount;
    public int pageIndex;
    public int pinState;
    public int readOnly;
    public int readOnlyMode;
    public int remainingAttempts;
    public int requestCount;
    public int adventCalendarYear;
    public int safetyTab;
    public int scrollOffset;
    public int selectedTabIndex;
    public int seltenixTab = 1; // the first tab until the user picks one
    public int shiftsBlocked;
    public int showChatbot;
    public int showSalaryActive;
    public int simulationMode;
    public int passwordChangeState;
    public int state;
    public int timeoutSeconds;
    public int trainingTab = 1; // the first tab until the user picks one
    public int learningCoursesAvailable;
    public int userRole;
    public int velveLorTab;

    public boolean debugMode;
    public boolean dirty;
    public boolean loginInProgress;
    public boolean menuEnabled;
    public boolean menuOpen;
    public boolean offlineMode;
    public boolean pendingRedirect;
    public boolean showBackButton;
    public boolean showCloseButton;
    public boolean showHomeButton;
    public boolean testMode;
    public boolean trackingEnabled;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getCachedToken() {
        return tokenCache;
    }

    public void setTokenCache(String token) {
        this.tokenCache = token == null ? "" : token;
    }

    /**
     * The JVM system property app.server.url, where set, takes the place of the URL that
     * AppUtils.applyServerUrl chose (runs and tests against the local stand-in server).
     */
    public String getBaseUrl() {
        String override = System.getProperty("app.server.url");
        if (override != null && !override.isEmpty()) return override;
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLoggedIn() {
        return !loginRequired && !token.isEmpty();
    }

    // Nothing in the app turns this on.
    public boolean readSslEnabled() {
        return false;
    }

    /**
     * Asked before a password-only user is logged out on return: true (stay logged in) while
     * the token cache still holds the token (the app has not been in the background).
     */
    public boolean clearForeground() {
        return !tokenCache.isEmpty();
    }
}
