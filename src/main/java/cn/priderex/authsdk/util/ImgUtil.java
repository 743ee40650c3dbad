/*
 * Loads a picture file at full size through BitmapFactory, returning null when decoding fails.
 */
package cn.priderex.authsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers.
 */
public class ImgUtil {

    /** The picture in the file, or null when it cannot be read. */
    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
