/*
 * Keeps one AES key per install and uses it to turn strings into Base64 text and back. The
 * constructor reads the Base64 key from the private preferences file, or makes a 128-bit key and
 * saves it first, so every instance uses the same key. encrypted draws a fresh 16-byte IV and
 * writes the IV, then the cipher text; decrypted splits the first 16 bytes back off as the IV. If
 * the stored key is removed, a new one is made and earlier text no longer decrypts to its plain
 * text.
 */
package com.galrero.uimanager.data.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored credentials: AES (CBC) with a key the app makes once and keeps in its
 * private preferences. The text is Base64 of IV and cipher text.
 */
public class PbEncryption {
    private static final String PREF_FILE = "pb_encryption";
    private static final String KEY = "key";
    private static final int IV_LEN = 16;

    private final SecretKeySpec mKey;

    public PbEncryption(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY, null);
        if (key == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // commit writes synchronously, so the key is on disk before any text is made with it.
            prefs.edit().putString(KEY, key).commit();
        }
        mKey = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    public String encrypted(String plain) {
        try {
            byte[] iv = new byte[IV_LEN];
            // A new IV on every call makes two encryptions of the same string differ.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // PKCS5 padding rounds the cipher text up to whole 16-byte blocks: a 5-byte plain text
            // gives 16 bytes, 32 with the IV, and 44 Base64 characters.
            byte[] out = new byte[IV_LEN + data.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(data, 0, out, IV_LEN, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain text, or null when encrypted is not this app's cipher text
     */
    public String decrypted(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] iv = new byte[IV_LEN];
            // Input shorter than 16 bytes makes this copy throw IndexOutOfBoundsException, which
            // the catch turns into null.
            System.arraycopy(in, 0, iv, 0, IV_LEN);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, IV_LEN, in.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, mKey, new IvParameterSpec(iv));
        return cipher;
    }
}
