/*
 * Runs a fingerprint prompt whose success unlocks a keystore-backed cipher, which the caller can
 * then use through getCipher to encrypt or decrypt. displayFingerprint first makes sure the key
 * exists with generateKey, then initCipher prepares the cipher, and finally authenticate is posted
 * on a Handler. generateKey must run before initCipher because it is the only method that assigns
 * keyStore. The key, cipher and crypto object live in fields shared by these steps. dismissDialog,
 * isDialogShowing and restartDialog find the support library's fingerprint dialog in the host
 * activity by its fragment tag.
 */
package dortavel.randstad.com.dortavel.view_components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.FingerprintDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import app.callbacks.DialogActionListener;
import dortavel.randstad.com.dortavel.R;
import app.util.AppUtils;

/**
 * Shows a BiometricPrompt bound to a cipher that uses the AndroidKeyStore AES key KEY_NAME. The IV
 * needed for decryption is kept in the "randstad.dortavel" preferences under "fpIV".
 */
@TargetApi(Build.VERSION_CODES.M)
public class MyBiometricManager {

    /**
     * Until setTitle or setDescription supply another value, getTitle and getDescription fall back
     * to the string resources for the prompt.
     */
    private String sTitle = "";
    private String sDescription = "";

    // Declare a string variable for the key we’re going to use in our fingerprint authentication
    private static final String KEY_NAME = "FingerCheck";
    /**
     * Set by initCipher and wrapped in cryptoObject; it is the cipher getCipher hands out, usable
     * only after the prompt succeeds because the key requires user authentication.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private BiometricPrompt.CryptoObject cryptoObject;
    protected Context context;
    /**
     * One worker thread is shared by every prompt this instance shows, and the authentication
     * callbacks run on it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The context must be a FragmentActivity, because the prompt constructor and the fragment
     * lookups cast it.
     */
    public MyBiometricManager(Context context) {
        this.context = context;
    }

    private String getTitle(Context context) {
        if (sTitle.equals("")) {
            return context.getString(R.string.verify_fingerprint);
        } else
            return sTitle;
    }

    private String getDescription(Context context) {
        if (sDescription.equals("")) {
            return context.getString(R.string.verify_fingerprint_to_access_account);
        } else
            return sDescription;
    }

    public void setTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public void setDescription(String sDescription) {
        this.sDescription = sDescription;
    }


