/*
 * Probes the camera by opening it and releasing it at once, so a capture screen can give up early.
 */
package cn.priderex.authsdk.util;

import android.hardware.Camera;

/**
 * Checks the camera before a capture screen opens.
 */
public class CameraUtil {

    /** True when the back camera can be opened (it exists, the permission is granted, it is free). */
    public static boolean cameraCanUse() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
