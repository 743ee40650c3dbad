/*
 * Draws up to six moving-average lines of closing price, one per positive user parameter, and
 * labels them from output names. Non-positive params are filtered the same way in getIndexData and
 * getPeriodParams, so row i and period i refer to the same param. Output names may hold a %
 * placeholder that getFormattedOutputs resolves against UserParams, and getTitles formats each
 * row's value at the shown bar as a price.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class MAIndex extends BaseIndexImpl {

    /**
     * Marks a one-digit, 1-based UserParams position inside an output name, e.g. "MA%1".
     */
    private static final String placeholderMarker = "%";
    /**
     * Cap on drawn lines; further positive params are ignored.
     */
    static final int maxLineCount = 6;

    @Override
    String getIndexName() {
        return "MA";
    }

    @Override
    public List<String> getTitles(double[][] doubles, int currentShowIndex, PbStockRecord stockInfo) {
        ArrayList<String> titles = new ArrayList<>();
        String digist = "";
        // The first title is always this empty entry, even when no names follow.
        titles.add(digist);
        if (indexBean == null) {

            return titles;
        }
        if (indexBean.OutputId == null) {
            return titles;
        }
        List<String> outPutName = getFormattedOutputs();


        int size = outPutName.size();
        // Titles are limited by both the resolved names and the rows; a row too short for
        // currentShowIndex is skipped.
        int min = Math.min(size, doubles.length);
        for (int i = 0; i < min; i++) {
            if (currentShowIndex >= doubles[i].length) {
                continue;
            }
            String outName = outPutName.get(i);
            String title;
            if (TextUtils.isEmpty(outName)) {
                // The int cast drops any fraction from averaging before formatting with
                // PriceDecimal and PriceRate.
                title = PbViewTools.getStringByPrice((int) doubles[i][currentShowIndex], 0, stockInfo.PriceDecimal, stockInfo.PriceRate);

            } else {
                title = outName + ": " + PbViewTools.getStringByPrice((int) doubles[i][currentShowIndex], 0, stockInfo.PriceDecimal, stockInfo.PriceRate);
            }
            titles.add(title);
        }
        return titles;
    }

    @Override
    public double[][] getIndexData(int displayStart, int displayCount, ArrayList<PbKLineRecord> klineValRecords, int showNum) {
        int[] params = getUserParmas();
        if ((params == null) || (params.length < 1)) {
            return new double[0][];
        }

        ArrayList<Integer> intParams = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            // E.g. params {5, 0, 10} keep 5 and 10, giving two lines.
            if (params[i] <= 0) {
                continue;
            }
            intParams.add(params[i]);
        }
        int count = Math.min(maxLineCount, intParams.size());

        double[][] doubleArrays = new double[count][displayCount];
        double[] doubleClose = new double[displayCount];

        for (int i = 0; i < displayCount; i++) {
            // Every record up to displayCount is dereferenced, so the list needs that many
            // non-null entries.
            doubleClose[i] = klineValRecords.get(i).close;
        }
        for (int i = 0; i < count; i++) {
            doubleArrays[i] = PbAnalyseFunc.MA2(doubleClose, intParams.get(i));
        }

        return doubleArrays;
    }

    @Override
    public int[] getPeriodParams(int outputRowCount) {
        int[] params = getUserParmas();
        int[] period_params = new int[outputRowCount];
        if (params == null) {
            return period_params;
        } else if (params.length < 1) {
            return period_params;
        }

        ArrayList<Integer> intParams = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            if (params[i] <= 0) {
                continue;
            }
            intParams.add(params[i]);
        }

        for (int i = 0; i < outputRowCount; i++) {
            if (i < intParams.size()) {
                // The same example gives periods 4 and 9; rows past the kept params stay 0.
                period_params[i] = Math.max(intParams.get(i) - 1, 0);
            }
        }

        return period_params;
    }

    public List<String> getFormattedOutputs() {
        List<String> formattedOutputs = new ArrayList<>();
        if (indexBean.OutputId != null) {
            for (String output : indexBean.OutputId) {
                // Names whose placeholder resolves to empty are dropped, so the list can be
                // shorter than OutputId.
                if (output.contains(placeholderMarker)) {
                    String value = resolveParam(output, placeholderMarker);
                    if (!TextUtils.isEmpty(value)) {
                        formattedOutputs.add(value);
                    }
                } else {
                    formattedOutputs.add(output);
                }

            }
        }
        return formattedOutputs;
    }

    private String resolveParam(String template, String placeholderMarker) {
        if ((template == null) || template.isEmpty()) {
            return "";
        }

        // 解析 UserParams 中对应的数字
        int startIndex = template.indexOf(placeholderMarker);
        if (startIndex != -1) {
            // Only one character after the marker is read: "MA%2" gives "2", and with UserParams
            // {"5", "10"} the result is "MA10".
            int endIndex = startIndex + 2; // 占位符后取一位数字
            String paramNumberStr = template.substring(startIndex + 1, endIndex);
            try {
                int paramNumber = Integer.valueOf(paramNumberStr);
                // With UserParams null or too short, or a non-digit after the marker, the template
                // is returned unchanged.
                if (indexBean.UserParams != null && indexBean.UserParams.size() >= paramNumber) {
                    int param = PbSTD.StringToInt(indexBean.UserParams.get(paramNumber - 1));
                    // A zero parameter returns empty so that getFormattedOutputs drops the name.
                    if (param == 0) {
                        return "";
                    } else {
                        return template.replace("%" + paramNumberStr, indexBean.UserParams.get(paramNumber - 1));
                    }
                }
            } catch (NumberFormatException e) {
                // 无法解析时保留原文本
            }
        }
        return template;
    }
}