    /**
     * Creates the AES key only when the alias is missing, so repeated calls reuse the existing key
     * and its stored IV. Keystore failures are printed and swallowed, and they surface later when
     * initCipher uses keyStore.
     */
    private void generateKey() {
        try {
            // Load the Android KeyStore that holds the encryption key
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded with load(null) before its entries can be queried.
            keyStore.load(null);

            if (!keyStore.containsAlias(KEY_NAME)) {
                // The block mode and padding set here must match the transformation requested in
                // initCipher, or cipher.init rejects the key.
                keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                // Set the alias of the entry in Android KeyStore where the key will appear
                // and the constrains (purposes) in the constructor of the Builder
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(AppUtils.decodeString("Q0JD"))
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
                // The stored IV belonged to the previous key
                SharedPreferences.Editor shared_pref_editor = this.context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit();
                shared_pref_editor.remove("fpIV");
                shared_pref_editor.commit();
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * When reinit_Cipher is true, it prepares decryption with the IV saved by the last encryption.
     * When it is false, it prepares encryption and replaces the saved IV with the one the cipher
     * generated. It returns true whenever it returns; failures arrive as exceptions, including
     * InvalidKeyException for a key that can no longer be used.
     */
    private boolean initCipher(Boolean reinit_Cipher) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, InvalidParameterSpecException, NoSuchPaddingException {

        cipher = Cipher.getInstance(AppUtils.decodeString("QUVTL0NCQy9QS0NTN1BhZGRpbmc="));
        keyStore.load(null);
        // Keystore-backed keys are fetched without a password, hence the null.
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        if (reinit_Cipher) {
            SharedPreferences shared_pref = this.context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
            // The IV is read back with the same URL-safe Base64 flag used when it was saved below.
            byte[] iv = Base64.decode(shared_pref.getString("fpIV", ""), Base64.URL_SAFE);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        } else {

            cipher.init(Cipher.ENCRYPT_MODE, key);
            // In encrypt mode with no IV supplied, the cipher generates one itself; it is read
            // back here so a later decryption can reuse it.
            IvParameterSpec ivParams = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
            byte[] iv = ivParams.getIV();
            SharedPreferences.Editor shared_pref_editor = this.context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit();
            shared_pref_editor.putString("fpIV", Base64.encodeToString(iv, Base64.URL_SAFE));
            // commit writes synchronously, so the new IV is persisted before the prompt is shown.
            shared_pref_editor.commit();
        }
        return true;
    }

    /**
     * Null until displayFingerprint has run initCipher.
     */
    public Cipher getCipher() {
        return this.cipher;
    }

    /**
     * Must be called on a thread with a Looper, normally the main thread, because new Handler()
     * binds to the calling thread.
     */
    public void displayFingerprint(final DialogActionListener biometricCallback, Boolean reinit_Cipher) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, InvalidParameterSpecException, NoSuchPaddingException {
        // Initialize the KeyGenerator
        generateKey();
        try {
            if (initCipher(reinit_Cipher)) {
                // Authentication callbacks run on the executor's thread, not the main thread, so
                // the listener must switch threads for UI work.
                this.cryptoObject = new BiometricPrompt.CryptoObject(this.cipher);
                // The prompt is tied to the activity's lifecycle, and its callbacks run on
                // executor rather than on the caller's thread.
                BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) this.context, executor,
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                biometricCallback.onMessage(errorCode, errString);
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                biometricCallback.onConfirm();
                            }

                            @Override
                            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                                biometricCallback.onCancel();
                            }
                        });

                final BiometricPrompt.PromptInfo promptInfo =
                        new BiometricPrompt.PromptInfo.Builder()
                                .setTitle(getTitle(context))
                                .setSubtitle(getDescription(context))
                                .setNegativeButtonText(context.getString(R.string.cancel))
                                .build();

                final BiometricPrompt biometricPrompt1 = biometricPrompt;
                // A zero delay still defers authenticate until the current message on this looper
                // finishes, which is after displayFingerprint has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        biometricPrompt1.authenticate(promptInfo, cryptoObject);
                    }
                }, 0);

            }

        }
        // Any failure drops the key; an invalidated key is reported to the callback, any other failure is rethrown
        catch (Exception exc) {

            try {
                // With the key gone, the next generateKey creates a new key and removes the stored
                // IV, so anything encrypted under the old key cannot be decrypted again.
                keyStore.deleteEntry(KEY_NAME);
            } catch (KeyStoreException keystore_exc) {
            }
            if (!(exc instanceof InvalidKeyException)) {
                throw exc;
            } else {
                // The next displayFingerprint call will generate a fresh key.
                biometricCallback.onReset();
            }
        }
    }

    /**
     * Dismisses only a dialog that is found and currently resumed.
     */
    public void dismissDialog() {

        if (isDialogShowing()) {
            DialogFragment pdialog = (DialogFragment) getFingerprintDialogFragment();
            if (pdialog != null)
                pdialog.dismiss();

        }
    }

    /**
     * Looks the dialog up by the tag "FingerprintDialogFragment". Any failure, such as a context
     * that is not a FragmentActivity, is swallowed and yields null.
     */
    private FingerprintDialogFragment getFingerprintDialogFragment() {
        try {
            if (this.context != null) {
                FragmentManager fragmentManager = ((FragmentActivity) this.context).getSupportFragmentManager();
                if (fragmentManager != null) {
                    FingerprintDialogFragment fragmentDialog = (FingerprintDialogFragment) fragmentManager.findFragmentByTag("FingerprintDialogFragment");
                    if (fragmentDialog != null) {
                        return fragmentDialog;
                    }
                }

            }

        } catch (Exception exc) {
        }
        return null;
    }

    public boolean isDialogShowing() {

        Fragment fragmentDialog = getFingerprintDialogFragment();
        if (fragmentDialog == null)
            return false;
        // A dialog that is attached but not resumed counts as not showing.
        return fragmentDialog.isResumed();

    }

    public void restartDialog(DialogActionListener biometricCallback, Boolean reinit_Cipher) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, InvalidParameterSpecException, NoSuchPaddingException {
        // executePendingTransactions makes the dismissal take effect at once, so the
        // isDialogShowing check below sees the dialog gone before a new prompt is started.
        dismissDialog();
        ((FragmentActivity) this.context).getSupportFragmentManager().executePendingTransactions();
        if (!isDialogShowing()) {
            displayFingerprint(biometricCallback, reinit_Cipher);
        }

    }

    /**
     * Shuts down the executor the authentication callbacks run on; a prompt started afterwards
     * cannot deliver them. BiometricLoginDialog calls this in onDestroy.
     */
    public void shutdownExecutor() {
        executor.shutdown();
    }

}
