package app.util;

/**
 * The onboarding video the server last announced (set from the home page reply, read by
 * VideoOnboardingFragment). AppConfig extends it, so ThisApplication.sessionData is one.
 */
public class UserData {
    public String pendingVideoUrl = "";
    public String pendingVideoTitle = "";
    public String pendingVideoHash = "";
}
