/*
 * A plain holder with public fields and no logic.
 */
package com.galrero.pbmobile.trade.threev.data;

import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * One strategy found for an expiry month: its legs and, for each, buy ("0") or sell ("1").
 */
public class ThreeVResult {
    /** the expiry month, yyyyMM */
    public String optionTitle;
    /**
     * Entry i is the side of optionList's entry i, so both lists must keep the same length and
     * order.
     */
    public ArrayList<String> mmlbList;
    public ArrayList<PbStockRecord> optionList;
}
