/*
 * Builds the indicator catalogue once per process from a text table, then overlays the user's
 * saved params and chart selections from the preferences file. Every caller gets the same bean
 * objects. Charts fetch the selected lists and create each indicator's implementation by
 * reflection from its id. Settings screens edit the beans or lists, then call the update or write
 * methods to store them. Selections are stored as comma-joined ids and params as one comma-joined
 * string per indicator; the constructor parses both back.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The indicator table: one bean per indicator with its defaults, and the user's choice (the
 * selected main and sub indicators in their order, each indicator's params, the last shown ids),
 * kept in preferences. The beans are shared: the charts and the settings screens use the same
 * objects.
 */
public class PbIndexManager {
    private static final String PREF_FILE = "PbIndicatorConfig";
    private static final String KEY_MAIN = "selected_main";
    private static final String KEY_SUB = "selected_sub";
    private static final String KEY_PREV_MAIN = "previous_main";
    private static final String KEY_PREV_SUB = "previous_sub";
    private static final String KEY_PARAMS = "params_";

    /**
     * id | 0 main or 1 sub | params as name:min:max:default | outputs | output types (empty: all
     * lines) | levels of the dashed lines
     */
    private static final String[] TABLE = {
            "MA|0|MA1:0:999:5,MA2:0:999:10,MA3:0:999:20,MA4:0:999:60,MA5:0:999:0,MA6:0:999:0|MA%1,MA%2,MA%3,MA%4,MA%5,MA%6||",
            "EXPMA|0|N1:1:200:12,N2:1:200:50|EXP1,EXP2||",
            "BOLL|0|N:5:300:20,P:0.1:10:2|MID,UPPER,LOWER||",
            "BBI|0|N1:1:100:3,N2:1:100:6,N3:1:100:12,N4:1:100:24|BBI||",
            "BBIBOLL|0|N:1:100:11,M:1:10:6|BBIBOLL,UPR,DWN||",
            "MIKE|0|N:1:200:10|WR,MR,SR,WS,MS,SS||",
            "PBX|0|N1:1:100:4,N2:1:100:6,N3:1:100:9,N4:1:100:13,N5:1:100:18,N6:1:100:24|PBX1,PBX2,PBX3,PBX4,PBX5,PBX6||",
            "SAR|0|N:1:100:4,STEP:1:100:2,MAXP:1:100:20|SAR|CIRCLEDOT|",
            "VMA|0|N1:1:250:6,N2:1:250:12,N3:1:250:24,N4:1:250:60|VMA1,VMA2,VMA3,VMA4||",
            "XS|0|N1:1:100:13,N2:1:100:34,P1:0:100:3,P2:0:100:6|H1,H2,L1,L2||",
            "VOL|1|M1:1:250:5,M2:1:250:10|VOL,MA1,MA2|VOLSTICK,L,L|",
            "MACD|1|SHORT:2:200:12,LONG:2:200:26,M:2:200:9|DIF,DEA,MACD|L,L,COLORSTICK|",
            "KDJ|1|N:1:100:9,M1:2:100:3,M2:2:100:3|K,D,J||20,50,80",
            "RSI|1|N1:2:120:6,N2:2:250:12,N3:2:250:24|RSI1,RSI2,RSI3||20,50,80",
            "WR|1|N:2:100:10,N1:2:100:6|WR1,WR2||-20,-50,-80",
            "BIAS|1|N1:1:250:6,N2:1:250:12,N3:1:250:24|BIAS1,BIAS2,BIAS3||",
            "CCI|1|N:2:100:14|CCI||-100,100",
            "DMI|1|N:2:90:14,M:2:60:6|PDI,MDI,ADX,ADXR||",
            "DMA|1|N1:2:60:10,N2:2:250:50,M:2:100:10|DIF,DIFMA||",
            "CR|1|N:1:100:26,M1:1:100:10,M2:1:100:20,M3:1:100:40,M4:1:100:62|CR,MA1,MA2,MA3,MA4||",
            "ARBR|1|N:2:120:26|AR,BR||",
            "ASI|1||ASI||",
            "ATR|1|N:1:100:14|TR,ATR||",
            "ADTM|1|N:2:90:23,M:2:60:8|ADTM,MAADTM||",
            "AMV|1|N1:1:100:5,N2:1:100:13,N3:1:100:34,N4:1:250:60|AMV1,AMV2,AMV3,AMV4||",
            "DDI|1|N:1:100:13,N1:1:100:30,M:1:100:10,M1:1:100:5|DDI,ADDI,AD|COLORSTICK,L,L|",
            "DKX|1|M:1:100:10|DKX,MADKX||",
            "LON|1|N:1:100:10|LONT,LON,MA1|COLORSTICK,L,L|",
            "MTM|1|N:1:120:12,M:1:60:6|MTM,MTMMA||",
            "OBV|1||OBV||",
            "OSC|1|N:2:100:10,M:2:60:6|OSC,MAOSC||",
            "PSY|1|N:1:100:12,M:1:100:6|PSY,PSYMA||25,75",
            "ROC|1|N:1:120:12,M:1:60:6|ROC,ROCMA||",
            "SLOWKD|1|N:1:100:9,M1:1:100:3,M2:1:100:3,M3:1:100:5|K,D||20,80",
            "SRDM|1|N:1:100:30|SRDM,ASRDM||",
            "VR|1|N:5:300:26|VR||",
            "KD|1|N:1:100:9,M1:2:100:3,M2:2:100:3|K,D||20,80",
    };
    /**
     * Used only when nothing is saved; the ids are looked up in the table like saved ones.
     */
    private static final String DEFAULT_MAIN = "MA,BOLL,EXPMA,SAR";
    private static final String DEFAULT_SUB = "VOL,MACD,KDJ,RSI,WR,BIAS,CCI";

