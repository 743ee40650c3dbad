/*
 * Robolectric tests of fingerprint verification, both local checks against the shadow
 * FingerprintManager and the SDK's flow through the auth server set up by the base class. Every
 * callback is appended to events as text, so each test asserts the exact sequence of outcomes.
 * APP_ID, APP_KEY, initSdk, server and runUntil come from the base class.
 */
package com.priderex.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.fingerprint.FingerprintManager;

import cn.priderex.authsdk.AuthSdkTestBase;
import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.util.AuthPinUtils;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authserver.AuthServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthTest extends AuthSdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the same manager the application returns, so setting hardware detection or
     * enrolled prints here changes what FingerprintAuth sees.
     */
    private final ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
    private final List<String> events = new ArrayList<>();
    /**
     * Records every callback as text in call order; service-check failures appear as the code
     * followed by the message, which is the form the first test compares.
     */
    private final FingerPrintCallBack recorder = new FingerPrintCallBack() {
        @Override
        public void onCheckServiceFailed(int code, String msg) {
            events.add(code + " " + msg);
        }

        @Override
        public void onAuthenticationError(int code, CharSequence msg) {
            events.add("error " + msg);
        }

        @Override
        public void onAuthenticationHelp(int code, CharSequence msg) {
            events.add("help " + msg);
        }

        @Override
        public void onAuthenticationSucceeded() {
            events.add("succeeded");
        }

        @Override
        public void onAuthenticationFailed() {
            events.add("failed");
        }
    };

    @Before
    public void setUpSdk() {
        // Every test starts with the SDK set up with the base class's app id and key; the app id
        // test overrides the id afterwards.
        initSdk(APP_ID, APP_KEY);
    }

    @Test
    public void deviceChecksFollowTheSensor() {
        FingerprintAuth auth = new FingerprintAuth(app);
        auth.setCallBack(recorder);
        // The API check passes without hardware; verifying with no hardware reports 11100, and
        // with hardware but nothing enrolled it reports 11102.
        assertTrue(auth.isFingerprintApiAvailable());
        assertFalse(auth.hasHardware());
        auth.verifyFingerprint();
        sensor.setIsHardwareDetected(true);
        auth.verifyFingerprint();
        sensor.setDefaultFingerprints(1);
        assertTrue(auth.hasEnrolledFingerprint());

        // a system without a fingerprint service reports the missing module too
        FingerprintAuth none = new FingerprintAuth(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.FINGERPRINT_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        });
        // The wrapper returns null only for the fingerprint service, so this verify adds a third
        // event, the same 11100 as missing hardware.
        none.setCallBack(recorder);
        none.verifyFingerprint();
        assertEquals("[11100 没有指纹识别模块或设备不兼容, 11102 没有录入可用指纹, 11100 没有指纹识别模块或设备不兼容]", events.toString());
    }

    @Test
    public void localVerifyReportsTheSensorAndRestartsAfterCancel() {
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerprintAuth auth = new FingerprintAuth(app);
        auth.setCallBack(recorder);
        auth.verifyFingerprint();
        // A failed match and a success both reach the callback; after cancelAuth, a new verify
        // listens again, and its success is the third event.
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        auth.cancelAuth();
        auth.verifyFingerprint();
        sensor.authenticationSucceeds();
        assertEquals("[failed, succeeded, succeeded]", events.toString());
    }

    @Test
    public void enrolsThenVerifiesThroughTheServer() throws Exception {
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PriderexAuthSDK sdk = PriderexAuthSDK.getInstance();
        // The first verify for user-1 binds: after the sensor succeeds, a private key for this app
        // id and user exists, and runUntil waits for the callback that follows the server round
        // trip. The second verify then authenticates against that binding.
        sdk.verifyFingerPrint("user-1", "token-1", recorder);
        sensor.authenticationSucceeds();
        runUntil(() -> events.size() == 1);
        assertTrue(AuthPinUtils.hasThisPrivateKey(APP_ID, "user-1"));

        sdk.verifyFingerPrint("user-1", "token-2", recorder);
        sensor.authenticationSucceeds();
        runUntil(() -> events.size() == 2);
        assertEquals("[succeeded, succeeded]", events.toString());

        // a server that has not bound this user refuses the login
        server.stop();
        // A new server instance keeps bindings only in its own memory, so user-1 is no longer
        // bound; port 0 picks a new free port, so serverUrl must point at it again, and the verify
        // ends in failed.
        server = AuthServer.start(0);
        SDKConfig.serverUrl = "http://localhost:" + server.getPort() + "/";
        sdk.verifyFingerPrint("user-1", "token-3", recorder);
        sensor.authenticationSucceeds();
        runUntil(() -> events.size() == 3);
        assertEquals("failed", events.get(2));
    }

    @Test
    public void appIdOfAnotherLengthIsRefused() {
        PriderexAuthSDK sdk = PriderexAuthSDK.getInstance();
        // An app id of another length is refused with a toast before any fingerprint step, so no
        // callback fires.
        sdk.setAppId("short");
        sdk.verifyFingerPrint("user-1", "token-1", recorder);
        assertEquals("appId格式错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }
}
