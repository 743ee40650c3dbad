/*
 * Reads the self-selected list fresh from preferences on every call and parses it into PbCodeInfo
 * entries. The entries are split on commas, then each one on a colon. When nothing has been saved
 * yet, the resource array is used instead.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbApplication;
import com.galrero.pbmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's self-selected contracts, kept in preferences as "market:code" entries; until the
 * user has a list, the app's default list (pb_default_selfstock) stands.
 */
public class PbSelfStockManager {
    public static final String PREF_FILE = "PbSelfStock";
    public static final String KEY_LIST = "list";

    private static PbSelfStockManager sInstance;

    public static synchronized PbSelfStockManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbSelfStockManager();
        }
        return sInstance;
    }

    public List<PbCodeInfo> getSelfStockList() {
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, KEY_LIST, null);
        // A null from the preference engine means nothing has been saved yet, and only then are
        // the defaults used.
        String[] entries = saved != null ? saved.split(",")
                : PbApplication.getContext().getResources().getStringArray(R.array.pb_default_selfstock);
        List<PbCodeInfo> list = new ArrayList<>();
        for (String entry : entries) {
            String[] parts = entry.split(":");
            // Entries that do not split into exactly two parts are skipped. For example,
            // "1:600000" becomes market 1 with code "600000", while "1:60:00" is dropped.
            if (parts.length == 2) {
                // The parsed market is cast to short, so values above 32767 wrap around.
                list.add(new PbCodeInfo((short) PbSTD.StringToInt(parts[0]), parts[1]));
            }
        }
        return list;
    }
}
