package security;

import android.content.Context;

import java.io.File;

/**
 * Whether the device is rooted: an su binary on one of the usual paths.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/bin/failsafe/su"
    };

    public RootChecker(Context context) {
    }

    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
