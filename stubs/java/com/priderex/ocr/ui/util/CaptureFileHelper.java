/*
 * Stand-in for the OCR camera module's helper that names the file a capture is written to.
 */
package com.priderex.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class CaptureFileHelper {
    public static File getOutputFile(Context context) {
        return new File(context.getFilesDir(), "pic.png");
    }
}
