package com.jaldalix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.jaldalix.sdk.service.SDKConstants;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short strings kept in SharedPreferences, such as the stored cookies.
 * Text is encrypted with AES/GCM under a random 256-bit key that is created on first use and kept
 * in this app's own private preferences file, so decrypt(context, encrypt(context, text)) gives
 * text back for the same application. The key lives in its own file, so clearing the SDK
 * preferences does not lose it.
 */
public class EncryptionUtils {

    public static final String TAG = EncryptionUtils.class.getCanonicalName();
    public static final String KEY_PREFERENCES = "stylist_sdk_key";
    public static final String KEY_SECRET = "secretKey";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_SIZE = 256;
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;
    private static final Charset UTF8 = Charset.forName(SDKConstants.CHARSET_UTF8);

    /**
     * The result is Base64 text holding a fresh 12-byte IV followed by the ciphertext, so the same
     * text encrypts differently each time. A null text, or a cipher failure, gives null.
     */
    public static String encrypt(Context context, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));

            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * Reverses encrypt. Text that is not valid Base64, is too short, was changed, or was made with
     * another key gives null.
     */
    public static String decrypt(Context context, String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                return null;
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, UTF8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }

    /**
     * Synchronized so that two first calls cannot each create and save a different key.
     */
    private static synchronized SecretKey getKey(Context context) throws GeneralSecurityException {
        SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
        String storedKey = preferences.getString(KEY_SECRET, null);
        if (storedKey != null) {
            return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), SDKConstants.KEYSTORE_AES);
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance(SDKConstants.KEYSTORE_AES);
        keyGenerator.init(KEY_SIZE);
        SecretKey key = keyGenerator.generateKey();
        // commit, not apply: the key must be on disk before anything encrypted with it is.
        preferences.edit().putString(KEY_SECRET, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
