/*
 * Boots the app's startup screen in Robolectric with native graphics and follows every activity it
 * starts, so the screen the app settles on can be inspected without a device. Optional system
 * properties become intent extras. The loop idles the main looper and builds each newly started
 * activity for about three seconds. The last activity built is printed with its visible texts and
 * web page addresses, and its picture is saved as a PNG under target/screens.
 */
package com.galrero.pbmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.startup.PbStartupActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, the host: PbStartupActivity with the optional extras pageId,
 * market, code and url (system properties pageId, marketId, contractId, url), then each screen it
 * opens, until none follows. Prints the top screen, its texts and the address of each web page it
 * loaded, and writes its picture to target/screens/.
 * Run: mvn -q test -Dtest=AppLauncher [-DpageId=801001 -DmarketId=1000 -DcontractId=600000] [-Durl=web1/…]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbStartupActivity.class);
        // Each property is optional. pageId is parsed as an int and marketId as a short, so a
        // non-numeric value throws NumberFormatException before anything launches.
        if (System.getProperty("pageId") != null) {
            intent.putExtra("pageId", Integer.parseInt(System.getProperty("pageId")));
        }
        if (System.getProperty("marketId") != null) {
            intent.putExtra("market", Short.parseShort(System.getProperty("marketId")));
        }
        if (System.getProperty("contractId") != null) {
            intent.putExtra("code", System.getProperty("contractId"));
        }
        if (System.getProperty("url") != null) {
            intent.putExtra("url", System.getProperty("url"));
        }
        Activity top = Robolectric.buildActivity(PbStartupActivity.class, intent).setup().get();
        // 300 passes of idling plus a 10 ms sleep, about three seconds in all. Each pass picks up
        // at most one started activity, which then becomes top, so a chain of launches is followed
        // one step per pass.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The class is loaded by the name in the intent's component. asSubclass throws
                // ClassCastException if it is not an Activity.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(10);
        }
        View root = top.getWindow().getDecorView();
        System.out.println("top screen: " + top.getClass().getName());
        printTexts(root);

        // Uses the decor view's laid-out size, and a zero width or height makes createBitmap
        // throw. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder may already exist. The file is named after the activity's simple name, so a
        // later run overwrites it.
        dir.mkdirs();
        File png = new File(dir, top.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getPath());
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped along with all their children. Empty texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A WebView is also a ViewGroup, so its children are still walked after its address is
        // printed.
        if (view instanceof WebView) {
            System.out.println("  page: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
