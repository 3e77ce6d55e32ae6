package com.jaldalix.stylist.security;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Decrypts what SecurityUtils.encryptText stored, with the key of the same alias: from the
 * Android Keystore, or, where that provider is absent (Robolectric), from the app's private
 * preferences as SecurityUtils describes.
 */
public class DeCryptor {

    /**
     * The loaded Android Keystore, or null when the provider is absent.
     */
    public KeyStore keyStore;

    public DeCryptor() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        if (SecurityUtils.isAndroidKeyStoreAvailable()) {
            keyStore = KeyStore.getInstance(SecurityUtils.ANDROID_KEY_STORE);
            keyStore.load(null);
        }
    }

    /**
     * Decrypts encryptedData with the key under alias and the IV it was encrypted with. A missing
     * key throws UnrecoverableEntryException; changed data or another key fails the GCM check with
     * BadPaddingException.
     */
    public String decryptData(final String alias, final byte[] encryptedData, final byte[] encryptionIv)
            throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException,
            NoSuchPaddingException, InvalidKeyException, IOException, BadPaddingException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException {
        SecretKey secretKey;
        if (keyStore != null) {
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new UnrecoverableEntryException("No secret key under " + alias);
            }
            secretKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        } else {
            secretKey = SecurityUtils.getFallbackKey(alias, false);
            if (secretKey == null) {
                throw new UnrecoverableEntryException("No secret key under " + alias);
            }
        }

        Cipher cipher = Cipher.getInstance(SecurityUtils.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(SecurityUtils.GCM_TAG_LENGTH, encryptionIv));
        return new String(cipher.doFinal(encryptedData), SecurityUtils.UTF8);
    }
}
