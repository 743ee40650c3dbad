/*
 * Makes the fingerprint key pair and signs login challenges with it. genKeyPairCpp returns both
 * keys as Base64 text, and encryptByPrivateKeyCpp takes that same private-key text back, rebuilds
 * the key and signs with it. Despite its name, the second method produces a signature rather than
 * cipher text.
 */
package cn.priderex.authsdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA for the fingerprint key: keys as Base64 of their standard encodings (X.509 public, PKCS#8
 * private).
 */
public class AuthRSA {

    /** A new 2048-bit key pair: {public key, private key}. */
    public static String[] genKeyPairCpp() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus makes each signature 256 bytes, 344 Base64 characters.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP),
                Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP)};
    }

    /** The data signed with the private key (SHA256withRSA), as Base64. */
    public static String encryptByPrivateKeyCpp(String data, String privateKey) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))));
        // The challenge is signed as its UTF-8 bytes, so a verifier must hash the same bytes.
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
