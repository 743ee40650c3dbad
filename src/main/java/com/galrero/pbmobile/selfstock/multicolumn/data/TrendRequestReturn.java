/*
 * Plain holder that pairs the list of all cells' trends with the index that arrived.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import java.util.List;

/**
 * A trend reply: the trends of all cells, of which the one at index has just arrived.
 */
public class TrendRequestReturn {
    public List<TrendDataBean> trend;
    public int index;
}
