/*
 * Drives the bank card verification screen end to end against the local server: a card read by the
 * camera, card and phone checks against the holder's ID, the wait for a fingerprint when one is
 * enrolled, grouping of the typed number, and refusal when no holder is given. Each test opens the
 * screen through open with the holder extras, clicks rz_linear, and waits with runUntil for the
 * server reply. outcomes records what the SDK callback received, in order. The screen finishes
 * with result code 501 on a pass and 502 on a failure.
 */
package cn.priderex.authsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.priderex.authsdk.callback.AuthenticationCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LFBankcardActivityTest extends AuthSdkTestBase {

    /**
     * Filled only by the callback set in setUpSdk, one entry per finished check, so its toString
     * shows both the order and the content of the results.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * JUnit runs the base class's startServer first, so this callback goes on the new instance and
     * not on one already destroyed.
     */
    @Before
    public void setUpSdk() {
        initSdk(APP_ID, APP_KEY).setAuthenticationCallBack(new AuthenticationCallBack() {
            @Override
            public void onAuthenticationSuccessful() {
                outcomes.add("passed");
            }

            @Override
            public void onAuthenticationFailed(int code, String msg) {
                // A failure is stored as its code and message, for example "-1 " followed by the
                // mismatch message asserted below.
                outcomes.add(code + " " + msg);
            }
        });
    }

    private static LFBankcardActivity open(String name, String idNo, boolean needCheckPhone) {
        // The three extras the screen reads: holder name, ID number, and whether a phone check
        // follows the card check.
        Intent intent = new Intent().putExtra("idcardname", name).putExtra("idcardno", idNo).putExtra("needCheckPhone", needCheckPhone);
        return Robolectric.buildActivity(LFBankcardActivity.class, intent).setup().get();
    }

    /** the device's sensor, with one finger enrolled */
    private static ShadowFingerprintManager enrolledSensor() {
        // Shadow of the system FingerprintManager. With hardware detected and one enrolled print,
        // the screen takes the fingerprint branch.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    private static String text(LFBankcardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void holdersCardReadByTheCameraPasses() throws Exception {
        LFBankcardActivity screen = open("张三", "11010519900307451X", false);
        assertEquals("远程身份银行卡认证", text(screen, R.id.priderex_title));
        // Starts a capture request that takePicture answers. The recognized number then arrives
        // from the server asynchronously, which is why runUntil waits for the field to fill.
        screen.findViewById(R.id.take_pic_img).performClick();
        takePicture(screen);
        runUntil(() -> text(screen, R.id.bankcard_no).length() > 0);
        // The recognized 19 digits are shown in groups of four, with the last group holding three.
        assertEquals("6222 0212 3456 7890 123", text(screen, R.id.bankcard_no));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_bank_ocr).getVisibility());

        // The first click checks the card and reveals the bank name, card type and logo in
        // layout_rz. The second click below submits.
        screen.findViewById(R.id.rz_linear).performClick();
        runUntil(() -> screen.findViewById(R.id.layout_rz).getVisibility() == View.VISIBLE);
        assertEquals("中国工商银行", text(screen, R.id.bankcard_bank));
        assertEquals("借记卡", text(screen, R.id.bankcard_type));
        ImageView logo = screen.findViewById(R.id.bank_img);
        assertEquals(R.drawable.gs_bank, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Once the card has been checked, the number field is locked.
        assertFalse(screen.findViewById(R.id.bankcard_no).isEnabled());

        screen.findViewById(R.id.rz_linear).performClick();
        runUntil(screen::isFinishing);
        // 501 is the pass result, and the callback fired exactly once.
        assertEquals(501, shadowOf(screen).getResultCode());
        assertEquals("[passed]", outcomes.toString());
    }

    @Test
    public void anotherPersonsCardOrPhoneFails() throws Exception {
        LFBankcardActivity screen = open("张三", "11010519900307451X", false);
        ((EditText) screen.findViewById(R.id.bankcard_no)).setText("6225880123456789");
        screen.findViewById(R.id.rz_linear).performClick();
        runUntil(() -> screen.findViewById(R.id.layout_rz).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.rz_linear).performClick();
        runUntil(screen::isFinishing);
        // A card that does not match the holder goes through the same two clicks but ends with
        // 502.
        assertEquals(502, shadowOf(screen).getResultCode());

        // the holder's card, with the phone number of someone else
        LFBankcardActivity phoneCheck = open("张三", "11010519900307451X", true);
        ((EditText) phoneCheck.findViewById(R.id.bankcard_no)).setText("6222021234567890123");
        phoneCheck.findViewById(R.id.rz_linear).performClick();
        // With needCheckPhone, the first click opens the phone field instead of finishing. The
        // button stays disabled until a number is typed.
        runUntil(() -> phoneCheck.findViewById(R.id.phone_linear).getVisibility() == View.VISIBLE);
        assertFalse(phoneCheck.findViewById(R.id.rz_linear).isEnabled());
        ((EditText) phoneCheck.findViewById(R.id.phone_num_edt)).setText("13900139000");
        assertTrue(phoneCheck.findViewById(R.id.rz_linear).isEnabled());
        phoneCheck.findViewById(R.id.rz_linear).performClick();
        runUntil(phoneCheck::isFinishing);
        assertEquals(502, shadowOf(phoneCheck).getResultCode());
        // Both failures reach the callback with code -1 and the same message, in the order they
        // happened.
        assertEquals("[-1 银行卡与身份信息不一致, -1 银行卡与身份信息不一致]", outcomes.toString());
    }

    @Test
    public void withAFingerprintTheCheckWaitsForTheFinger() throws Exception {
        ShadowFingerprintManager sensor = enrolledSensor();
        LFBankcardActivity screen = open("李四", "310104198805126031", false);
        ((EditText) screen.findViewById(R.id.bankcard_no)).setText("6259650012345678");
        screen.findViewById(R.id.rz_linear).performClick();
        // With a print enrolled, the check waits for the finger, and the button text becomes the
        // fingerprint prompt.
        runUntil(() -> "请验证指纹进行认证".equals(text(screen, R.id.btn_rz)));
        assertEquals(R.drawable.zheshang_bank, shadowOf(((ImageView) screen.findViewById(R.id.bank_img)).getDrawable()).getCreatedFromResId());

        // A failed read only changes the button text and the screen stays open. A later success
        // still finishes it with 501.
        sensor.authenticationFails();
        assertEquals("验证失败，请重试", text(screen, R.id.btn_rz));
        sensor.authenticationSucceeds();
        runUntil(screen::isFinishing);
        assertEquals(501, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNetworkErrorAfterTheFingerLetsThePhoneCheckBeTriedAgain() throws Exception {
        ShadowFingerprintManager sensor = enrolledSensor();
        LFBankcardActivity screen = open("张三", "11010519900307451X", true);
        ((EditText) screen.findViewById(R.id.bankcard_no)).setText("6222021234567890123");
        screen.findViewById(R.id.rz_linear).performClick();
        runUntil(() -> screen.findViewById(R.id.phone_linear).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.phone_num_edt)).setText("13800138000");
        screen.findViewById(R.id.rz_linear).performClick();
        // The button is disabled while the fingerprint is awaited, so a second submit cannot
        // start.
        assertFalse(screen.findViewById(R.id.rz_linear).isEnabled());

        // Stopping the server before the finger succeeds makes the phone check that follows fail
        // on the network.
        server.stop();
        sensor.authenticationSucceeds();
        runUntil(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        // After the network error the button is enabled again and the screen is not finishing, so
        // the user can retry.
        assertTrue(screen.findViewById(R.id.rz_linear).isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cardNumberIsGroupedByFourAndUnlocksTheButton() {
        LFBankcardActivity screen = open("张三", "11010519900307451X", false);
        EditText number = screen.findViewById(R.id.bankcard_no);
        // Seven digits give "6222 021" and leave the button disabled. The eighth digit enables it,
        // so eight digits are the threshold.
        number.setText("6222021");
        assertEquals("6222 021", number.getText().toString());
        assertFalse(screen.findViewById(R.id.rz_linear).isEnabled());
        number.append("2");
        assertEquals("6222 0212", number.getText().toString());
        assertTrue(screen.findViewById(R.id.rz_linear).isEnabled());
        // Twenty digits give five groups of four.
        number.setText("62220212345678901234");
        assertEquals("6222 0212 3456 7890 1234", number.getText().toString());
    }

    @Test
    public void missingHolderFinishesWithAToast() {
        // A null ID number makes the screen finish during setup and show a toast instead of the
        // form.
        LFBankcardActivity screen = open("张三", null, false);
        assertTrue(screen.isFinishing());
        assertEquals("请先进行身份证认证", ShadowToast.getTextOfLatestToast());
    }
}
