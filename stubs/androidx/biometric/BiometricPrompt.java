// Stand-in for androidx.biometric.BiometricPrompt (androidx can't be had here): acts as a device
// with no enrolled fingerprint: authenticate reports ERROR_NO_BIOMETRICS on the caller's executor,
// unless a test has called setEnrolledForTest(true), which makes it succeed.
package androidx.biometric;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class BiometricPrompt {
    public static final int ERROR_HW_UNAVAILABLE = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    public static final int ERROR_UNABLE_TO_PROCESS = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS;
    public static final int ERROR_LOCKOUT = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT;
    public static final int ERROR_VENDOR = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_VENDOR;
    public static final int ERROR_LOCKOUT_PERMANENT = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT;
    public static final int ERROR_USER_CANCELED = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED;
    public static final int ERROR_NO_BIOMETRICS = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS;
    public static final int ERROR_HW_NOT_PRESENT = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT;
    public static final int ERROR_NEGATIVE_BUTTON = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON;
    public static final int ERROR_NO_DEVICE_CREDENTIAL = android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NO_DEVICE_CREDENTIAL;

    private static volatile boolean enrolled;

    private final Executor executor;
    private final AuthenticationCallback callback;

    /**
     * Ignores the activity and checks nothing, where androidx throws IllegalArgumentException for
     * a null activity, executor or callback.
     */
    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    /** For tests: whether this device has an enrolled fingerprint that matches. */
    public static void setEnrolledForTest(boolean isEnrolled) {
        enrolled = isEnrolled;
    }

    static boolean isEnrolled() {
        return enrolled;
    }

    public void authenticate(PromptInfo info) {
        authenticate(info, null);
    }

    /**
     * Shows no prompt and ignores info; the outcome rests only on the static enrolled flag, so
     * every instance in the process answers alike, once per call, on the given executor.
     */
    public void authenticate(PromptInfo info, CryptoObject crypto) {
        if (enrolled) {
            executor.execute(() -> callback.onAuthenticationSucceeded(new AuthenticationResult(crypto)));
        } else {
            executor.execute(() -> callback.onAuthenticationError(ERROR_NO_BIOMETRICS, "Keine Fingerabdrücke registriert."));
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject crypto;

        AuthenticationResult(CryptoObject crypto) {
            this.crypto = crypto;
        }
    }

    public static class CryptoObject {
        private final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }
    }

    public static class PromptInfo {
        private final CharSequence title;
        private final CharSequence subtitle;
        private final CharSequence negativeButtonText;

        PromptInfo(Builder builder) {
            this.title = builder.title;
            this.subtitle = builder.subtitle;
            this.negativeButtonText = builder.negativeButtonText;
        }

        public static class Builder {
            private CharSequence title;
            private CharSequence subtitle;
            private CharSequence negativeButtonText;

            public Builder setTitle(CharSequence title) {
                this.title = title;
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                this.negativeButtonText = text;
                return this;
            }

            /**
             * Builds without checks, whereas androidx throws IllegalArgumentException when the
             * title or, without device credentials allowed, the negative button text is empty.
             */
            public PromptInfo build() {
                return new PromptInfo(this);
            }
        }
    }
}
