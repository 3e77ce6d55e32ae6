package com.jaldalix.stylist.security;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.jaldalix.sdk.service.SDKConstants;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.service.JobSchedulerService;
import com.jaldalix.stylist.service.PreferencesService;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the sign-in credentials encrypted for the background re-login, and schedules that
 * re-login.
 *
 * Each value is encrypted with AES/GCM under its own key, named by the alias ("ALIAS_USERNAME",
 * "ALIAS_PASSWORD"). The key lives in the Android Keystore, so it never leaves it. Only where the
 * AndroidKeyStore provider is absent (on the JVM, as under Robolectric in the tests) or cannot
 * make AES keys (before Android 6.0) the key is a random AES key kept in this app's private
 * preferences instead: that protects no better than the app's private storage does, and it is
 * this fallback that the tests exercise.
 */
public class SecurityUtils {

    public static final String TAG = SecurityUtils.class.getCanonicalName();

    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    public static final int GCM_TAG_LENGTH = 128;
    public static final int GCM_IV_LENGTH = 12;
    public static final int FALLBACK_KEY_SIZE = 256;

    /**
     * Private preferences file holding the fallback keys, one Base64 key per alias.
     */
    public static final String FALLBACK_KEY_PREFERENCES = "stylist_security_keys";

    /**
     * Suffixes of the two entries of the JSON map stored under an alias, as JobSchedulerService
     * reads them back.
     */
    public static final String ENCRYPTED_SUFFIX = "_encrypt";
    public static final String IV_SUFFIX = "_iv";

    /**
     * Id of the background re-login job. Sign-out and the app going to the background cancel the
     * job by this id.
     */
    public static final int BACKGROUND_SERVICE_JOB_ID = 123;

    /**
     * Minutes after the last login at which the background job logs in again.
     */
    public static final long RELOGIN_MINUTES = 19;

    public static final Charset UTF8 = Charset.forName(SDKConstants.CHARSET_UTF8);

    /**
     * Encrypts text and stores it under alias through
     * PreferencesService.saveEncryptedPreferenceKeyValue, as the JSON of a map holding the
     * encrypted bytes under alias + "_encrypt" and the GCM IV under alias + "_iv". DeCryptor
     * reverses it. A failure is logged and leaves what was stored before.
     */
    public static void encryptText(String alias, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (isAndroidKeyStoreAvailable()) {
                // The Keystore picks a fresh random IV itself and refuses one given by the caller.
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKeyStoreKey(alias));
            } else {
                byte[] iv = new byte[GCM_IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, getFallbackKey(alias, true), new GCMParameterSpec(GCM_TAG_LENGTH, iv));
            }
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));

            HashMap<String, byte[]> aliases = new HashMap<>();
            aliases.put(alias + ENCRYPTED_SUFFIX, encrypted);
            aliases.put(alias + IV_SUFFIX, cipher.getIV());
            PreferencesService.getInstance().saveEncryptedPreferenceKeyValue(alias, new Gson().toJson(aliases));
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "encryptText() failed for " + alias, e);
        }
    }

    /**
     * Schedules the background re-login (JobSchedulerService, job id 123) for 19 minutes after
     * LoxaBeautyApp.loginTimeStamp, or at once when that time has passed. The job needs a network.
     * Scheduling again replaces the pending job.
     */
    public static void scheduleBackgroundServiceJob(Context context) {
        long delay = Math.max(0L, LoxaBeautyApp.loginTimeStamp + TimeUnit.MINUTES.toMillis(RELOGIN_MINUTES)
                - System.currentTimeMillis());
        JobInfo jobInfo = new JobInfo.Builder(BACKGROUND_SERVICE_JOB_ID, new ComponentName(context, JobSchedulerService.class))
                .setMinimumLatency(delay)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
            Log.e(TAG, "Could not schedule the background re-login job");
        }
    }

    /**
     * Whether the Android Keystore can hold the keys: its provider is present (it is absent on the
     * JVM, as under Robolectric) and the system is Android 6.0 or later, the first whose Keystore
     * makes AES keys.
     */
    static boolean isAndroidKeyStoreAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Security.getProvider(ANDROID_KEY_STORE) != null;
    }

    /**
     * The Keystore key under alias, created on first use for AES/GCM encryption and decryption.
     */
    private static SecretKey getOrCreateKeyStoreKey(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        if (keyStore.containsAlias(alias)) {
            return ((KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null)).getSecretKey();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }

    /**
     * The key kept in the app's private preferences under alias, used only without the Android
     * Keystore. With create, a missing key is made and saved first; without it, a missing key
     * gives null. Synchronized so two first calls cannot save two different keys.
     */
    static synchronized SecretKey getFallbackKey(String alias, boolean create) throws NoSuchAlgorithmException {
        SharedPreferences preferences = LoxaBeautyApp.getInstance()
                .getSharedPreferences(FALLBACK_KEY_PREFERENCES, Context.MODE_PRIVATE);
        String storedKey = preferences.getString(alias, null);
        if (storedKey != null) {
            return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), SDKConstants.KEYSTORE_AES);
        }
        if (!create) {
            return null;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(SDKConstants.KEYSTORE_AES);
        keyGenerator.init(FALLBACK_KEY_SIZE);
        SecretKey key = keyGenerator.generateKey();
        // commit, not apply: the key must be on disk before anything encrypted with it is.
        preferences.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
