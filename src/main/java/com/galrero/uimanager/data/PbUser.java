/*
 * Wraps the login answer's row and reads each field on demand by its PbJYDataManager field number.
 * Every getter goes through field, so a missing field reads as "" rather than null. The cid is
 * kept separately because it comes from the answer message, not from the row.
 */
package com.galrero.uimanager.data;

import android.graphics.Color;
import android.text.TextUtils;

import net.minidev.json.JSONObject;

/**
 * One user logged in to the trade module: login type, connection id (cid), account and the trade
 * node's login notice and navigation style, as the login answer's row gives them.
 */
public class PbUser {
    private final int mCid;
    /**
     * Held as given, not copied, so changes to the JSON object show in the getters.
     */
    private final JSONObject mInfo;

    /**
     * @param info the login answer's row (field numbers: see PbJYDataManager)
     */
    public PbUser(int cid, JSONObject info) {
        mCid = cid;
        mInfo = info;
    }

    private String field(String key) {
        // minidev's getAsString turns a non-string value into its text form. Only a missing key
        // gives null, which the next line turns into "".
        String value = mInfo.getAsString(key);
        return value == null ? "" : value;
    }

    /**
     * @return "0" stocks, "5" margin, "6" stock options, "7" gold, "8" futures, "9" foreign, "10" spot
     */
    public String getLoginType() {
        return field(PbJYDataManager.FIELD_LOGIN_TYPE);
    }

    public int getCid() {
        return mCid;
    }

    public String getAccount() {
        return field(PbJYDataManager.FIELD_ACCOUNT);
    }

    /**
     * @return the node's login notice: a two-character prefix, then the text or a file name
     */
    public String getNodeLoginInfo() {
        return field(PbJYDataManager.FIELD_NODE_INFO);
    }

    /**
     * @return "1" the notice is text, "2" a file name under the config directory
     */
    public String getNodeLoginInfoType() {
        return field(PbJYDataManager.FIELD_NODE_INFO_TYPE);
    }

    /**
     * @return "1" 正式, "2" 模拟, "3" 仿真
     */
    public String getNodeSystemType() {
        return field(PbJYDataManager.FIELD_NODE_SYSTEM_TYPE);
    }

    public String getNodeNavTitle() {
        return field(PbJYDataManager.FIELD_NODE_NAV_TITLE);
    }

    /**
     * @return whether the node gives its own navigation colour
     */
    public boolean needChangeNavColor() {
        // A missing or empty colour gives false. Callers should check this before getNodeNavColor.
        return !TextUtils.isEmpty(field(PbJYDataManager.FIELD_NODE_NAV_COLOR));
    }

    public int getNodeNavColor() {
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for "" or any text it does not know.
        return Color.parseColor(field(PbJYDataManager.FIELD_NODE_NAV_COLOR));
    }
}
