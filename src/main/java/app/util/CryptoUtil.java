/*
 * The password path derives the AES key from the password and a fresh salt, then packs salt, IV
 * and ciphertext so that decryptWithPassword can read both back and rebuild the same key. The
 * Cipher path only Base64-wraps whatever the caller's already initialised Cipher produces.
 */
package app.util;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the stored PIN id with the PIN (PBKDF2-HMAC-SHA256, AES-256/GCM; Base64 of
 * salt + iv + ciphertext), and of the stored token with the biometric Cipher. A wrong password
 * fails the GCM tag check, a BadPaddingException.
 */
public abstract class CryptoUtil {
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    /**
     * These are the key-stretching rounds. Changing this, the salt length or the IV length makes
     * values stored earlier undecryptable.
     */
    private static final int ITERATIONS = 10000;

    public static String encryptWithPassword(Context context, String data, String password)
            throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, InvalidKeySpecException, IllegalBlockSizeException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A new salt and IV on each call mean the same data and password give a different string
        // each time.
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // GCM appends its 16-byte tag to the ciphertext. For example, 4 bytes of data pack to 16 +
        // 12 + 20 = 48 bytes, which is 64 Base64 characters.
        ByteBuffer packed = ByteBuffer.allocate(salt.length + iv.length + encrypted.length);
        packed.put(salt).put(iv).put(encrypted);
        return Base64.encodeToString(packed.array(), Base64.NO_WRAP);
    }

    public static String decryptWithPassword(Context context, String data, String password)
            throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, BadPaddingException, InvalidKeySpecException, IllegalBlockSizeException {
        byte[] packed;
        try {
            packed = Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 is reported as BadPaddingException, the same type a wrong password
            // produces.
            throw new BadPaddingException("not an encrypted value");
        }
        // 44 bytes is salt, IV and the tag of an empty ciphertext, so anything shorter can't be a
        // packed value.
        if (packed.length < SALT_LENGTH + IV_LENGTH + 16) throw new BadPaddingException("not an encrypted value");
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        ByteBuffer buffer = ByteBuffer.wrap(packed);
        buffer.get(salt).get(iv);
        byte[] encrypted = new byte[buffer.remaining()];
        buffer.get(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
        // With a wrong password the derived key differs, and doFinal throws AEADBadTagException, a
        // subclass of BadPaddingException.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    /**
     * The Cipher must already be initialised for encryption. Nothing about it, such as its IV,
     * goes into the result.
     */
    public static String encryptWith(String data, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptWith(String data, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        // Base64.decode throws IllegalArgumentException on malformed input, and this method does
        // not convert it.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
