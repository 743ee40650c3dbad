/*
 * Turns a password into an AES key and seals or opens text with it. keyDeriveFunc yields the key
 * as hex, which AESCrypt parses back into bytes. Its ENCRYPT output is exactly what its DECRYPT
 * input expects: the 16-byte IV in front of the cipher text, all in Base64.
 */
package cn.priderex.authsdk.util;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derivation and AES for the fingerprint key.
 */
public class AuthSo {

    public static final int ENCRYPT = 17;

    public static final int DECRYPT = 18;

    /** PBKDF2 (HMAC-SHA1) of the password with the salt: keyLength bytes, as hex. */
    public static String keyDeriveFunc(String password, String salt, int iterations, int keyLength) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, keyLength * 8);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        // Padded to two hex digits per byte: a 32-byte key always gives 64 characters, even when
        // it starts with zero bytes.
        return String.format("%0" + keyLength * 2 + "x", new BigInteger(1, key));
    }

    /**
     * AES-CBC with the hex key. ENCRYPT returns Base64 of a random IV followed by the cipher text of
     * data; DECRYPT takes such a text and returns the plain data.
     */
    public static String AESCrypt(int mode, String key, String data) throws GeneralSecurityException {
        // Two hex digits per byte, so a 64-character key gives 32 bytes and AES-256; with an odd
        // length the last digit is not used.
        byte[] keyBytes = new byte[key.length() / 2];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Any mode other than ENCRYPT falls through to decryption.
        if (mode == ENCRYPT) {
            byte[] iv = new byte[16];
            // A new random IV each time, so the same data seals to different text.
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        // The first 16 bytes are the IV written by the ENCRYPT branch; the rest is the cipher
        // text.
        cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
