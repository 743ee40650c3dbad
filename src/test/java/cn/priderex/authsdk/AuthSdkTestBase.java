/*
 * Gives each SDK test its own identity server on a free port and a new SDK singleton that points
 * at it, plus helpers to set the SDK up, wait on asynchronous work and answer a camera request.
 * startServer runs before any SDK call because it sets the shared SDKConfig.serverUrl and also
 * drops the previous singleton. stopServer ends the server after each test.
 */
package cn.priderex.authsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authserver.AuthServer;

import com.priderex.ocr.ui.camera.CameraActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the identity-server stand-in for each test, with the SDK pointed at it, and sets the SDK up
 * as a host app does.
 */
public abstract class AuthSdkTestBase {
    protected static final String APP_ID = "pbmobile00000001";
    protected static final String APP_KEY = "pbmobile-stand-in-key-1";

    protected AuthServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and the real port is read back through getPort on the
        // next line.
        server = AuthServer.start(0);
        SDKConfig.serverUrl = "http://localhost:" + server.getPort() + "/";
        // Drops the instance left over from an earlier test, so the getInstance call in initSdk
        // builds a new one with no callback, keys or granted state.
        PriderexAuthSDK.getInstance().destory();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static PriderexAuthSDK initSdk(String appId, String appKey) {
        PriderexAuthSDK sdk = PriderexAuthSDK.getInstance();
        sdk.setContext(RuntimeEnvironment.getApplication());
        sdk.setAppId(appId);
        sdk.setAppKey(appKey);
        sdk.init();
        return sdk;
    }

    /**
     * Polls at most 1000 times, idling the main looper and sleeping 10 ms on each pass, so
     * background replies get about ten seconds to post their result; the final assert fails the
     * test if done is still false.
     */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the camera stand-in on the capture the activity asked for and hands it the result. */
    static void takePicture(Activity activity) {
        // Takes the pending startActivityForResult request, runs CameraActivity through setup on
        // that intent, and delivers its result code and intent back to the asking activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }
}
