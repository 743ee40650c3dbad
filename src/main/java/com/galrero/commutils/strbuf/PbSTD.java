/*
 * Static conversion and formatting helpers for numbers, dates and times. All number parsing goes
 * through StringToDouble, so the int and float forms follow the same rule: null or unparsable text
 * gives 0.
 */
package com.galrero.commutils.strbuf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * String and number helpers. The parsers never throw: text that is not a number gives 0.
 */
public class PbSTD {

    public static int StringToInt(String s) {
        // The cast truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
        return (int) StringToDouble(s);
    }

    public static float StringToValue(String s) {
        return (float) StringToDouble(s);
    }

    public static double StringToDouble(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 12 " gives 12.0.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String IntToString(int v) {
        return String.valueOf(v);
    }

    /**
     * @return the index of s in arr, or -1
     */
    public static int IsHave(String[] arr, String s) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                // Null entries are skipped. The first match wins, so a duplicate returns its
                // lowest index.
                if (arr[i] != null && arr[i].equals(s)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Formats value / rate with the given decimals. A rate of 0 means the default 10000.
     */
    public static String DataToString(long value, int decimals, int rate) {
        if (rate == 0) {
            rate = 10000;
        }
        // Example: value 123456, decimals 2 and rate 0 use rate 10000, so 12.3456 is rounded half
        // up to "12.35". Negative decimals count as 0.
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(rate), Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * @return the date as eight digits, yyyymmdd
     */
    public static String getDateSringyyyymmdd(int date) {
        return String.format(Locale.US, "%08d", date);
    }

    /**
     * @param time hhmm
     * @return hh:mm
     */
    public static String getTimeSringhhmm(int time) {
        // Example: 930 gives "09:30", and 1405 gives "14:05".
        return String.format(Locale.US, "%02d:%02d", time / 100, time % 100);
    }

    /**
     * Minutes from start to end, both hhmm; an end before the start lies on the next day.
     */
    public static int getMinutes(short start, short end) {
        // Example: start 2300, end 130 gives 90 - 1380 = -1290, and adding 1440 gives 150 minutes.
        int minutes = (end / 100 * 60 + end % 100) - (start / 100 * 60 + start % 100);
        return minutes < 0 ? minutes + 24 * 60 : minutes;
    }

    public static void memcpy(short[] dst, short[] src, int n) {
        // Copies the first n elements of src into dst. The arguments follow C memcpy order,
        // destination first.
        System.arraycopy(src, 0, dst, 0, n);
    }
}
