/*
 * Singleton holding app-wide settings, the quote login, trade connection ids and the chart data
 * shared between screens. The quote user's name and password pass through PbEncryption into the
 * app's preference file, and the name comes back decrypted. Connection ids and K-line bar lists
 * are kept only in memory and handed out as the live lists, so every caller sees and changes the
 * same data. Feature checks and addresses return fixed values.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbApplication;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.constants.PbCustomConstants;
import com.galrero.uimanager.data.encryption.PbEncryption;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide configuration and login state.
 */
public class PbGlobalData {
    /** config directory, relative to the app's files directory */
    public static String CONF_PATH = "pbres/conf";

    /** the quote (HQ) user's login, kept encrypted in the app's preferences */
    private static final String KEY_HQ_USER = "HQUser";
    /**
     * The password is stored under this key, encrypted the same way as the name.
     */
    private static final String KEY_HQ_PWD = "HQPwd";
    /**
     * The login type is stored as a plain int, not encrypted.
     */
    private static final String KEY_HQ_LOGIN_TYPE = "HQLoginType";

    private static PbGlobalData sInstance;

    /** the contracts the detail pages page through, in the order of the list they came from */
    public List<PbNameTableItem> mCurrentStockArray = new ArrayList<>();

    /** institution (company) id */
    private String mJGID = "8001";
    /**
     * Returned as is by getUpgradeChannel.
     */
    private String mUpgradeChannel = "pbmobile";
    /** the settlement-statement server (futures margin monitoring centre), on this machine */
    private String mTradeJSDURL = "http://localhost:8088/loginByKey.do";
    private JSONObject mCloudCertifyTokenInfo;
    /** connection ids (cid) of the trade logins */
    private final ArrayList<Integer> mCids = new ArrayList<>();

    /** K-line bars of the contract shown: portrait and landscape, day/week/month/minute */
    private final ArrayList<PbKLineRecord> mKLineDay = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mKLineWeek = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mKLineMonth = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mKLineMin = new ArrayList<>();
    /**
     * The landscape lists are separate objects, so portrait and landscape charts can hold
     * different bars for the same period.
     */
    private final ArrayList<PbKLineRecord> mLandKLineDay = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineWeek = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineMonth = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineMin = new ArrayList<>();

    /**
     * Lazy singleton, synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PbGlobalData getInstance() {
        if (sInstance == null) {
            sInstance = new PbGlobalData();
        }
        return sInstance;
    }

    /**
     * The app's preference file: the one the order-count keypads read their presets from.
     */
    public String getAppPreferenceName() {
        // Every preference read and write in this class uses this name.
        return PbCustomConstants.PREFERENCE_NAME;
    }

    /**
     * @return the path of a config file, relative to the files directory
     */
    public String getPbresConfPathWithFileName(String name) {
        // Joins with "/", e.g. "a.json" gives "pbres/conf/a.json"; CONF_PATH is public and not
        // final, so a changed value applies to later calls.
        return CONF_PATH + "/" + name;
    }

    public String getJGID() {
        return mJGID;
    }

    /**
     * @return the quote user's login name, or "" when none is stored
     */
    public String getLoginName() {
        // The null default marks a name that was never stored, and only then is "" returned; a
        // stored value is always decrypted.
        String user = PbPreferenceEngine.getInstance().getString(getAppPreferenceName(), KEY_HQ_USER, null);
        return user == null ? "" : new PbEncryption(PbApplication.getContext()).decrypted(user);
    }

    /**
     * Stores the quote user's login name and password encrypted, with the login type.
     */
    public void setHQUserInfo(String user, String pwd, int loginType) {
        // Name and password are encrypted separately with a new PbEncryption over the application
        // context, and each call overwrites any earlier login.
        PbEncryption encryption = new PbEncryption(PbApplication.getContext());
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        prefs.saveString(getAppPreferenceName(), KEY_HQ_USER, encryption.encrypted(user));
        prefs.saveString(getAppPreferenceName(), KEY_HQ_PWD, encryption.encrypted(pwd));
        prefs.saveInt(getAppPreferenceName(), KEY_HQ_LOGIN_TYPE, loginType);
    }

    /**
     * The cloud certification (token) info of the last login or password change.
     */
    public void setCloudCertifyTokenInfo(JSONObject info) {
        mCloudCertifyTokenInfo = info;
    }

    /**
     * The account that stands for the institution when no user has logged in.
     */
    public String getJGAccount() {
        // Built from the current institution id on every call.
        return "JG" + mJGID;
    }

    /**
     * @return the address the settlement statement's login keys are posted to
     */
    public String getTradeJSDURL() {
        return mTradeJSDURL;
    }

    public String getUpgradeChannel() {
        return mUpgradeChannel;
    }

    /**
     * Android gives apps no hardware address; this is the fixed value it reports instead.
     */
    public String getLocalMacAddress() {
        return "02:00:00:00:00:00";
    }

    /**
     * Duplicates are kept, one entry per call.
     */
    public void addCid(int cid) {
        mCids.add(cid);
    }

    public void removeCid(int cid) {
        // Integer.valueOf makes this remove by value: with cids [5, 7], removeCid(0) removes
        // nothing, whereas remove on the plain int would drop 5 by index. Only the first equal
        // entry is removed.
        mCids.remove(Integer.valueOf(cid));
    }

    /**
     * These getters return the live lists, so callers fill and clear them in place and every
     * screen sees the change.
     */
    public ArrayList<PbKLineRecord> getKLineDataArray() {
        return mKLineDay;
    }

    public ArrayList<PbKLineRecord> getKLineWeekArray() {
        return mKLineWeek;
    }

    public ArrayList<PbKLineRecord> getKLineMonthArray() {
        return mKLineMonth;
    }

    public ArrayList<PbKLineRecord> getKLineMinArray() {
        return mKLineMin;
    }

    public ArrayList<PbKLineRecord> getLandKLineDataArray() {
        return mLandKLineDay;
    }

    public ArrayList<PbKLineRecord> getLandKLineWeekArray() {
        return mLandKLineWeek;
    }

    public ArrayList<PbKLineRecord> getLandKLineMonthArray() {
        return mLandKLineMonth;
    }

    public ArrayList<PbKLineRecord> getLandKLineMinArray() {
        return mLandKLineMin;
    }

    /**
     * @return whether the quote system serves stock options
     */
    public boolean isHQSupportGPQQ() {
        // Always true, as are the other feature checks below.
        return true;
    }

    /**
     * @return whether the stock-option trade screen offers the 3V strategy tab
     */
    public boolean get3vEnable() {
        return true;
    }

    /**
     * @return whether the 3V tab offers covered (备兑) sells of calls
     */
    public boolean get3vBeiDuiEnabled() {
        return true;
    }

    /**
     * @return the address of the 3V help page
     */
    public String get3vHelpUrl() {
        return "http://localhost/pbmobile/3vhelp";
    }

    /**
     * @return whether the cloud condition-order and stop-loss service is offered: the app ships
     * its pages (the drawer menu asks with -1, -1)
     */
    public boolean checkCloudTradeSupport(int n1, int n2) {
        // The two arguments are not consulted; the answer is true for any values.
        return true;
    }
}
