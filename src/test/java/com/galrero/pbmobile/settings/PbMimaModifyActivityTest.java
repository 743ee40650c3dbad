/*
 * Tests for the password-change H5 page. They drive it through a PbEngine bridge the way the
 * page's script would, and read the replies from the last callback delivered to the WebView. A
 * change request goes to "PbModuleInformation" function 5. The page then hands the app the
 * encrypted account as message 5000. The activity reacts with a success dialog, the global login
 * name, and the encrypted password and login type stored in preferences. A separate test checks
 * PbEncryption by itself.
 */
package com.galrero.pbmobile.settings;

import static com.galrero.pbmobile.PbH5TestUtils.bridge;
import static com.galrero.pbmobile.PbH5TestUtils.lastCallback;
import static com.galrero.pbmobile.PbH5TestUtils.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PbMimaModifyActivityTest {
    /**
     * Asset path of the page, passed both to openPage and to bridge so the requests come from that
     * page.
     */
    private static final String PAGE = "web1/modules/user/modifypwd.html";

    /**
     * Builds the request body by plain concatenation, so the values must not contain quotes or
     * backslashes; the login name is fixed.
     */
    private static String change(String oldPwd, String newPwd) {
        return "{\"loginName\":\"13800000001\",\"oldPwd\":\"" + oldPwd + "\",\"newPwd\":\"" + newPwd + "\"}";
    }

    @Test
    public void changedPasswordIsStoredEncrypted() throws Exception {
        PbMimaModifyActivity activity = openPage(PbMimaModifyActivity.class, PbUIPageDef.PBPAGE_ID_CHANGE_PWD, PAGE);
        WebView view = activity.findViewById(R.id.pbwv);
        PbEngine pbE = bridge(view, PAGE);
        pbE.request("PbModuleInformation", 0, 5, change("123456", "654321"));
        // The first entry of jData.data carries the loginName, loginType and token used below to
        // build the auth message.
        JSONObject row = (JSONObject) ((JSONArray) ((JSONObject) lastCallback(view).get("jData")).get("data")).get(0);

        // the page hands the encrypted account to the app
        JSONObject auth = new JSONObject();
        auth.put("loginName", pbE.encrypt(row.getAsString("loginName")));
        auth.put("pwd", pbE.encrypt("654321"));
        auth.put("loginType", row.get("loginType"));
        auth.put("token", row.get("token"));
        pbE.sendMessage(5000, "PbKey_H5_Home_Auth_Data", auth.toJSONString());
        // The success dialog is posted to the main looper, so it only exists after idling.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修改密码成功", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals("13800000001", PbGlobalData.getInstance().getLoginName());
        String pref = PbGlobalData.getInstance().getAppPreferenceName();
        String stored = PbPreferenceEngine.getInstance().getString(pref, "HQPwd", null);
        // The stored HQPwd is not the plain password, yet a new PbEncryption on the same
        // application decrypts it. So decryption depends on the application, not on the instance
        // that encrypted.
        assertNotEquals("654321", stored);
        assertEquals("654321", new PbEncryption(RuntimeEnvironment.getApplication()).decrypted(stored));
        // The default 0 in getInt tells a missing HQLoginType apart from the stored 1.
        assertEquals(1, PbPreferenceEngine.getInstance().getInt(pref, "HQLoginType", 0));
        dialog.findViewById(R.id.btn_pos).performClick();
        assertTrue(activity.isFinishing());

        // the old password no longer works
        pbE.request("PbModuleInformation", 0, 5, change("123456", "111111"));
        assertEquals(-1, ((JSONObject) lastCallback(view).get("jData")).get("1"));
    }

    @Test
    public void refusedChangeReachesThePageAndStoresNothing() throws Exception {
        PbMimaModifyActivity activity = openPage(PbMimaModifyActivity.class, PbUIPageDef.PBPAGE_ID_CHANGE_PWD, PAGE);
        WebView view = activity.findViewById(R.id.pbwv);
        PbEngine pbE = bridge(view, PAGE);

        // A wrong old password gives errorCode -1 with the message under jData key "2". A new
        // password shorter than six characters is refused the same way, with its own message.
        pbE.request("PbModuleInformation", 0, 5, change("000000", "654321"));
        JSONObject reply = lastCallback(view);
        assertEquals(-1, reply.get("errorCode"));
        assertEquals("账号或原密码错误", ((JSONObject) reply.get("jData")).get("2"));
        pbE.request("PbModuleInformation", 0, 5, change("123456", "654"));
        assertEquals("新密码至少6位", ((JSONObject) lastCallback(view).get("jData")).get("2"));

        // An empty auth message shows no dialog and leaves the login name as an empty string.
        pbE.sendMessage(5000, "PbKey_H5_Home_Auth_Data", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", PbGlobalData.getInstance().getLoginName());
    }

    @Test
    public void encryptionRoundTrip() {
        PbEncryption encryption = new PbEncryption(RuntimeEnvironment.getApplication());
        String once = encryption.encrypted("密码123");
        // Encrypting the same text twice gives different outputs, and either output decrypts with
        // another instance. A string that encrypted did not produce decrypts to null instead of
        // throwing.
        assertNotEquals(once, encryption.encrypted("密码123"));
        assertEquals("密码123", new PbEncryption(RuntimeEnvironment.getApplication()).decrypted(once));
        assertNull(encryption.decrypted("bm90IG91cnM="));
    }
}
