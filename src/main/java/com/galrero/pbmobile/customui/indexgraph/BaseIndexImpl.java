/*
 * Shared base for chart indicators. It holds the indicator's PbIndexBean, either looked up by the
 * name a subclass returns or passed in, and derives parameters, start bars, title strings and
 * y-axis labels from the bean's UserParams and OutputId lists. Subclasses override getIndexData to
 * produce one row per output line, and usually reuse getTitles and getYCoordinates with their own
 * decimal count and scale. Every displayed value is truncated to long and formatted through
 * PbSTD.DataToString.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.text.TextUtils;
import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础指标类
 */
public abstract class BaseIndexImpl implements IndexInterface {
    /**
     * 指标配置
     */
    PbIndexBean indexBean;
    static final String EMPTY_STRING = "";

    /**
     * Decimal counts that subclasses pass to the formatting helpers in place of the stock's price
     * decimals.
     */
    static final int ZERO_DECIMALS = 0;
    static final int TWO_DECIMALS = 2;
    static final int THREE_DECIMALS = 3;

    /**
     * 指标名称
     */
    abstract String getIndexName();

    /**
     * This constructor calls the abstract getIndexName before any subclass field initializers have
     * run, so overrides must return a constant and must not read instance fields.
     */
    public BaseIndexImpl() {
        indexBean = PbIndexManager.getInstance().getIndexByID(getIndexName());
    }


    public BaseIndexImpl(PbIndexBean indexBean) {
        this.indexBean = indexBean;
    }

    /**
     * By default the indicator produces no rows.
     */
    @Override
    public double[][] getIndexData(int displayStart, int recordCount, ArrayList<PbKLineRecord> records, int showNum) {
        return new double[][]{};
    }

    @Override
    public int[] getPeriodParams(int outputCount) {
        // The start bar for each output is its own parameter minus one, floored at zero, and
        // outputs beyond the parameter list get 0. Example: params "5","10" with outputCount 3
        // give [4, 9, 0]. A null bean gives all zeros.
        int[] data = new int[outputCount];
        if (null != indexBean) {
            if (indexBean.UserParams == null) {
                return data;
            }
            for (int i = 0; i < outputCount; i++) {
                if (i < indexBean.UserParams.size()) {
                    int value = PbSTD.StringToInt(indexBean.UserParams.get(i));
                    data[i] = Math.max(value - 1, 0);
                } else {
                    data[i] = 0;
                }
            }
        }
        return data;
    }

    @Override
    public List<String> getTitles(double[][] indexData, int position, PbStockRecord stockRecord) {
        // Formats with the stock's own price decimals and rate.
        return getTitles(indexData, position, stockRecord.PriceDecimal, stockRecord.PriceRate);
    }

    @Override
    public boolean drawZeroLine() {
        return false;
    }

    @Override
    public String[] getYCoordinates(double maxValue, double minValue, PbStockRecord stockRecord) {
        return getYCoordinates(maxValue, minValue, stockRecord.PriceDecimal, stockRecord.PriceRate);
    }

    /**
     * 获取范围值
     */
    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // Null means the indicator has no fixed value range.
        return null;
    }

    public int[] getUserParmas() {
        int[] userParmas;

        if (null != indexBean && indexBean.UserParams != null) {
            userParmas = new int[indexBean.UserParams.size()];
            for (int i = 0; i < indexBean.UserParams.size(); i++) {
                // The cast drops any fractional part, so "2.5" yields 2.
                userParmas[i] = (int) PbSTD.StringToValue(indexBean.UserParams.get(i));
            }
        } else {
            userParmas = new int[0];
        }

        return userParmas;
    }


    protected List<String> getTitles(double[][] indexData, int klineIdex, int numDecimal, int precision) {

        List<String> titles = new ArrayList<>();
        //////////指标名称和参数////////////
        String digitTitle = getTitelDigist();
        // The first title is always the name-and-parameters line, even when no values follow.
        titles.add(digitTitle);
        ///////////拼接 k 线 数据////////////
        if (null != indexBean) {
            if (indexBean.OutputId == null) {
                return titles;
            }
            List<String> validOutputId = indexBean.OutputId;
            // Only as many outputs as both OutputId and indexData have are listed. A row shorter
            // than klineIdex is skipped, so the list can have fewer entries than ids.
            int len = Math.min(validOutputId.size(), indexData.length);
            for (int i = 0; i < len; i++) {
                int klineCount = indexData[i].length;
                if (klineIdex < klineCount) {
                    // The value is truncated to long before formatting, so any fraction below the
                    // scaled unit is lost.
                    long showData = (long) indexData[i][klineIdex];
                    String content;
                    // An empty id shows the bare value without a label.
                    if (TextUtils.isEmpty(validOutputId.get(i))) {
                        content = PbSTD.DataToString(showData, numDecimal, precision);
                    } else {
                        content = validOutputId.get(i) + ": " + PbSTD.DataToString(showData,
                                numDecimal, precision);
                    }
                    titles.add(content);
                }
            }
        }
        return titles;
    }

    public String[] getOutPutIds() {
        if (null != indexBean && indexBean.OutputId != null) {
            String[] ids = new String[indexBean.OutputId.size()];
            return indexBean.OutputId.toArray(ids);
        }
        return new String[]{};
    }


    /**
     * Builds text like "BOLL  (20,2)" from IndexId and the parameters. An empty parameter list
     * gives just the id and two spaces, and a null bean or null list gives the empty string.
     */
    protected String getTitelDigist() {
        String digitTitle = EMPTY_STRING;
        if (null != indexBean && indexBean.UserParams != null) {
            List<String> userParams = indexBean.UserParams;
            StringBuilder temp = new StringBuilder();
            temp.append(indexBean.IndexId).append("  ");

            for (int i = 0; i < userParams.size(); i++) {
                String param = userParams.get(i);
                if (i == 0) {
                    temp.append("(");
                }
                if (i == userParams.size() - 1) {
                    temp.append(param).append(")");
                } else {
                    temp.append(param).append(",");
                }
            }
            return temp.toString();
        }
        return digitTitle;
    }


    protected String[] getYCoordinates(double maxValue, double minValue, int numDecimal, int precision) {
        // Both bounds are truncated to long. The maximum is returned first and the minimum second.
        return new String[]{PbSTD.DataToString((long) maxValue, numDecimal, precision), PbSTD.DataToString((long) minValue, numDecimal, precision)};
    }

}
