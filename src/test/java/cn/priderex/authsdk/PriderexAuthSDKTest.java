/*
 * Checks the SDK facade against the local server: which intents init grants and when it withholds
 * them, card recognition replies, network errors, start and destory, and the ID card collection
 * screen. Most tests call initSdk, then either build intents and run the camera activity on them
 * through capture, or drive BeginAuthenticationActivity and wait with runUntil for server answers
 * posted to the main looper. answers collects callback results in arrival order. The static
 * idCardFrontData on PriderexAuthSDK is shared state that destory and retake both clear.
 */
package cn.priderex.authsdk;

import static com.galrero.pbmobile.startup.PbStartupActivityTest.assertNoThreadDies;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priderex.authsdk.util.FaceLivenessTypeHelper;

import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PriderexAuthSDKTest extends AuthSdkTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results in arrival order. Each call waits for the size to grow by one before the
     * next call is made, so every index belongs to a known call.
     */
    private final List<Object> answers = new ArrayList<>();

    /** Runs the camera stand-in on an intent of the SDK and returns its result. */
    private static Intent capture(Intent intent) {
        // setup runs CameraActivity through its lifecycle. Its result intent carries the path or
        // paths of the pictures it wrote.
        return shadowOf(Robolectric.buildActivity(CameraActivity.class, intent).setup().get()).getResultIntent();
    }

    private static byte[] bytes(String path) throws Exception {
        // Reads a captured picture back from the path the camera result named.
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void initGrantsTheCaptureAndLivenessIntents() throws Exception {
        PriderexAuthSDK sdk = initSdk(APP_ID, APP_KEY);

        // With the first key pair the intents are available right after init. The request code
        // decides the contentType extra.
        Intent front = sdk.createIDCardOCRIntent(app, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST);
        assertEquals(CameraActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("IDCardFront", front.getStringExtra("contentType"));
        // With the extra flags false and true, the back-side intent asks for both sides and the
        // back image.
        Intent both = sdk.createIDCardOCRIntent(app, PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST, false, true);
        assertEquals("IDCardBack", both.getStringExtra("contentType"));
        assertTrue(both.getBooleanExtra("needBoth", false) && both.getBooleanExtra("backImage", false));
        assertEquals("bankCard", sdk.createBankCardOCRIntent(app).getStringExtra("contentType"));

        Intent liveness = sdk.createLivenessIntent(app, new int[]{0, 1});
        assertEquals(OfflineFaceLivenessActivity.class.getName(), liveness.getComponent().getClassName());
        assertArrayEquals(new int[]{0, 1}, ((FaceLivenessTypeHelper) liveness.getSerializableExtra("data")).getFaceLiveness());
        // Six random actions are a permutation of 0..5, checked after sorting. Asking for seven,
        // or passing an empty explicit list, gives null.
        int[] random = ((FaceLivenessTypeHelper) sdk.createRandomLivenessIntent(app, 6).getSerializableExtra("data")).getFaceLiveness();
        Arrays.sort(random);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5}, random);
        assertNull(sdk.createRandomLivenessIntent(app, 7));
        assertNull(sdk.createLivenessIntent(app, new int[0]));
    }

    @Test
    public void refusedAuthorizationWithholdsTheIntents() throws Exception {
        // the merchant has no face service
        PriderexAuthSDK sdk = initSdk("pbmobile00000002", "pbmobile-stand-in-key-2");
        // The refusal arrives asynchronously, so intents are withheld only after the server
        // answers, and runUntil waits for that moment.
        runUntil(() -> sdk.createBankCardOCRIntent(app) == null);
        assertEquals("该应用未开通人脸识别服务", ShadowToast.getTextOfLatestToast());
        assertNull(sdk.createLivenessIntent(app, new int[]{0}));

        // a request signed with another key
        sdk.destory();
        // destory came first so that initSdk builds a new instance, signed with a key the server
        // rejects.
        PriderexAuthSDK unsigned = initSdk(APP_ID, "another-key");
        runUntil(() -> unsigned.createIDCardOCRIntent(app, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST) == null);
        assertEquals("签名验证失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognizesCardPicturesOnTheServer() throws Exception {
        PriderexAuthSDK sdk = initSdk(APP_ID, APP_KEY);
        // Even with both flags false, the front capture returns a map holding both frontPath and
        // backPath.
        HashMap<?, ?> sides = (HashMap<?, ?>) capture(sdk.createIDCardOCRIntent(app, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST, false, false))
                .getSerializableExtra("imagePath");
        byte[] front = bytes((String) sides.get("frontPath"));
        byte[] back = bytes((String) sides.get("backPath"));
        byte[] card = bytes(capture(sdk.createBankCardOCRIntent(app)).getStringExtra("imagePath"));

        // Replies come through callbacks, and code 0 marks success.
        sdk.recognizeIdCard(front, back, (info, code, msg) -> answers.add(code + " " + info.getName() + " " + info.getIdCard()));
        runUntil(() -> answers.size() == 1);
        assertEquals("0 张三 11010519900307451X", answers.get(0));
        sdk.recognizeBankCard(card, (info, code, msg) -> answers.add(code + " " + info.getCardNo() + " " + msg));
        runUntil(() -> answers.size() == 2);
        assertEquals("0 6222021234567890123 银行卡识别成功", answers.get(1));

        // sides swapped, and a bank card given as an ID card: the server's code and message
        sdk.recognizeIdCard(back, front, (info, code, msg) -> answers.add(code + " " + info + " " + msg));
        runUntil(() -> answers.size() == 3);
        // For swapped sides the server answers 20001, and the info object passed on is null.
        assertEquals("20001 null 未识别到身份证人像面，请重拍", answers.get(2));
        sdk.recognizeIdCard(front, card, (info, code, msg) -> answers.add(code + " " + msg));
        runUntil(() -> answers.size() == 4);
        // A bank card given as the back side fails with 20002 and the server's own message.
        assertEquals("20002 国徽面与人像面不是同一张身份证，请重拍", answers.get(3));
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        PriderexAuthSDK sdk = initSdk(APP_ID, APP_KEY);
        // With the server down, the SDK reports code -1 with null info through the same callback.
        server.stop();
        sdk.recognizeBankCard(new byte[]{1}, (info, code, msg) -> answers.add(code + " " + info + " " + msg));
        runUntil(() -> answers.size() == 1);
        assertEquals("-1 null 网络异常，请检查网络后重试", answers.get(0));
    }

    @Test
    public void startOpensTheFlowAndDestoryDropsTheInstance() throws Exception {
        PriderexAuthSDK sdk = initSdk(APP_ID, APP_KEY);
        // start launches from the application context, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        sdk.start();
        Intent flow = shadowOf(app).getNextStartedActivity();
        assertEquals(BeginAuthenticationActivity.class.getName(), flow.getComponent().getClassName());
        assertTrue((flow.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // destory clears the static image data and the singleton, so the next getInstance returns
        // a different object.
        PriderexAuthSDK.idCardFrontData = new byte[]{1};
        sdk.destory();
        assertNull(PriderexAuthSDK.idCardFrontData);
        assertNotSame(sdk, PriderexAuthSDK.getInstance());
    }

    @Test
    public void idCardFlowTakesBothSidesShowsTheHolderAndRetakes() throws Exception {
        initSdk(APP_ID, APP_KEY);
        // Built without extras, the way start launches it.
        BeginAuthenticationActivity flow = Robolectric.buildActivity(BeginAuthenticationActivity.class).setup().get();
        flow.findViewById(R.id.front_layout).performClick();
        takePicture(flow);
        View submit = flow.findViewById(R.id.submit_btn);
        // Submit enables only after the captured front image is taken in. The back capture control
        // stays gone.
        runUntil(submit::isEnabled);
        assertEquals(View.GONE, flow.findViewById(R.id.camera_back).getVisibility());
        submit.performClick();

        // After submit the result view replaces the collect view, so tv_name exists only once the
        // server has replied.
        runUntil(() -> flow.findViewById(R.id.tv_name) != null);
        assertEquals("张三", ((TextView) flow.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("11010519900307451X", ((TextView) flow.findViewById(R.id.tv_cardNo)).getText().toString());
        assertEquals("2015.01.01-2035.01.01", ((TextView) flow.findViewById(R.id.tv_cardDate)).getText().toString());
        ViewPager gallery = flow.findViewById(R.id.view_pager);
        // Two dots, one for each side image shown in the gallery.
        assertEquals(2, ((LinearLayout) flow.findViewById(R.id.dot_linear)).getChildCount());
        assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());

        flow.findViewById(R.id.next_btn).performClick();
        // next_btn passes the recognized name and ID number as the extras that LFBankcardActivity
        // reads.
        Intent bank = shadowOf(flow).getNextStartedActivity();
        assertEquals(LFBankcardActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("张三", bank.getStringExtra("idcardname"));
        assertEquals("11010519900307451X", bank.getStringExtra("idcardno"));

        // Retake clears the stored front image and goes back to the collect view with submit
        // disabled.
        flow.findViewById(R.id.retake_btn).performClick();
        runUntil(() -> flow.findViewById(R.id.front_layout) != null);
        assertNull(PriderexAuthSDK.idCardFrontData);
        assertTrue(!flow.findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void aPictureStillDecodingWhenTheScreenIsLeftDoesNotCrash() throws Throwable {
        initSdk(APP_ID, APP_KEY);
        BeginAuthenticationActivity flow = Robolectric.buildActivity(BeginAuthenticationActivity.class).setup().get();
        flow.findViewById(R.id.front_layout).performClick();
        // The capture request is answered by hand rather than through takePicture, so the fragment
        // can be removed before it receives the result.
        Intent picture = capture(shadowOf(flow).getNextStartedActivityForResult().intent);
        Fragment collect = flow.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // commitNow removes the collect fragment from the activity immediately, not on a later
        // looper pass.
        flow.getSupportFragmentManager().beginTransaction().remove(collect).commitNow();

        // The block runs under assertNoThreadDies. It delivers the picture to the removed
        // fragment, waits until the decoded front data is stored, then sleeps 300 ms so any later
        // step of that work has time to run.
        assertNoThreadDies(() -> {
            PriderexAuthSDK.idCardFrontData = null;
            collect.onActivityResult(600, Activity.RESULT_OK, picture);
            runUntil(() -> PriderexAuthSDK.idCardFrontData != null);
            Thread.sleep(300);
        });
    }
}
