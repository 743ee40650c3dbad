/*
 * Hashes the app's signing certificates into one hex fingerprint, and converts pictures to PNG
 * bytes and back.
 */
package cn.priderex.authsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the SDK: the app's signing certificate, and pictures to and from bytes.
 */
public class SDKUtil {

    /** SHA-1 of the app's signing certificates in upper-case hex ("" when the app is unsigned). */
    public static String getApplicationSignature(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (Signature signature : info.signatures) {
            // All certificates feed one digest in their listed order, so an app with two signers
            // gets a single value, not one per certificate.
            sha1.update(signature.toByteArray());
        }
        // %040X keeps leading zero digits: SHA-1 is 20 bytes, 40 hex characters.
        return String.format("%040X", new BigInteger(1, sha1.digest()));
    }

    /** The picture as PNG, lossless, so the server sees exactly what was captured. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100; the output is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap Bytes2Bimap(byte[] bytes) {
        // Returns null when the bytes are not a decodable picture; a null array throws on
        // bytes.length.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
