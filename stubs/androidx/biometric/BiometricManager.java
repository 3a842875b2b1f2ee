// Stand-in for androidx.biometric.BiometricManager (androidx can't be had here): the same device as
// the BiometricPrompt stand-in, with no enrolled fingerprint unless a test has called
// BiometricPrompt.setEnrolledForTest(true).
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    public static final int BIOMETRIC_ERROR_NONE_ENROLLED = 11;

    private BiometricManager() {
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager();
    }

    public int canAuthenticate() {
        return BiometricPrompt.isEnrolled() ? BIOMETRIC_SUCCESS : BIOMETRIC_ERROR_NONE_ENROLLED;
    }
}
