/*
 * Draws a compact intraday price chart for one instrument. updateData stores the stock record,
 * sums the trading sessions' minutes into pointCount (one x step per minute, plus one), takes the
 * base price from PbDataTools, and asks the inner TrendView to recompute its scale and redraw.
 * setTrendLineData only stores the list of minute records, so records set after updateData are
 * scaled on the next layout change or update. TrendView reads the outer fields stockRecord,
 * trendRecords, pointCount and lastBasePrice. It maps prices around the base price onto a vertical
 * midline, then paints a border, the price line with its fill, dashed grid lines, an average line,
 * and price and change labels.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.List;

public class TrendLineViewForMultiColumn extends FrameLayout {

    private Context context;
    private Handler handler = new Handler();
    /**
     * Number of horizontal slots the chart width is divided into; 241 until updateData replaces
     * it.
     */
    private int pointCount = 240 + 1;
    /**
     * Price that sits on the vertical midline; every y position is measured as its difference from
     * this value, in the records' integer price units.
     */
    private int lastBasePrice;
    private LinearLayout headerLayout;
    private int padding;
    private boolean expanded = false;
    private int chartRight = -1;
    private int chartLeft = -1;
    private final int columnCount = 6;
    private PbStockRecord stockRecord;
    private List<PbTrendRecord> trendRecords;
    private TrendView trendView;

    public TrendLineViewForMultiColumn(@NonNull Context context) {
        super(context);
    }

    public TrendLineViewForMultiColumn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendLineViewForMultiColumn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this constructor builds the child layout and the TrendView; expanded has to be stored
     * before initLayout reads it.
     */
    public TrendLineViewForMultiColumn(Context context, boolean showTomorrowView, boolean isTouchable, boolean expanded,
                                       boolean isShownYesterdayClose) {
        super(context);
        this.context = context;
        this.expanded = expanded;
        initLayout(this.context);
    }

    /**
     * Keeps the caller's list itself; computeScale later writes filled-in averages into its
     * records.
     */
    public void setTrendLineData(List<PbTrendRecord> trendLineData) {
        this.trendRecords = trendLineData;
    }

    /**
     * Nests the TrendView in a vertical column, inside a horizontal row, inside a frame; all are
     * match-parent, so the chart fills this view.
     */
    private void initLayout(Context ctx) {
        FrameLayout frameLayout = new FrameLayout(ctx);
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout trendColumn = new LinearLayout(ctx);
        trendColumn.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new LinearLayout(ctx);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(5, 0, 0, 0);

        padding = (int) getResources().getDimension(R.dimen.pb_screen_F);

        trendView = new TrendView(ctx);
        // Starts at 0 by 0; width and height are set to match-parent below before the params are
        // used.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, 0);
        trendColumn.addView(trendView);


        if (expanded) {
            linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        linearLayout.addView(trendColumn, linearParams);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayout.addView(linearLayout, frameParams);

        addView(frameLayout);
    }

    /**
     * 更新数据
     */
    public void updateData(PbStockRecord currentStockRecord, PbStockRecord basePriceStockRecord) {
        // A null record is stored and the method returns without recomputing, so drawContent then
        // draws nothing.
        stockRecord = currentStockRecord;

        if (stockRecord == null) {
            return;
        }

        // One point per trading minute across all sessions, plus one. For example, sessions of 120
        // and 120 minutes give 240 + 1 = 241.
        pointCount = 0;
        for (int i = 0; i < stockRecord.TradeFields; i++) {
            pointCount += PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
        }

        // With no sessions, or sessions totalling no minutes, the default of 241 points is used.
        if (pointCount <= 0) {
            pointCount = 4 * 60 + 1;
        } else {
            pointCount += 1;
        }

        //以前一收为基准
        lastBasePrice = PbDataTools.getLastBasePrice(stockRecord);

        refreshChart();
    }

    /**
     * Recomputes the scale from the current outer fields and requests a redraw through
     * postInvalidate, which may be called off the UI thread.
     */
    private void refreshTrend(int nOption) {
        if (trendView != null) {
            trendView.recalc();
        }
    }

    private void refreshChart() {
        refreshTrend(4);
    }

    /**
     * Non-static, so it reads and writes the enclosing view's record, point count and base price
     * directly.
     */
    public class TrendView extends View {

        final Paint linePaint;
        final Paint gridPaint;
        final Paint textPaint;
        final Rect rect;
        private final float fontSize;
        private final int titleColor;
        private final int dimColor;
        private int fontHeight = 0;
        private int rectRight = 0;
        private int rectLeft = 0;
        /**
         * priceStep is half the largest price deviation in price units; recordCount is -1 when no
         * list is set.
         */
        private int priceStep, recordCount;
        private int plotTop = 0;
        private int stepMinutes = 0;
        private int leftX = 0;
        private int rightX = 0;
        private int topBound = 0;
        private int midY = 0;
        private int bottomY = 0;
        private int lowerMark = 0;
        private int height = 0;
        /**
         * yScale is pixels per price unit, xScale is pixels per point, and quarterStep is a
         * quarter of the plot height in pixels.
         */
        private double yScale = 0;
        private double xScale = 0;
        private double quarterStep = 0;

        public TrendView(Context context) {
            super(context);
            // Also sets the outer context field, replacing the one the outer constructor stored.
            TrendLineViewForMultiColumn.this.context = context;

            rect = new Rect();
            gridPaint = new Paint();
            linePaint = new Paint();
            textPaint = new Paint();

            fontSize = getResources().getDimension(R.dimen.pb_font_14);
            titleColor = getResources().getColor(R.color.pb_color1);
            dimColor = getResources().getColor(R.color.pb_color15);

            // Used to raise the lower labels by one line so their text stays inside the bottom
            // edge.
            fontHeight = PbViewTools.getFontHeight(fontSize);
        }

        /**
         * Derives the pixel geometry from rect, then the price range. For a height of 200:
         * quarterStep is 50, lowerMark is 100, midY is 100 and bottomY is 200. The horizontal step
         * is width / pointCount.
         */
        private void computeScale() {
            rectLeft = rect.left;
            rectRight = rect.right;
            height = rect.height();

            plotTop = 0;
            topBound = plotTop;
            float priceHeight = height - topBound;
            quarterStep = priceHeight / 4;
            lowerMark = (int) (height - 2 * quarterStep);

            midY = (height - topBound) / 2;
            bottomY = height;
            gridPaint.setTextSize(fontSize);
            leftX = rectLeft;
            gridPaint.setTextSize(fontSize);
            rightX = (rectRight);

            chartRight = rightX;
            chartLeft = leftX;

            // Local copy that shadows the outer field for the x step below.
            int pointCount = TrendLineViewForMultiColumn.this.pointCount;
            xScale = (double) (rightX - leftX) / pointCount;
            priceStep = 0;
            recordCount = trendRecords != null ? trendRecords.size() : -1;

            // With no records or no stock record the method returns here: priceStep stays 0 and
            // yScale keeps its previous value.
            if (recordCount <= 0) {
                return;
            }

            if (stockRecord == null) {
                return;
            }

            //取最高、最低价
            int nHigh = 0, nMin = 0;

            // A zero high or low is treated as not reported, and the last clear price is used as
            // the starting extreme instead.
            if (stockRecord.HQRecord.nHighPrice != 0) {
                nHigh = stockRecord.HQRecord.nHighPrice;
            } else {
                nHigh = stockRecord.HQRecord.getnLastClear();
            }
            if (stockRecord.HQRecord.nLowPrice != 0) {
                nMin = stockRecord.HQRecord.nLowPrice;
            } else {
                nMin = stockRecord.HQRecord.getnLastClear();
            }

            // Widens the range with each non-zero price. Zero prices are ignored so that gaps do
            // not pull the minimum to 0.
            for (int i = 0; i < recordCount; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);
                if (trendRecord.now != 0) {
                    nHigh = Math.max(trendRecord.now, nHigh);
                    nMin = Math.min(trendRecord.now, nMin);
                }

                // An average only counts if it lies within a factor of 5 of the last price either
                // way; with a last price of 1000 it must be above 200 and below 5000.
                if (trendRecord.average != 0
                        && trendRecord.average * 5 > stockRecord.HQRecord.nLastPrice &&
                        trendRecord.average < stockRecord.HQRecord.nLastPrice * 5) {
                    nHigh = Math.max(trendRecord.average, nHigh);
                    nMin = Math.min(trendRecord.average, nMin);
                }

                // 均价为0时沿用前一笔均价
                if (trendRecord.average == 0) {
                    // Zero averages are filled in place: each copies its predecessor, and those
                    // before the first average stay 0. The change persists in the caller's list.
                    trendRecord.average = (i == 0) ? 0 : trendRecords.get(i - 1).average;
                }
            }

            // Turns both extremes into distances from the base price. For example, base 1000, high
            // 1050 and low 980 give 50 and 20.
            if (nHigh > 0) {
                nHigh -= lastBasePrice;
                if (nHigh < 0) {
                    nHigh = -nHigh;
                }
            }
            if (nMin > 0) {
                nMin = lastBasePrice - nMin;
                if (nMin < 0) {
                    nMin = -nMin;
                }
            }

            // The larger distance is used on both sides, so the base price stays centred and the
            // range is symmetric.
            int nZf = Math.max(nMin, nHigh);
            // A flat chart gets a default range of four times the table entry picked by
            // PriceDecimal; PriceDecimal 2 gives 4 × 100 = 400.
            if (nZf == 0) {
                int[] stepPriceUnit = {10000, 1000, 100, 10, 1};
                if ((stockRecord.PriceDecimal >= 0)
                        && (stockRecord.PriceDecimal < stepPriceUnit.length)) {
                    nZf = 4 * stepPriceUnit[stockRecord.PriceDecimal];
                }
            }
            // A floor of 2 keeps priceStep at least 1 and the scale finite.
            if (nZf < 2) {
                nZf = 2;
            }

            if (nZf > 0) {
                // Maps the largest deviation onto half the height. With midY 100 and nZf 50,
                // yScale is 2, so a price of 1050 lands at y = 100 − 50 × 2 = 0, the top edge.
                yScale = (double) (bottomY - midY) / nZf;
            }

            // Integer halving: an nZf of 51 gives 25, so the labels show base ± 50.
            priceStep = nZf / 2;
        }

        void recalc() {
            computeScale();
            postInvalidate();
        }

        private void drawAll(Canvas c) {
            drawContent(c);
        }

        /**
         * The geometry is recomputed only when the bounds change, from the values passed in by the
         * layout pass.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            if (changed) {
                rect.set(left, top, right, bottom);
                computeScale();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawAll(canvas);
        }


        /**
         * 加载走势内容
         */
        void drawContent(Canvas canvas) {
            // Without a record nothing is drawn, not even the border.
            if (stockRecord == null) {
                return;
            }

            drawBorder(canvas);
            drawTrend(canvas);
        }

        /**
         * 画走势的边框
         */
        void drawBorder(Canvas c) {
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(2);
            gridPaint.setPathEffect(null);
            gridPaint.setShader(null);
            c.drawRect(rect, gridPaint);
        }

        /**
         * 画走势的曲线
         */
        void drawTrend(Canvas c) {

            if (stockRecord == null)
                return;

            gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Re-read at draw time; null or empty lists stop drawing after the border.
            recordCount = trendRecords != null ? trendRecords.size() : -1;
            if (recordCount <= 0) {
                return;
            }

            PbTrendRecord ele = null;
            // 价格曲线
            double xpos = leftX;

            int xOffset;
            Path path = new Path();
            Path fillPath = new Path();
            // Starts at the base price, and each zero price repeats the last non-zero one, so
            // leading zero records sit on the midline.
            int now = lastBasePrice;
            for (int i = 0; i < recordCount; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);
                // A null record is skipped without advancing x, so the later points move one step
                // left.
                if (trendRecord == null) {
                    continue;
                }
                if (trendRecord.now != 0) {
                    now = trendRecord.now;
                }

                double ybase = midY - (now - lastBasePrice) * yScale;

                // The fill path begins at the bottom-left corner, so joining it back down to
                // bottomY below encloses the area under the line.
                if (i == 0) {
                    path.moveTo((float) xpos, (float) ybase);
                    fillPath.moveTo(leftX, bottomY);
                } else {
                    xpos += xScale;
                    path.lineTo((float) xpos, (float) ybase);
                    fillPath.lineTo((float) xpos, (float) ybase);
                }
            }

            // Drops the fill outline straight down from the last point to the bottom edge.
            fillPath.lineTo((float) xpos, bottomY);
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4.5f);
            linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);

            c.drawPath(path, linePaint);

            //画填充
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(2.5f);
            linePaint.setColor(PbColorConstants.PB_COLOR_TREND_FILLED_NEW);
            c.drawPath(fillPath, linePaint);

            gridPaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
            gridPaint.setStrokeWidth(0.8f);
            gridPaint.setStyle(Paint.Style.STROKE);

            // Dashes of 5 pixels on and 5 off for the grid lines.
            DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            gridPaint.setPathEffect(effects);
            Path gridPath = new Path();
            // Three dashed horizontal lines: the midline, and halfway to the bottom and to the
            // top. With topBound 0, midY 100 and bottomY 200 they fall at 100, 150 and 50.
            gridPath.moveTo(leftX, midY);
            gridPath.lineTo(rightX, midY);
            c.drawPath(gridPath, gridPaint);

            int quarterY = (midY - bottomY) / 2 + bottomY;

            gridPath.moveTo(leftX, quarterY);
            gridPath.lineTo(rightX, quarterY);
            c.drawPath(gridPath, gridPaint);

            quarterY = (topBound - midY) / 2 + midY;
            gridPath.moveTo(leftX, quarterY);
            gridPath.lineTo(rightX, quarterY);
            c.drawPath(gridPath, gridPaint);

            int nTradeField = stockRecord.TradeFields;
            if (nTradeField <= 0) {
                nTradeField = 1;//先按默认交易段画
            }

            // 交易段
            xOffset = 0;
            // One vertical divider at the end of each session except the last, placed at the
            // cumulative minutes times xScale. Each session's offset is truncated to whole pixels
            // before it is added.
            for (int i = 1; i < nTradeField; i++) {
                xOffset += (int) (PbSTD.getMinutes(stockRecord.Start[i - 1],
                        stockRecord.End[i - 1]) * xScale);
                gridPath.moveTo(leftX + xOffset, topBound);
                gridPath.lineTo(leftX + xOffset, bottomY);
                c.drawPath(gridPath, gridPaint);
                gridPath.moveTo(leftX + xOffset, lowerMark);
                gridPath.lineTo(leftX + xOffset, height);
                c.drawPath(gridPath, gridPaint);
            }

            //单个交易段时按三等分画竖线
            if (nTradeField == 1) {
                short start = stockRecord.Start[0];
                short end = stockRecord.End[0];

                int per = PbSTD.getMinutes(start, end) / 3;

                if (per % 30 != 0) {
                    per -= (per % 30);
                }

                xOffset = 0;
                stepMinutes = per;
                for (int i = 0; i < 2; i++) {
                    xOffset += (int) (per * xScale);
                    gridPath.moveTo(leftX + xOffset, topBound);
                    gridPath.lineTo(leftX + xOffset, bottomY);
                    c.drawPath(gridPath, gridPaint);
                    gridPath.moveTo(leftX + xOffset, lowerMark);
                    gridPath.lineTo(leftX + xOffset, height);
                    c.drawPath(gridPath, gridPaint);
                }
            }

            recordCount = trendRecords.size();

            if (recordCount <= 0) {
                return;
            }
            //这里应该要判断是否有均价并进行画线，如果没有就不画均价线
            boolean isDrawLine = false;
            // Checks every record except the last for a positive average; if none has one, the
            // average line and the labels below are not drawn.
            for (int i = 0; i < recordCount - 1; i++) {
                PbTrendRecord trendRecord = trendRecords.get(i);
                if(trendRecord.average > 0) {
                    isDrawLine = true;
                    break;
                }
            }

            if(!isDrawLine) {
                return;
            }

            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2f);
            linePaint.setColor(PbColorConstants.PB_COLOR_AVG_NEW);

            xpos = leftX;
            path.reset();
            // The average line is measured from lastBasePrice, as the price line is.
            int avg = lastBasePrice;
            // Zero averages repeat the last non-zero average, as with prices, so gaps do not drop
            // the line to the base price.
            for (int i = 0; i < recordCount; i++) {
                ele = trendRecords.get(i);

                if (ele == null) {
                    continue;
                }
                if (ele.average != 0) {
                    avg = ele.average;
                }

                double ybase = midY
                        - (yScale * (avg - lastBasePrice));
                if (i == 0) {
                    path.moveTo((float) xpos, (float) ybase);
                } else {
                    xpos += xScale;

                    path.lineTo((float) xpos, (float) ybase);
                }
            }
            c.drawPath(path, linePaint);

            // draw y unit
            gridPaint.setTextSize(fontSize);
            gridPaint.setAntiAlias(true);
            gridPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            gridPaint.setPathEffect(null);
            gridPaint.setShader(null);
            gridPaint.setTextAlign(Paint.Align.LEFT);
            gridPaint.setStrokeWidth(0.5f);
            // The base price label sits at the midline.
            int baseline = midY;

            gridPaint.setColor(Color.GRAY);

            //画基准价文字

            PbViewTools.DrawPrice_ZQ(c,
                    leftX + 2,
                    baseline,
                    lastBasePrice,
                    1,
                    lastBasePrice,
                    stockRecord.PriceDecimal,
                    stockRecord.PriceRate,
                    gridPaint, false);


            // The top label sits at the top edge and shows base + 2 × priceStep, about the top of
            // the range; base 1000 with priceStep 25 gives 1050.
            baseline = (int) (midY - quarterStep * 2);
            gridPaint.setColor(PbColorConstants.PRICE_UP);
            int price = lastBasePrice + priceStep * 2;

            PbViewTools.DrawPrice_ZQ(c,
                    leftX + 2,
                    baseline,
                    price,
                    1,
                    lastBasePrice,
                    stockRecord.PriceDecimal,
                    stockRecord.PriceRate,
                    gridPaint, false);

            // quarterStep is truncated to an int before doubling, and the label is lifted by one
            // font height so it stays above the bottom edge.
            baseline = midY + (int) quarterStep * 2 - fontHeight;
            gridPaint.setColor(PbColorConstants.PRICE_DOWN);
            price = lastBasePrice - priceStep * 2;
            PbViewTools.DrawPrice_ZQ(c,
                    leftX + 2,
                    baseline,
                    price,
                    1,
                    lastBasePrice,
                    stockRecord.PriceDecimal,
                    stockRecord.PriceRate,
                    gridPaint, false);

            //画涨跌幅度
            gridPaint.setTextSize(fontSize);
            baseline = (int) (midY - quarterStep * 2);
            gridPaint.setColor(PbColorConstants.PRICE_UP);
            // The change labels at the right edge use the same ±2 × priceStep offsets from
            // lastBasePrice as the price labels on the left.
            PbViewTools.DrawZDF_ZQ(c,
                    rightX - 2,
                    baseline,
                    priceStep * 2,
                    1,
                    lastBasePrice,
                    true, true
                    , gridPaint, false);

            baseline = (int) (midY + quarterStep * 2 - fontHeight);
            gridPaint.setColor(PbColorConstants.PRICE_DOWN);

            PbViewTools.DrawZDF_ZQ(c,
                    rightX - 2,
                    baseline,
                    -priceStep * 2,
                    1,
                    lastBasePrice,
                    true, true
                    , gridPaint, false);

        }


    }
}
