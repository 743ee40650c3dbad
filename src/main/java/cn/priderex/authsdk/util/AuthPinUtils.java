/*
 * Keeps, per appId and userKey, the local piece of an encrypted private key in private
 * SharedPreferences, and later rebuilds the key to sign. At login the stored piece is joined with
 * the server's keyPart, decrypted with AES under a key derived from keyPassword and appId, and
 * used to sign the challenge. savePrivateKey must have run for the pair before a login, which
 * hasThisPrivateKey lets a caller check.
 */
package cn.priderex.authsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.pbmobile.PbApplication;

import java.security.SecureRandom;

/**
 * This device's part of a user's fingerprint key. The private key is kept only encrypted and split:
 * the first part in preferences here, the rest on the server, which hands it out with each login
 * challenge.
 */
public class AuthPinUtils {

    private static SharedPreferences preferences() {
        return PbApplication.getContext().getSharedPreferences("priderex_fingerprint", Context.MODE_PRIVATE);
    }

    public static boolean hasThisPrivateKey(String appId, String userKey) {
        return preferences().contains(appId + "_" + userKey);
    }

    /** A random number from min (inclusive) to max (exclusive). */
    public static int getScopeRandom(int min, int max) {
        // max must exceed min or nextInt throws; example: (3, 6) gives 3, 4 or 5.
        return min + new SecureRandom().nextInt(max - min);
    }

    public static void savePrivateKey(String prefix, String sdkAppId, String appId, String userKey, String keyPassword) {
        // Stored under appId_userKey, the same name hasThisPrivateKey and the login look up.
        preferences().edit().putString(appId + "_" + userKey, prefix).apply();
    }

    /**
     * The challenge signed with the user's private key, which is decrypted from the part kept here
     * and the server's keyPart with the key derived from keyPassword and appId. "" when the parts
     * do not make a key.
     */
    public static String getHashPKSCSWithRSAEncodeCppWithPart(String keyPassword, String appId, String userKey, String keyPart, String challenge) {
        try {
            // appId is the salt and 1000 rounds give 32 bytes, a 64-digit hex key for AES-256.
            String key = AuthSo.keyDeriveFunc(keyPassword, appId, 1000, 32);
            // The stored piece comes first and keyPart is appended; joining them in the other
            // order would not rebuild the cipher text.
            String privateKey = AuthSo.AESCrypt(AuthSo.DECRYPT, key, preferences().getString(appId + "_" + userKey, "") + keyPart);
            return AuthRSA.encryptByPrivateKeyCpp(challenge, privateKey);
        } catch (Exception e) {
            MELog.e("AuthPinUtils", "private key: " + e);
            return "";
        }
    }
}
