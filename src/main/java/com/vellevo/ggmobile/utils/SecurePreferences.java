package com.vellevo.ggmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values (and, if asked, keys) are stored AES-encrypted and Base64-encoded.
 * The AES key is the SHA-256 digest of the secure key given to the constructor, so data written
 * with one secure key cannot be read with another.
 */
public class SecurePreferences {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean encryptKeys;

    /**
     * @param preferenceName name of the preferences file.
     * @param secureKey secret the AES key is derived from.
     * @param encryptKeys whether the keys are stored encrypted too.
     */
    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(UTF8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive the preferences key", e);
        }
    }

    public void put(String key, String value) {
        preferences.edit().putString(toStoredKey(key), encrypt(value)).commit();
    }

    /**
     * @return the value, or null when the key is absent.
     */
    public String getString(String key) {
        String stored = preferences.getString(toStoredKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    public boolean containsKey(String key) {
        return preferences.contains(toStoredKey(key));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toStoredKey(key)).commit();
    }

    /**
     * A key must encrypt to the same text every time to be found again, so keys use a fixed
     * all-zero IV; values get a random IV stored in front of the cipher text.
     */
    private String toStoredKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, new byte[IV_LENGTH], key.getBytes(UTF8));
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    private String encrypt(String value) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, iv, value.getBytes(UTF8));
        byte[] stored = new byte[IV_LENGTH + cipherText.length];
        System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
        System.arraycopy(cipherText, 0, stored, IV_LENGTH, cipherText.length);
        return Base64.encodeToString(stored, Base64.NO_WRAP);
    }

    private String decrypt(String value) {
        byte[] stored = Base64.decode(value, Base64.NO_WRAP);
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(stored, 0, iv, 0, IV_LENGTH);
        byte[] cipherText = new byte[stored.length - IV_LENGTH];
        System.arraycopy(stored, IV_LENGTH, cipherText, 0, cipherText.length);
        return new String(crypt(Cipher.DECRYPT_MODE, iv, cipherText), UTF8);
    }

    /**
     * Crypto failures (e.g. data written under another secure key) are unchecked.
     */
    private byte[] crypt(int mode, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read or write the secure preferences", e);
        }
    }
}
