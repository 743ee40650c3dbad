/*
 * Plain holder of one cell's trend records, with no behavior of its own.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.uimanager.data.PbTrendRecord;

import java.util.List;

/**
 * The minute trend of one cell.
 */
public class TrendDataBean {
    public List<PbTrendRecord> trend;
}