    /**
     * Created lazily by getInstance and kept for the process, so the beans and selection lists
     * live as long as the app.
     */
    private static PbIndexManager sInstance;

    /**
     * Insertion-ordered, so lists built from it follow table order.
     */
    private final LinkedHashMap<String, PbIndexBean> mIndexes = new LinkedHashMap<>();
    private final ArrayList<PbIndexBean> mSelectedMain;
    private final ArrayList<PbIndexBean> mSelectedSub;
    /**
     * Null until an id has been saved, because the preference read defaults to null.
     */
    private String mPreviousMainId;
    private String mPreviousSubId;

    /**
     * Synchronized so two first calls at once cannot each build a manager with separate beans.
     */
    public static synchronized PbIndexManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbIndexManager();
        }
        return sInstance;
    }

    private PbIndexManager() {
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        for (String row : TABLE) {
            // The -1 limit keeps trailing empty columns. "ASI|1||ASI||" splits into six columns
            // with the last two empty; a plain split would drop them, and cols[4] and cols[5]
            // would be out of range.
            String[] cols = row.split("\\|", -1);
            PbIndexBean bean = new PbIndexBean();
            bean.IndexId = cols[0];
            bean.setType(PbSTD.StringToInt(cols[1]));
            List<String> defaults = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<String> ranges = new ArrayList<>();
            for (String param : split(cols[2])) {
                // Each param reads name:min:max:default. For example, "MA1:0:999:5" gives the name
                // MA1, the range text "(0 -- 999)" and the default "5".
                String[] p = param.split(":");
                names.add(p[0]);
                ranges.add("(" + p[1] + " -- " + p[2] + ")");
                defaults.add(p[3]);
            }
            // An empty sixth column gives no levels; "20,50,80" gives {20.0, 50.0, 80.0}.
            double[] lines = new double[split(cols[5]).size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = PbSTD.StringToDouble(split(cols[5]).get(i));
            }
            bean.setDefaults(defaults, names, ranges, lines);
            bean.OutputId = split(cols[3]);
            // Null rather than an empty list when the table gives no types.
            bean.OutputType = cols[4].isEmpty() ? null : split(cols[4]);
            List<String> saved = split(prefs.getString(PREF_FILE, KEY_PARAMS + bean.IndexId, ""));
            // Saved params are used only when their count matches the defaults. For example, three
            // saved values for MA's six params fall back to a fresh copy of the defaults. The copy
            // keeps later edits of UserParams from reaching the defaults list.
            bean.UserParams = saved.size() == defaults.size() ? saved : new ArrayList<>(defaults);
            mIndexes.put(bean.IndexId, bean);
        }
        // Read after the loop, because byIds looks the ids up in the finished table.
        mSelectedMain = byIds(prefs.getString(PREF_FILE, KEY_MAIN, DEFAULT_MAIN));
        mSelectedSub = byIds(prefs.getString(PREF_FILE, KEY_SUB, DEFAULT_SUB));
        mPreviousMainId = prefs.getString(PREF_FILE, KEY_PREV_MAIN, null);
        mPreviousSubId = prefs.getString(PREF_FILE, KEY_PREV_SUB, null);
    }

    private static List<String> split(String text) {
        // Null or empty text gives an empty list; every result is a new mutable ArrayList.
        return TextUtils.isEmpty(text) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(",")));
    }

    /**
     * Keeps the saved order, skips ids the table lacks, and adds a repeated id each time it
     * appears.
     */
    private ArrayList<PbIndexBean> byIds(String ids) {
        ArrayList<PbIndexBean> beans = new ArrayList<>();
        for (String id : split(ids)) {
            if (mIndexes.containsKey(id)) {
                beans.add(mIndexes.get(id));
            }
        }
        return beans;
    }

    private static String joinIds(List<PbIndexBean> beans) {
        StringBuilder ids = new StringBuilder();
        for (PbIndexBean bean : beans) {
            // A comma goes only between ids, giving for example "MA,BOLL"; an empty list gives "".
            ids.append(ids.length() > 0 ? "," : "").append(bean.IndexId);
        }
        return ids.toString();
    }

    /**
     * @return the shared bean of the indicator, or null for an unknown id
     */
    public PbIndexBean getIndexByID(String id) {
        // Upper-casing lets "ma" find MA, since every table id is upper case.
        return id == null ? null : mIndexes.get(id.toUpperCase());
    }

    /**
     * @return the indicator object of the bean: the class of this package named IndexId + "Index"
     */
    public IndexInterface createIndexImpl(PbIndexBean bean) {
        try {
            // For bean MA this loads the class MAIndex of this package through its no-argument
            // constructor. A class that does not implement IndexInterface throws
            // ClassCastException, which this catch does not cover.
            return (IndexInterface) Class.forName(PbIndexManager.class.getPackage().getName() + "." + bean.IndexId + "Index").newInstance();
        } catch (ReflectiveOperationException e) {
            PbLog.e("PbIndexManager", "no indicator " + bean.IndexId);
            // Callers get null for an id with no loadable class and must check for it.
            return null;
        }
    }

    /**
     * Returns the live list, so changes made to it alter the manager's state but reach preferences
     * only through updateMainIndicatorSelected.
     */
    public ArrayList<PbIndexBean> getSelectedMainIndexs() {
        return mSelectedMain;
    }

    public ArrayList<PbIndexBean> getSelectedSubIndex() {
        return mSelectedSub;
    }

    public ArrayList<PbIndexBean> getUnSelectedMainIndexs() {
        return unselected(0, mSelectedMain);
    }

    public ArrayList<PbIndexBean> getUnSelectedSubIndexs() {
        return unselected(1, mSelectedSub);
    }

    /**
     * The type filter means a bean of type -1 is never listed.
     */
    private ArrayList<PbIndexBean> unselected(int type, List<PbIndexBean> selected) {
        ArrayList<PbIndexBean> beans = new ArrayList<>();
        for (PbIndexBean bean : mIndexes.values()) {
            if (bean.getType() == type && !selected.contains(bean)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    public String getPreviousMainIndicatorId() {
        return mPreviousMainId;
    }

    public String getPreviousSubIndicatorId() {
        return mPreviousSubId;
    }

    /**
     * Memory and preferences are updated together, so the getter and the next start agree.
     */
    public void savePreviousMainIndicatorId(String id) {
        mPreviousMainId = id;
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_PREV_MAIN, id);
    }

    public void savePreviousSubIndicatorId(String id) {
        mPreviousSubId = id;
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_PREV_SUB, id);
    }

    /**
     * Makes selected the selected main indicators, in its order, and saves them.
     */
    public void updateMainIndicatorSelected(Context context, ArrayList<PbIndexBean> selected) {
        // Identity check: when the caller passes the live list itself, clear would empty it before
        // addAll copies from it, so only the save runs.
        if (selected != mSelectedMain) {
            mSelectedMain.clear();
            mSelectedMain.addAll(selected);
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_MAIN, joinIds(mSelectedMain));
    }

    public void updateSubIndicatorSelected(Context context, ArrayList<PbIndexBean> selected) {
        if (selected != mSelectedSub) {
            mSelectedSub.clear();
            mSelectedSub.addAll(selected);
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_SUB, joinIds(mSelectedSub));
    }

    /**
     * Saves every indicator's params.
     */
    public void writeUserIndicatorsToLocal(Context context) {
        // Writes every bean, changed or not, comma-joined in the format the constructor splits
        // back.
        for (PbIndexBean bean : mIndexes.values()) {
            PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_PARAMS + bean.IndexId,
                    TextUtils.join(",", bean.UserParams));
        }
    }
}
