/*
 * Holds the ARGB colour ints of the quote, chart and 3V views; PbViewTools.getColor chooses
 * PRICE_UP, PRICE_DOWN or PB_DETAIL_PRICE_ALL by the sign of a change.
 */
package com.galrero.uimanager.data.tools;

/**
 * Colours of the quote views: rising prices red, falling green.
 */
public class PbColorConstants {
    public static final int PRICE_UP = 0xFFE83B3B;
    public static final int PRICE_DOWN = 0xFF19A15F;
    /**
     * These alias PRICE_UP and PRICE_DOWN. As compile-time constants they are copied into the
     * classes that use them, so a new value needs those classes rebuilt too.
     */
    public static final int PB_DETAIL_PRICE_UP_ALL_RED = PRICE_UP;
    public static final int PB_DETAIL_PRICE_DOWN_ALL_GREEN = PRICE_DOWN;
    /** unchanged prices and plain labels */
    public static final int PB_DETAIL_PRICE_ALL = 0xFF888888;
    public static final int PB_DETAIL_PRICE_TOP = 0xFF555555;
    public static final int COLOR_BLACK_X = 0xFF222222;
    public static final int PB_COLOR_TIME = 0xFF3A7BD5;
    public static final int PB_COLOR_KLINE_BOUND = 0xFFD0D0D0;
    /** dashed grid lines */
    public static final int PB_DATA_XUDIAN_NEW = 0xFFDDDDDD;
    public static final int PB_COLOR_LINE_MACD_A = 0xFF222222;
    public static final int PB_COLOR_INDEX_LINE_1 = 0xFFF08C00;
    public static final int PB_COLOR_INDEX_LINE_2 = 0xFF2F80ED;
    public static final int PB_COLOR_INDEX_LINE_3 = 0xFFB23CC4;
    public static final int PB_COLOR_INDEX_LINE_4 = 0xFF2E9E4F;
    public static final int PB_COLOR_INDEX_LINE_5 = 0xFF8B5A2B;
    public static final int PB_COLOR_INDEX_LINE_6 = 0xFF00A3A3;
    public static final int PB_COLOR_INDEX_TITLE_BG = 0xFFF2F2F2;
    public static final int PB_COLOR_INDEX_TITLE_BG_BORDER = 0xFFC8C8C8;
    /** minute trend: price line, the fill under it, average line */
    public static final int PB_COLOR_TREND_NEW = 0xFF2F80ED;
    /**
     * This is the same blue as PB_COLOR_TREND_NEW with alpha 0x33 of 0xFF, about 20 percent
     * opaque.
     */
    public static final int PB_COLOR_TREND_FILLED_NEW = 0x332F80ED;
    public static final int PB_COLOR_AVG_NEW = 0xFFF08C00;
    /** the chosen and the other rows of the 3V strategy list */
    public static final int THREEV_COLOR_SELECT = 0xFFE3EEFB;
    public static final int THREEV_COLOR_UNSELECT = 0xFFFFFFFF;
}
