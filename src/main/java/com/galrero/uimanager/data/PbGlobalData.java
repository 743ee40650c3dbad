package com.galrero.uimanager.data;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.constants.PbCustomConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide configuration and login state.
 */
public class PbGlobalData {
    /** config directory, relative to the app's files directory */
    public static String CONF_PATH = "pbres/conf";

    private static PbGlobalData sInstance;

    /** the contracts the detail pages page through, in the order of the list they came from */
    public List<PbNameTableItem> mCurrentStockArray = new ArrayList<>();

    /** institution (company) id */
    private String mJGID = "8001";
    private String mLoginName = "";
    private String mUpgradeChannel = "pbmobile";

    /** K-line bars of the contract shown: portrait and landscape, day/week/month/minute */
    private final ArrayList<PbKLineRecord> mKLineDay = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mKLineWeek = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mKLineMonth = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mKLineMin = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineDay = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineWeek = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineMonth = new ArrayList<>();
    private final ArrayList<PbKLineRecord> mLandKLineMin = new ArrayList<>();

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
        return PbCustomConstants.PREFERENCE_NAME;
    }

    /**
     * @return the path of a config file, relative to the files directory
     */
    public String getPbresConfPathWithFileName(String name) {
        return CONF_PATH + "/" + name;
    }

    public String getJGID() {
        return mJGID;
    }

    public String getLoginName() {
        return mLoginName;
    }

    /**
     * The account that stands for the institution when no user has logged in.
     */
    public String getJGAccount() {
        return "JG" + mJGID;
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
        return true;
    }
}
