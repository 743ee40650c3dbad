/*
 * Turns quote values held as integers in price units into display text and colours, and draws text
 * on chart canvases. getStringByFieldID reads the record's HQRecord through priceField, takes its
 * base from PbDataTools.getLastBasePrice and formats with getStringByPrice or getZDF. DrawPrice
 * and DrawZDF_ZQ build their text the same way and place it with DrawText. formatBig shortens
 * large volumes and amounts with 万 and 亿 units. The rest are stateless helpers for font size, days
 * to a date and line geometry; m_dRateWithoutRisk is shared mutable state.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formatting of prices, volumes and amounts for display, and text drawing for the charts.
 */
public class PbViewTools {
    private static final String NO_VALUE = "----";
    /** the risk-free rate of the option pricing */
    public static double m_dRateWithoutRisk = 0.03;

    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * @return the height of a line of text of that size, in pixels
     */
    public static int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full height: an ascent of -28.2 and a
        // descent of 7.4 give 35.6, rounded up to 36. A new Paint on every call means only
        // textSize affects the result.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Draws text placed by the paint's alignment between left and right. With bottom below top the
     * text is centred vertically between them, else its top is at top.
     */
    public static void DrawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int x = left;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            x = (left + right) / 2;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            x = right;
        }
        // fm.top is negative and fm.bottom positive. Centred case: top 0, bottom 40, fm.top -30
        // and fm.bottom 8 give a baseline of (40 - 8 + 30) / 2 = 31, so the text spans 1 to 39.
        // Otherwise the baseline sits -fm.top below top.
        int y = bottom > top ? (top + bottom - fm.bottom - fm.top) / 2 : top - fm.top;
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws price * n (see getStringByPrice) with its top at y, in the paint's colour.
     */
    public static void DrawPrice(Canvas canvas, int x, int y, int price, int n, int lastPrice, int decimal, int rate,
                                 Paint paint, boolean flag) {
        String text = getStringByPrice(price * n, lastPrice, decimal, rate);
        // With right set to x plus the text width, the text covers x to x + width under any
        // alignment. A bottom of 0, with y at or above 0, selects the top-at-y placement.
        DrawText(canvas, text, x, x + (int) paint.measureText(text), y, 0, paint);
    }

    public static void DrawPrice_ZQ(Canvas canvas, int x, int y, int price, int n, int lastPrice, int decimal, int rate,
                                    Paint paint, boolean flag) {
        DrawPrice(canvas, x, y, price, n, lastPrice, decimal, rate, paint, flag);
    }

    /**
     * Draws the change percentage of delta against base (see getZDF) ending at x, top at y.
     */
    public static void DrawZDF_ZQ(Canvas canvas, int x, int y, int delta, int n, int base, boolean percent,
                                  boolean dashIfNoBase, Paint paint, boolean flag) {
        String text = getZDF(delta, base, n, percent, dashIfNoBase);
        int width = (int) paint.measureText(text);
        Paint.Align align = paint.getTextAlign();
        // The text is placed by its left edge at x - width, so it ends at x. The caller's
        // alignment is restored after drawing.
        paint.setTextAlign(Paint.Align.LEFT);
        DrawText(canvas, text, x - width, x, y, 0, paint);
        paint.setTextAlign(align);
    }

    /**
     * @param price     the price in price units
     * @param lastPrice the quote's last price; while that is 0 (no trade), a price of 0 shows "----"
     * @param decimal   decimals shown
     * @param rate      price units per 1 (0 means 10000)
     */
    public static String getStringByPrice(int price, int lastPrice, int decimal, int rate) {
        // Only a 0 price with no trade is dashed; a 0 price while lastPrice is set is formatted as
        // a number.
        if (price == 0 && lastPrice == 0) {
            return NO_VALUE;
        }
        return PbSTD.DataToString(price, decimal, rate);
    }

    /**
     * @return the rise colour above base, the fall colour below it, else the plain colour
     */
    public static int getPopColor(int value, int base) {
        return getColor(value - base);
    }

    /**
     * @return the colour of a change: rise, fall or none
     */
    public static int getColor(int delta) {
        if (delta > 0) {
            return PbColorConstants.PRICE_UP;
        }
        return delta < 0 ? PbColorConstants.PRICE_DOWN : PbColorConstants.PB_DETAIL_PRICE_ALL;
    }

    /**
     * Text of a quote field: 5 last price, 10 contract code, 17 change, 23 and 24 change
     * percentage, 70 and 71 the limit-up and limit-down prices, 72 and 73 the best bid and ask,
     * 307 an option's strike. Without a trade price and base the values show "----".
     */
    public static String getStringByFieldID(PbStockRecord record, int fieldId) {
        // The code and the strike are answered before the quote is read, since neither needs
        // HQRecord.
        if (fieldId == 10) {
            return record.ContractID == null ? NO_VALUE : record.ContractID;
        }
        if (fieldId == 307) {
            return record.OptionRecord == null ? NO_VALUE
                    : getStringByFloatPrice(record.OptionRecord.StrikePrice, 0, record.PriceDecimal);
        }
        int last = record.HQRecord == null ? 0 : record.HQRecord.nLastPrice;
        int base = PbDataTools.getLastBasePrice(record);
        switch (fieldId) {
            case 5:
            case 70:
            case 71:
            case 72:
            case 73:
                return getStringByPrice(priceField(record, fieldId), last, record.PriceDecimal, record.PriceRate);
            case 17:
                if (last == 0 || base == 0) {
                    return NO_VALUE;
                }
                // Only a positive change gets a "+"; an equal price gets no sign.
                return (last > base ? "+" : "") + PbSTD.DataToString(last - base, record.PriceDecimal, record.PriceRate);
            case 23:
            case 24:
                if (last == 0) {
                    return NO_VALUE;
                }
                // Example: a last price of 10500 against a base of 10000 gives 500 * 100 / 10000 =
                // 5.00, shown as "+5.00%". A negative change gets its minus from String.format.
                return (last > base ? "+" : "") + getZDF(last - base, base, 1, true, true);
            default:
                return NO_VALUE;
        }
    }

    /** a price field (5, 70 to 73, see getStringByFieldID) in price units; 0 without a quote */
    private static int priceField(PbStockRecord record, int fieldId) {
        PbHQRecord hq = record.HQRecord;
        if (hq == null) {
            return 0;
        }
        // Field 5 and any other id fall to the default, the last price.
        switch (fieldId) {
            case 70:
                return hq.nUpLimitPrice;
            case 71:
                return hq.nDownLimitPrice;
            case 72:
                return hq.nBuyPrice[0];
            case 73:
                return hq.nSellPrice[0];
            default:
                return hq.nLastPrice;
        }
    }

    /**
     * @return a price field (see getStringByFieldID) in yuan
     */
    public static float getPriceByFieldNo(int fieldNo, PbStockRecord record) {
        // Example: 31250 at a rate of 10000 gives 3.125. A rate of 0 returns 0 instead of dividing
        // by zero.
        return record.PriceRate == 0 ? 0 : (float) priceField(record, fieldNo) / record.PriceRate;
    }

    public static float getFloatPriceByFieldID(PbStockRecord record, int fieldId) {
        return getPriceByFieldNo(fieldId, record);
    }

    /**
     * @return price one step up or down, with decimals decimals
     */
    public static String getPriceByStep(String price, float step, boolean up, int decimals) {
        // A BigDecimal made from a double keeps the binary error of the price and of the float
        // step; setScale with HALF_UP rounds it away, so "3.125" up by 0.001 with 3 decimals gives
        // "3.126".
        BigDecimal value = new BigDecimal(PbSTD.StringToDouble(price)).add(new BigDecimal(up ? step : -step));
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * @return price with priceDecimal decimals; n is not used
     */
    public static String getStringByFloatPrice(float price, int n, int priceDecimal) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%." + priceDecimal + "f", price);
    }

    /**
     * @return the days from today to the day yyyymmdd, negative when it has passed
     */
    public static int getDaysDruationFromToday(int yyyymmdd) {
        Calendar today = Calendar.getInstance();
        // The clone keeps today's time of day, so the difference is whole days apart from a
        // daylight-saving hour, which round absorbs.
        Calendar day = (Calendar) today.clone();
        // yyyymmdd / 10000 is the year; / 100 % 100 is the month, minus 1 because Calendar months
        // start at 0; % 100 is the day.
        day.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
        return (int) Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    /**
     * @return the years (of 365 days) from today to the day yyyymmdd
     */
    public static double getYearsDruationFromToday(int yyyymmdd) {
        // Example: 73 days give 0.2 years.
        return getDaysDruationFromToday(yyyymmdd) / 365.0;
    }

    /**
     * @return whether the segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) cross, each passing
     * strictly from one side of the other to the other side
     */
    public static boolean isIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // A product below 0 means both end points lie on opposite sides. A touching or collinear
        // point gives 0, so segments that only meet at an end do not count. Example: (0,0)-(2,2)
        // and (0,2)-(2,0) cross.
        return side(x3, y3, x4, y4, x1, y1) * side(x3, y3, x4, y4, x2, y2) < 0
                && side(x1, y1, x2, y2, x3, y3) * side(x1, y1, x2, y2, x4, y4) < 0;
    }

    /** the sign of the side of the line a-b that the point p lies on */
    private static float side(float ax, float ay, float bx, float by, float px, float py) {
        return Math.signum((bx - ax) * (py - ay) - (by - ay) * (px - ax));
    }

    /**
     * @return the point where the lines through (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) meet
     */
    public static PointF getIntersectPoint(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // d is 0 for parallel lines, and the float division then gives infinite or NaN
        // coordinates. Segments for which isIntersect is true never lie on parallel lines.
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        return new PointF((a * (x3 - x4) - (x1 - x2) * b) / d, (a * (y3 - y4) - (y1 - y2) * b) / d);
    }

    /**
     * As getStringByFieldID; the underlying and the base info are for fields these pages do not
     * show.
     */
    public static String getStringByFieldIDAllMarket(PbStockRecord record, int fieldId, PbStockRecord underlying,
                                                     PbStockBaseInfoRecord baseInfo) {
        return getStringByFieldID(record, fieldId);
    }

    /**
     * @return n * diff as a percentage of base with two decimals, "%" appended when percent; a base
     * of 0 gives "----" when dashIfNoBase, else 0
     */
    public static String getZDF(int diff, int base, int n, boolean percent, boolean dashIfNoBase) {
        if (base == 0 && dashIfNoBase) {
            return NO_VALUE;
        }
        // The cast comes first, so n * diff * 100 is computed in double and cannot overflow int.
        // Example: diff -25, base 1000 and n 1 give "-2.50".
        double value = base == 0 ? 0 : (double) n * diff * 100 / base;
        return String.format(Locale.US, "%.2f", value) + (percent ? "%" : "");
    }

    /**
     * Volume in hands (volume / volUnit) in at most maxLen characters, larger values in 万 or 亿.
     * sign puts "+" before positive values, round drops the decimals of 万/亿 values. All markets
     * format alike.
     */
    public static String getStringByVolume(long volume, short marketId, int volUnit, int maxLen, boolean sign, boolean round) {
        // A volUnit of 0 or less leaves the volume undivided.
        return formatBig(volUnit > 0 ? (double) volume / volUnit : volume, maxLen, sign, round);
    }

    /**
     * amount / divisor, formatted as getStringByVolume.
     */
    public static String getStringByAmount(double amount, short marketId, int divisor, int maxLen, boolean sign, boolean round) {
        return formatBig(divisor > 0 ? amount / divisor : amount, maxLen, sign, round);
    }

    private static String formatBig(double value, int maxLen, boolean sign, boolean round) {
        // The value is rounded here only to test its length; maxLen counts a minus sign too.
        String text = String.valueOf(Math.round(value));
        String unit = "";
        if (text.length() > maxLen) {
            // Example with maxLen 6: 1234567 has seven digits, so it becomes 123.4567 and prints
            // "123.46万"; 123456789 reaches 1e8 and prints "1.23亿".
            boolean yi = Math.abs(value) >= 1e8;
            value = value / (yi ? 1e8 : 1e4);
            unit = yi ? "亿" : "万";
            text = new BigDecimal(value).setScale(round ? 0 : 2, RoundingMode.HALF_UP).toPlainString();
        }
        // The sign test uses the scaled value, which keeps the sign of the input; zero and
        // negative values get no "+".
        return (sign && value > 0 ? "+" : "") + text + unit;
    }
}
