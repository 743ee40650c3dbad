/*
 * Stand-in for the OCR camera screen. There is no camera here: it "photographs" the card that lies
 * on the desk (camera/desk.properties: the ID card's number for the sides IDCardFront and IDCardBack,
 * the bank card's number for bankCard) as a PNG whose first pixel row carries "<side>:<number>", a
 * character a pixel, ended by a black pixel; the identity-server stand-in reads that row back. It
 * writes the picture to outputFilePath and returns its path as "imagePath". With needBoth it takes
 * the side asked for and each other ID-card side the caller does not hold yet (frontImage,
 * backImage), and returns their paths as a map (frontPath, backPath), as the real screen does.
 */
package com.priderex.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class CameraActivity extends Activity {
    private final Properties desk = new Properties();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String side = request.getStringExtra("contentType");
        File output = new File(request.getStringExtra("outputFilePath"));
        Intent result = new Intent();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("camera/desk.properties")) {
            desk.load(in);
            if (request.getBooleanExtra("needBoth", false)) {
                HashMap<String, String> paths = new HashMap<>();
                if ("IDCardFront".equals(side) || !request.getBooleanExtra("frontImage", false)) {
                    paths.put("frontPath", capture("IDCardFront", new File(output.getParent(), "front_" + output.getName())));
                }
                if ("IDCardBack".equals(side) || !request.getBooleanExtra("backImage", false)) {
                    paths.put("backPath", capture("IDCardBack", new File(output.getParent(), "back_" + output.getName())));
                }
                result.putExtra("imagePath", paths);
                result.putExtra("needBoth", true);
            } else {
                result.putExtra("imagePath", capture(side, output));
            }
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String capture(String side, File file) throws IOException {
        String text = side + ":" + desk.getProperty("bankCard".equals(side) ? "bankcard" : "idcard");
        Bitmap card = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        card.eraseColor(0xFFDDE6F0);
        for (int i = 0; i < text.length(); i++) {
            card.setPixel(i, 0, 0xFF000000 | text.charAt(i));
        }
        card.setPixel(text.length(), 0, 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
