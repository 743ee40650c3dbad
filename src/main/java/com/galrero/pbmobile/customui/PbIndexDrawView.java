/*
 * Abstract chart view that paints a candlestick price panel with an overlaid main indicator, and
 * below it a sub panel holding one technical indicator. onDraw runs drawBackground,
 * drawIMainIndex, drawISubIndex and drawRule in that order. The main pass sets mKLineNum, which
 * the sub pass then checks, so the sub panel is drawn only after the main pass has run. Subclasses
 * supply the records, the stock record, the cycle, the x offset and the title index through the
 * abstract getters. All drawing reads the panel bound fields (mLineLeft, mKlineTopY, mTechTopY and
 * others), which start at zero here. Indicator choices are positions into lists taken from
 * PbIndexManager; their implementations are cached by IndexId, and each choice is saved back to
 * the manager.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.IndexCaculator;
import com.galrero.pbmobile.customui.indexgraph.IndexInterface;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.indexgraph.PbYCandle;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PbIndexDrawView extends View {

    /**
     * Title colours for the main and sub panels: black first, then the six line colours, so title
     * string i+1 gets the same colour as curve i from INDEX_LINE_COLORS.
     */
    final static int[] INDEX_COLORS_WITH_BLACK = {
            PbColorConstants.COLOR_BLACK_X,
            PbColorConstants.PB_COLOR_INDEX_LINE_1,
            PbColorConstants.PB_COLOR_INDEX_LINE_2,
            PbColorConstants.PB_COLOR_INDEX_LINE_3,
            PbColorConstants.PB_COLOR_INDEX_LINE_4,
            PbColorConstants.PB_COLOR_INDEX_LINE_5,
            PbColorConstants.PB_COLOR_INDEX_LINE_6};

    /**
     * Curve colours by output position; with six entries, drawIndexCurves and drawTechGraph stop
     * after the sixth output of an indicator.
     */
    final static int[] INDEX_LINE_COLORS = {
            PbColorConstants.PB_COLOR_INDEX_LINE_1,
            PbColorConstants.PB_COLOR_INDEX_LINE_2,
            PbColorConstants.PB_COLOR_INDEX_LINE_3,
            PbColorConstants.PB_COLOR_INDEX_LINE_4,
            PbColorConstants.PB_COLOR_INDEX_LINE_5,
            PbColorConstants.PB_COLOR_INDEX_LINE_6};

    /**
     * MAIN_TITLE_COLORS is what drawISubIndex passes for its titles, while TECH_TITLE_COLORS
     * colours the sub panel curves, so sub titles are offset by one colour just like main titles.
     */
    final static int[] MAIN_TITLE_COLORS = INDEX_COLORS_WITH_BLACK;
    final static int[] TECH_TITLE_COLORS = INDEX_LINE_COLORS;

    /**
     * 主图指标
     */
    IndexInterface mMainIndexImpl;
    /**
     * 副图指标
     */
    IndexInterface mSubIndexImpl;

    /**
     * Chosen indicator beans; setMainIndex and setSubIndex derive mMainIndexImpl and mSubIndexImpl
     * from them, and getOutputType reads their OutputType lists to pick how each output is drawn.
     */
    PbIndexBean mMainIndex;
    PbIndexBean mSubIndex;
    /**
     * Positions into selectedSubIndexs and selectedMainIndexs; setNextTechType and setNextMainType
     * advance them and wrap back to zero.
     */
    int mSubIndexPosition;
    int mMainIndexPosition;

    protected final RectF mRectF = new RectF();

    /**
     * Highest high and lowest low of the visible candles, from getCeilKValue; drawHighPrice and
     * drawLowPrice compare each candle against them to place the two price labels.
     */
    protected int mMaxPrice;
    protected int mMinPrice;
    /**
     * Visible window widened by one font height, converted to price units, at each end;
     * drawIMainIndex computes them from the final scale.
     */
    protected int mMaxPriceWithAva;
    protected int mMinPriceWithAva;

    protected int mFontH = 0;
    protected final int RULE_TEXT_COLOR = getResources().getColor(R.color.pb_color15);
    protected final int RULE_BCG_COLOR = getResources().getColor(R.color.pb_color1);

    /**
     * 画图区域左侧
     */
    protected int mLeft = 0;
    /**
     * 画图区域右侧
     */
    protected int mRight = 0;
    /**
     * 主图标题绘制的Y坐标
     */
    protected int mStockPanelY = 0;
    /**
     * Horizontal bounds of the plot area; candles, curves, grid lines and labels are all placed
     * between them.
     */
    protected int mLineLeft = 0;
    protected int mLineRight = 0;

    /**
     * Vertical bounds of the price panel and of the sub panel; mKlineMiddleY is where
     * drawBackground draws the middle dashed line.
     */
    protected int mKlineTopY = 0;
    protected int mKlineBottomY = 0;
    protected int mKlineMiddleY = 0;
    protected int mTechTopY = 0;
    protected int mTechBottomY = 0;
    protected double mLineSpace = 0;
    /**
     * Total record count, written by drawIMainIndex; drawISubIndex returns early while it is zero,
     * and getCeilKValue uses it to bound the start index.
     */
    protected int mKLineNum = 0;

    /**
     * 主图纵向缩放系数
     */
    protected double mDivscale;

    protected boolean m_bScrolling = false;

    /**
     * Created on first use in drawCircleCurve and then reused for every dotted output.
     */
    Paint mCircleDotPaint;
    protected static final int MIN_ITEM_WIDTH = 1;
    protected static final int MAX_KLINE_WIDTH = 25;
    protected static final int DEFAULT_KLINE_WIDTH = 15;
    protected float mFontSize;

    //起始点
    protected int m_iStart;
    //画图分割
    protected int m_iSeparate;
    //数据展示的根数
    protected int m_iShowNum;
    //屏幕展示根数
    protected int m_iScreenNum;

    // 单个多空柱
    protected int m_iItemWidth;
    protected int m_iItemWidth_Base;

    /**
     * Horizontal gap added after each title string in drawTitleString.
     */
    protected int titlePadding;

    /**
     * Vertical space kept free in the sub panel: curves are scaled into the height minus this
     * value and their baseline sits half of it above mTechBottomY.
     */
    protected int subGraphPadding;

    /**
     * Lists shared from PbIndexManager; the position fields index into them, and
     * updateAllSelectedIndexs fetches them again.
     */
    protected ArrayList<PbIndexBean> selectedSubIndexs;
    protected ArrayList<PbIndexBean> selectedMainIndexs;

    private boolean mDefaultIndexEnabled = false;
    /**
     * In simple mode drawTechTitle replaces the sub panel titles with the indicator id drawn in a
     * boxed background.
     */
    private boolean mIsSimpleMode = false;
    boolean mIndexPopDismissed = true;

    Rect mTempRect = new Rect();
    /**
     * Hit box of the sub panel title, computed in drawTechTitle and read by isInTitleArea; before
     * the first sub title is drawn both are zero.
     */
    int mTitleRight;
    int mTitleBottom;

    /**
     * IndexId to implementation map, created on first use by getIndexImpl.
     */
    HashMap<String, IndexInterface> mIndexImplCache;
    AreaClickListener mAreaClickListener;
    /**
     * Paints shared by all draw methods; each method sets the colour, style, width and path effect
     * it needs, because earlier steps leave their own settings behind.
     */
    Paint mTextPaint = new Paint();
    Paint mLinePaint = new Paint();
    Paint mTitleBgPaint;

    /**
     * Radius of the hollow circles drawn for CIRCLEDOT outputs, 2 dp converted to pixels.
     */
    protected int dotCircleRadius;

    /**
     * Sets text metrics, paddings and bar width defaults, then restores the indicators chosen last
     * time from the ids saved in PbIndexManager.
     */
    public PbIndexDrawView(@NonNull Context context, boolean simpleMode) {
        super(context);

        mTextPaint.setAntiAlias(true);

        mTitleBgPaint = new Paint();

        dotCircleRadius = PbDisplayUtils.dp2px(context, 2);

        mFontSize = getResources().getDimension(R.dimen.pb_font_17);
        // Font height is computed once here and reused for title placement, label offsets and the
        // vertical margins of the price panel.
        mFontH = PbViewTools.getFontHeight(mFontSize);

        m_iStart = 0;

        m_iSeparate = 2;

        // Each bar takes m_iItemWidth plus m_iSeparate pixels, so by default 15 + 2 = 17 px per
        // slot.
        m_iItemWidth = DEFAULT_KLINE_WIDTH;
        m_iItemWidth_Base = DEFAULT_KLINE_WIDTH;

        titlePadding = PbDisplayUtils.dp2px(context, 5);

        subGraphPadding = PbDisplayUtils.dp2px(context, 4);

        selectedSubIndexs = PbIndexManager.getInstance().getSelectedSubIndex();

        selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();

        mIsSimpleMode = simpleMode;

        // Otherwise the saved ids are looked up in the selected lists; an id that is missing
        // resolves to position 0, so the first entry is used.
        if (mIsSimpleMode && mDefaultIndexEnabled) {
            setMainIndex(PbIndexManager.getInstance().getIndexByID("MA"));

            setSubIndex(PbIndexManager.getInstance().getIndexByID("VOL"));
        } else {
            String subId = PbIndexManager.getInstance().getPreviousSubIndicatorId();
            String mainId = PbIndexManager.getInstance().getPreviousMainIndicatorId();
            int subIndex = indexOfIndicatorId(selectedSubIndexs, subId);
            int mainIndex = indexOfIndicatorId(selectedMainIndexs, mainId);
            setSelectedSubIndexPosition(subIndex);
            setSelectedMainIndexPosition(mainIndex);
        }
    }

    /**
     * Case-insensitive linear search by IndexId; it returns 0 for a null list, a null id or no
     * match, so a miss looks the same as a match at the first position.
     */
    private int indexOfIndicatorId(ArrayList<PbIndexBean> indexs, String indexId) {
        if (indexs == null || indexId == null) return 0;

        for (int i = 0; i < indexs.size(); i++) {
            if (indexId.equalsIgnoreCase(indexs.get(i).IndexId)) {
                return i;
            }
        }
        return 0;
    }

    public ArrayList<PbIndexBean> getSelectedSubIndexs() {
        return selectedSubIndexs;
    }

    /**
     * Reloads both selected lists and re-resolves the saved ids against them, so the view follows
     * changes made through PbIndexManager; in simple mode with defaults enabled it keeps its fixed
     * indicators.
     */
    public void updateAllSelectedIndexs() {
        if (mIsSimpleMode && mDefaultIndexEnabled) {
            return;
        }
        selectedSubIndexs = PbIndexManager.getInstance().getSelectedSubIndex();
        selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();
        String subId = PbIndexManager.getInstance().getPreviousSubIndicatorId();
        String mainId = PbIndexManager.getInstance().getPreviousMainIndicatorId();
        mSubIndexPosition = indexOfIndicatorId(selectedSubIndexs, subId);
        mMainIndexPosition = indexOfIndicatorId(selectedMainIndexs, mainId);
        setSelectedSubIndexPosition(mSubIndexPosition);
        setSelectedMainIndexPosition(mMainIndexPosition);
    }

    /**
     * Steps to the next sub indicator, wrapping from the last position back to 0, e.g. with three
     * entries, position 2 goes to 3 and is reset to 0.
     */
    protected void setNextTechType() {
        mSubIndexPosition++;
        if (mSubIndexPosition == selectedSubIndexs.size()) {
            mSubIndexPosition = 0;
        }
        setSelectedSubIndexPosition(mSubIndexPosition);
    }

    /**
     * Ignores a null list or a position at or past the end; otherwise switches the sub indicator
     * and saves its id so the next view starts with it.
     */
    public void setSelectedSubIndexPosition(int index) {
        if (selectedSubIndexs == null || index >= selectedSubIndexs.size()) return;

        mSubIndexPosition = index;
        PbIndexBean indicator = selectedSubIndexs.get(index);
        setSubIndex(indicator);
        PbIndexManager.getInstance().savePreviousSubIndicatorId(indicator.IndexId);
    }

    /**
     * Same cycling as setNextTechType, applied to the main panel list.
     */
    protected void setNextMainType() {
        mMainIndexPosition++;
        if (mMainIndexPosition == selectedMainIndexs.size()) {
            mMainIndexPosition = 0;
        }
        setSelectedMainIndexPosition(mMainIndexPosition);
    }

    /**
     * Main panel counterpart of setSelectedSubIndexPosition, saving the chosen id for later views.
     */
    public void setSelectedMainIndexPosition(int index) {
        if (selectedMainIndexs == null || index >= selectedMainIndexs.size()) return;

        mMainIndexPosition = index;
        PbIndexBean indicator = selectedMainIndexs.get(index);
        setMainIndex(indicator);
        PbIndexManager.getInstance().savePreviousMainIndicatorId(indicator.IndexId);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndexView(canvas);
    }

    /**
     * Order matters: the background frame goes under everything, and the main pass must run before
     * the sub pass because it refreshes mKLineNum.
     */
    protected void drawIndexView(Canvas canvas) {
        drawBackground(canvas);

        drawIMainIndex(canvas);
        drawISubIndex(canvas);
        drawRule(canvas);
    }

    /**
     * A touch inside the sub title area reports the view x and the screen y to the listener; the
     * event is still passed to the View default handler, which decides whether it is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (isInTitleArea(x, y)) {
            if (mAreaClickListener != null) {
                mAreaClickListener.onAreaClick(x, (int) event.getRawY());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the popup state and forces a redraw.
     */
    public void setIndexPopWindowOnDismiss(boolean dismissed) {
        mIndexPopDismissed = dismissed;
        invalidate();
    }

    /**
     * Title hit box grown by 10 dp to the right, above and below, e.g. mTitleBottom 500 and
     * mTechTopY 530 with 10 dp of 30 px accept y from 470 to 560.
     */
    private boolean isInTitleArea(int x, int y) {
        int extraPadding = PbDisplayUtils.dp2px(getContext(), 10);
        boolean xBoolean = x >= mLeft && x <= mTitleRight + extraPadding;
        boolean yBoolean = y >= mTitleBottom - extraPadding && y <= mTechTopY + extraPadding;
        return xBoolean && yBoolean;
    }

    /**
     * The implementation is replaced only for a non-null bean.
     */
    protected void setMainIndex(PbIndexBean index) {
        this.mMainIndex = index;
        if (this.mMainIndex != null) {
            mMainIndexImpl = getIndexImpl(this.mMainIndex);
        }
    }

    protected void setSubIndex(PbIndexBean index) {
        this.mSubIndex = index;
        if (this.mSubIndex != null) {
            mSubIndexImpl = getIndexImpl(this.mSubIndex);
        }
    }

    /**
     * One implementation per IndexId is kept and reused on every later switch, so whatever it
     * holds survives changes of selection; a null result from the manager is not cached and is
     * requested again next time.
     */
    private IndexInterface getIndexImpl(PbIndexBean target) {
        if (mIndexImplCache == null) {
            mIndexImplCache = new HashMap<>();
        }
        IndexInterface impl = mIndexImplCache.get(target.IndexId);
        if (impl != null) return impl;
        impl = PbIndexManager.getInstance().createIndexImpl(target);
        if (impl != null) {
            mIndexImplCache.put(target.IndexId, impl);
        }
        return impl;
    }

    /**
     * 主图指标绘制
     *
     * @param canvas
     */
    protected void drawIMainIndex(Canvas canvas) {
        // Main pass: price range of the visible candles, widened by the indicator values, gives
        // one scale used by candles, curves and price labels alike.
        double[][] index = new double[0][];
        ArrayList<PbKLineRecord> kLineRecordList = getKLineRecords();
        if (kLineRecordList == null) return;
        mKLineNum = kLineRecordList.size();
        if (mKLineNum == 0) return;
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord == null) return;
        int cycle = getCycle();
        int xOffset = getXOffset();
        int kIndex = getKIndex();
        // Clamps the count to the records left after m_iStart, e.g. 100 records, start 80 and 50
        // shown gives 20.
        int showNum = Math.min(m_iShowNum, kLineRecordList.size() - m_iStart);
        //计算绘制K线的上下限
        Pair<Integer, Integer> pair = getCeilKValue(kLineRecordList, m_iStart, showNum);
        mMaxPrice = pair.first;
        mMinPrice = pair.second;
        if (mMainIndexImpl != null) {
            index = mMainIndexImpl.getIndexData(m_iStart,
                    mKLineNum, getKLineRecords(), m_iShowNum);
        }
        // Indicator values outside the candle range stretch the window, so curves stay inside the
        // panel.
        pair = getCeilValue(pair, index, m_iStart, showNum);
        int max = pair.first;
        int min = pair.second;
        // 最大值，最小值确定后，计算缩放系数。
        double scale = (double) (mKlineBottomY - mKlineTopY - mFontH * 2)
                / (max - min);
        // Continuing the example, 20 / 1.8 truncates to 11 units, giving 1211 and 989.
        mMaxPriceWithAva = (int) (mFontH / scale) + max;
        mMinPriceWithAva = min - (int) (mFontH / scale);
        // 绘制主图指标前先绘制蜡烛
        mDivscale = scale;
        // Candles are drawn first so that the indicator curves paint over them.
        drawKCandle(canvas, min, xOffset, scale, kLineRecordList);
        // 绘制标题
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setTextAlign(Align.LEFT);
        if (mMainIndexImpl != null) {
            drawMainTitle(canvas, mMainIndexImpl.getTitles(index, kIndex, getStockRecord()), INDEX_COLORS_WITH_BLACK, titlePadding);
        }
        // 绘制指标曲线
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Style.STROKE);
        // Rounded joins of 3 px soften the corners between curve segments.
        CornerPathEffect currentEffect = new CornerPathEffect(3);

        mLinePaint.setPathEffect(currentEffect);
        // Per-output counts of leading slots to skip while the indicator has too few records for
        // its period.
        int[] starts = getStarts(mMainIndexImpl, index.length, m_iStart);
        drawIndexCurves(canvas, min, scale, index, starts);
        // 绘制左边时间
        drawLeftTimeText(canvas, cycle, kLineRecordList);
        // 绘制右边时间
        drawRightTimeText(canvas, cycle, kLineRecordList);
        drawYPrice(canvas, max, min, 5);
    }

    public void setSubIndexNameClickListener(AreaClickListener listener) {
        this.mAreaClickListener = listener;
    }

    /**
     * 副图指标绘制
     *
     * @param canvas 画布
     */
    protected void drawISubIndex(Canvas canvas) {

        // Sub pass: draws only when an implementation and bean exist and the main pass found
        // records; scales the indicator values into the sub panel and draws titles, guide lines, a
        // zero line, the curves and the two axis labels.
        if (mSubIndexImpl != null) {
            if (mSubIndex == null) return;
            ArrayList<PbKLineRecord> kLineRecordList = getKLineRecords();
            if (kLineRecordList == null) return;
            if (mKLineNum == 0 || kLineRecordList.size() <= 0) return;
            PbStockRecord stockRecord = getStockRecord();
            if (stockRecord == null) return;
            double[][] index = mSubIndexImpl.getIndexData(m_iStart, mKLineNum, kLineRecordList, m_iShowNum);
            if (index.length == 0) {
                return;
            }
            // The implementation may report a fixed range and a minimum span; both feed
            // getCeilTechValue.
            Pair<Double, Double> rangeValue = null;
            double scaleBase = 0;
            if (mSubIndexImpl.getRangeValue() != null) {
                rangeValue = mSubIndexImpl.getRangeValue().first;
                scaleBase = mSubIndexImpl.getRangeValue().second;
            }
            Pair<Double, Double> pair = getCeilTechValue(index, rangeValue, scaleBase);
            double max = pair.first;
            double min = pair.second;
            // 绘制标题
            mTextPaint.setTextAlign(Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_A);
            drawTechTitle(canvas, mSubIndexImpl.getTitles(index, getKIndex(), getStockRecord()), MAIN_TITLE_COLORS);

            // Axis label strings; entry 0 is drawn at the top and entry 1 at the bottom, and
            // drawTechHorizontalLines parses them back in that order as max and min.
            String[] coordinates = mSubIndexImpl.getYCoordinates(max, min, getStockRecord());
            // 绘制虚线部分
            double[] list = mSubIndex.getHorizontalLinesArray();
            if (list.length > 0) {
                drawTechHorizontalLines(canvas, list, coordinates);
            }

            PbLog.d("maxmin", "PbIndex max:" + max + " min:" + String.valueOf(min) + " showNum:" + String.valueOf(m_iShowNum));
            // 最大值，最小值确定后，计算缩放系数。
            double curveScale = (double) (mTechBottomY - mTechTopY - subGraphPadding) / (max - min);
            // Pixel row of value zero; with mTechTopY 600 and mTechBottomY 700 in that example it
            // is 700 - 4 - 46 = 650. drawTechColorStick starts its bars here.
            int zeroLineY = mTechBottomY - subGraphPadding / 2 - (int) ((0 - min) * curveScale + 0.5);
            // The zero line is drawn only when the indicator asks for it and the row lies strictly
            // inside the panel.
            if (mSubIndexImpl.drawZeroLine() && zeroLineY > mTechTopY && zeroLineY < mTechBottomY) {
                mLinePaint.setAntiAlias(false);
                mLinePaint.setColor(Color.GRAY);
                // Dotted pattern of 1 px on and 1 px off.
                DashPathEffect dottedEffect = new DashPathEffect(new float[]{1, 1}, 0);
                mLinePaint.setPathEffect(dottedEffect);
                Path currentPath = new Path();
                currentPath.moveTo(mLineLeft, zeroLineY);
                currentPath.lineTo(mLineRight, zeroLineY);
                canvas.drawPath(currentPath, mLinePaint);
            }

            // 绘制副图曲线，并以min和celveScale作为参数
            int[] starts = getStarts(mSubIndexImpl, index.length, m_iStart);
            drawTechGraph(canvas, min, curveScale, zeroLineY, index, starts);

            // Without two label strings the axis labels are skipped; the curves are already drawn.
            if (coordinates == null || coordinates.length < 2) {
                return;
            }
            // 绘制左上方的指数值
            mTextPaint.setTextSize(mFontSize);
            mTextPaint.setTextAlign(Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            int current_fontH = PbViewTools.getFontHeight(mFontSize);
            int minWidth = (int) mTextPaint.measureText(coordinates[0]);
            // Upper label at the panel top, lower label one font height above the panel bottom,
            // both 2 px in from the left edge.
            PbViewTools.DrawText(canvas, coordinates[0], mLineLeft + 2, mLineLeft + 2 + minWidth, mTechTopY, 0, mTextPaint);
            int maxWidth = (int) mTextPaint.measureText(coordinates[1]);
            PbViewTools.DrawText(canvas, coordinates[1], mLineLeft + 2, mLineLeft + 2 + maxWidth, mTechBottomY - current_fontH, 0, mTextPaint);
        }
    }

    /**
     * Draws each sub output by its type: L as a curve, COLORSTICK as bars from the zero line,
     * VOLSTICK as volume bars from the bottom; other types draw nothing, and outputs past the
     * sixth are dropped.
     */
    protected void drawTechGraph(Canvas canvas, double min, double curveScale, int zeroLineY, double[][] index, int[] starts) {
        for (int i = 0; i < index.length; i++) {
            if (i >= TECH_TITLE_COLORS.length) {
                return;
            }
            int start = Math.max(starts[i], 0);
            String outputType = getOutputType(mSubIndex, i);
            if (outputType.equals("L")) {
                drawTechCurve(canvas, start, index[i], m_iStart + start, min, curveScale, TECH_TITLE_COLORS[i]);
            } else if (outputType.equals("COLORSTICK")) {
                drawTechColorStick(canvas, start, index[i], m_iStart + start, min, curveScale, zeroLineY);
            } else if (outputType.equals("VOLSTICK")) {
                drawVolStick(canvas, index[i], getKLineRecords(), curveScale);
            }
        }
    }

    /**
     * Volume bars indexed by absolute record position, unlike the curves. Heights are value times
     * scale measured from the panel bottom, with min not subtracted. x advances for every slot,
     * including skipped ones, so bars stay under their candles.
     */
    protected void drawVolStick(Canvas canvas, double[] data, ArrayList<PbKLineRecord> kLineRecordList, double scale) {
        PbKLineRecord kline = null;
        int xOffset = getXOffset();
        mTextPaint.setStyle(Style.FILL);
        int itemStep = m_iItemWidth + m_iSeparate;
        int startX = mLineLeft + 1 + itemStep * xOffset;
        int lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
        for (int i = 0; i < m_iShowNum; i++) {
            int currentIndex = m_iStart + i;
            // A slot past the end of the record list has no bar but still takes its width.
            kline = (currentIndex >= 0 && currentIndex < kLineRecordList.size()) ? kLineRecordList.get(currentIndex) : null;
            if (kline != null && !isInvalidValue(data[currentIndex])) {
                double y = data[currentIndex] * scale;
                int startY = mTechBottomY - 1 - (int) (y + 0.5);
                // A bar whose top would fall outside the panel is left out entirely rather than
                // cut short.
                if (startY >= mTechTopY && startY <= mTechBottomY) {
                    double close = kline.close;
                    double open = kline.open;
                    // Colour rule: red when close is above open, green when below; on a tie,
                    // compare with the previous close, and on a further tie repeat the last
                    // colour. The first record on a tie is red.
                    if (close > open) {
                        mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        mTextPaint.setStyle(Style.FILL);
                        lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    } else if (close < open) {
                        mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                        mTextPaint.setStyle(Style.FILL);
                        lastColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                    } else {
                        if (currentIndex > 0) {
                            if (kLineRecordList.get(currentIndex).close > kLineRecordList.get(currentIndex - 1).close) {
                                mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                                mTextPaint.setStyle(Style.FILL);
                                lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                            } else if (kLineRecordList.get(currentIndex).close < kLineRecordList.get(currentIndex - 1).close) {
                                mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                                mTextPaint.setStyle(Style.FILL);
                                lastColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                            } else {
                                mTextPaint.setColor(lastColor);
                                if (lastColor == PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED) {
                                    mTextPaint.setStyle(Style.FILL);
                                } else {
                                    mTextPaint.setStyle(Style.FILL);
                                }
                            }
                        } else {
                            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            mTextPaint.setStyle(Style.FILL);
                            lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        }
                    }
                    Rect rect = new Rect();
                    rect.set(startX, startY, startX + m_iItemWidth, mTechBottomY);
                    canvas.drawRect(rect, mTextPaint);
                }
            }
            startX += m_iItemWidth + m_iSeparate;
        }
    }

    /**
     * A missing bean, a missing type list or a position past its end all default to "L", so such
     * outputs are drawn as plain curves.
     */
    private String getOutputType(PbIndexBean indexBean, int pos) {
        if (indexBean == null || indexBean.OutputType == null) {
            return "L";
        }
        if (pos > indexBean.OutputType.size() - 1) {
            return "L";
        }
        return indexBean.OutputType.get(pos);
    }

    /**
     * Range of the visible sub values; zeros and NaN are skipped, so neither seeds the range. With
     * nothing usable both stay 0 and max becomes 100, or scaleBase if larger. A fixed range then
     * only widens the result.
     */
    protected Pair<Double, Double> getCeilTechValue(double[][] result, Pair<Double, Double> rangeValue, double scaleBase) {
        double max = 0;
        double min = 0;
        int showNum = 0;
        boolean firstValue = true;
        for (int i = 0; i < result.length; i++) {
            // Each output is clamped to its own length, since outputs may differ in size.
            showNum = Math.min(m_iShowNum, result[i].length - m_iStart);
            for (int startIndex = 0; startIndex < showNum; startIndex++) {
                double value = result[i][m_iStart + startIndex];
                if (value == 0 || isInvalidValue(value)) {
                    continue;
                }
                if (firstValue) {
                    max = value;
                    min = max;
                    firstValue = false;
                } else {
                    max = Math.max(max, value);
                    min = Math.min(min, value);
                }
            }
        }

        if (max <= min) {
            max = min + Math.max(100, scaleBase);
        }
        if (rangeValue != null) {
            max = Math.max(max, rangeValue.first);
            min = Math.min(min, rangeValue.second);
        }
        return new Pair<>(max, min);
    }

    /**
     * Starts from the record at start, so an out-of-range start leaves 0 and 0 and yields 0..6000.
     * A flat window, e.g. all prices 2000, becomes 2000..8000, which keeps the scale divisor
     * nonzero.
     */
    protected Pair<Integer, Integer> getCeilKValue(ArrayList<PbKLineRecord> mapKtotalAll, int start, int showNum) {
        int high = 0;
        int low = 0;
        if (start >= 0 && start < mKLineNum) {
            high = mapKtotalAll.get(start).high;
            low = mapKtotalAll.get(start).low;
            for (int i = 0; i < showNum; i++) {
                if (start + i >= mapKtotalAll.size()) {
                    break;
                }
                high = Math.max(mapKtotalAll.get(start + i).high, high);
                low = Math.min(mapKtotalAll.get(start + i).low, low);
            }
        }
        if (high <= low) {
            high = low + 6000;
        }
        return new Pair<>(high, low);
    }

    /**
     * Widens the candle range with indicator values at the same absolute positions, skipping zero
     * and NaN; each comparison result is truncated to int.
     */
    protected Pair<Integer, Integer> getCeilValue(Pair<Integer, Integer> curRange, double[][] result, int start, int showNum) {
        int high = curRange.first;
        int low = curRange.second;
        if (start >= 0 && start < mKLineNum) {
            for (int i = 0; i < result.length; i++) {
                for (int j = 0; j < showNum; j++) {
                    if (start + j >= result[i].length) {
                        break;
                    }
                    double value = result[i][start + j];
                    if (value == 0 || isInvalidValue(value)) continue;
                    high = (int) (Math.max(value, high));
                    low = (int) (Math.min(value, low));
                }
            }
        }
        return new Pair<>(high, low);
    }

    /**
     * Decimals and rate from the stock record, 0 when there is none; both go to PbViewTools for
     * price text.
     */
    protected int getPriceDecimal() {
        PbStockRecord stockRecord = getStockRecord();
        return stockRecord != null ? (int) stockRecord.PriceDecimal : 0;
    }

    protected int getPriceRate() {
        PbStockRecord stockRecord = getStockRecord();
        return stockRecord != null ? stockRecord.PriceRate : 0;
    }

    /**
     * Leading slots to skip per output: period minus one, less the records already scrolled past,
     * never below zero. E.g. period 10 at start 3 skips 6 slots; at start 20 it skips none. A null
     * implementation skips nothing.
     */
    public int[] getStarts(IndexInterface indexImpl, int dimen, int start) {
        int[] result = new int[dimen];
        if (indexImpl == null) {
            return result;
        }
        int[] periodParams = indexImpl.getPeriodParams(dimen);
        for (int i = 0; i < dimen; i++) {
            result[i] = Math.max(periodParams[i] - 1 - start, 0);
        }
        return result;
    }

    /**
     * Main outputs of type L become curves and CIRCLEDOT become dots; any other type is not drawn
     * in the main panel.
     */
    private void drawIndexCurves(Canvas canvas, double min, double curveScale, double[][] dataLine, int[] starts) {
        for (int i = 0; i < dataLine.length; i++) {
            if (i >= INDEX_LINE_COLORS.length) {
                return;
            }
            int start = Math.max(starts[i], 0);
            String outputType = getOutputType(mMainIndex, i);
            if (outputType.equals("L")) {
                drawCurve(canvas, min, start, dataLine[i], start + m_iStart, curveScale, INDEX_LINE_COLORS[i]);
            } else if (outputType.equals("CIRCLEDOT")) {
                drawCircleCurve(canvas, min, start, dataLine[i], start + m_iStart, curveScale, INDEX_LINE_COLORS[i]);
            }
        }
    }

    /**
     * Sets the title hit box used by isInTitleArea: from mLeft to the width of the indicator id
     * plus two spaces, and from 4 px above the title row down to mTechTopY. Simple mode clears the
     * given list and leaves only the id, drawn over a filled, bordered box.
     */
    protected void drawTechTitle(Canvas canvas, List<String> strings, int[] titleColors) {
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setTextAlign(Align.LEFT);
        mTitleRight = mLeft + (int) mTextPaint.measureText(mSubIndex.IndexId) + (int) mTextPaint.measureText("  ");
        mTitleBottom = mTechTopY - mFontH - 4;
        int y = mTechTopY - mFontH;
        if (mIsSimpleMode) {
            Rect rect = new Rect();
            rect.set(0, mTitleBottom, mTitleRight, mTechTopY);
            mTitleBgPaint.setColor(PbColorConstants.PB_COLOR_INDEX_TITLE_BG);
            mTitleBgPaint.setStyle(Style.FILL);
            canvas.drawRect(rect, mTitleBgPaint);

            mTitleBgPaint.setColor(PbColorConstants.PB_COLOR_INDEX_TITLE_BG_BORDER);
            mTitleBgPaint.setStyle(Style.STROKE);
            canvas.drawRect(rect, mTitleBgPaint);
            strings.clear();
            strings.add(mSubIndex.IndexId);
        }
        drawTitleString(canvas, strings, titleColors, y, titlePadding);
    }

    protected void drawMainTitle(Canvas canvas, List<String> strings, int[] mainTitleColors, int titlePadding) {
        drawTitleString(canvas, strings, mainTitleColors, mStockPanelY, titlePadding);
    }

    /**
     * Titles run left to right, each advancing by its width plus padding. The colour follows the
     * list position, so an empty string is skipped but still uses up its colour; drawing stops
     * once positions pass the colour table.
     */
    protected void drawTitleString(Canvas canvas, List<String> strings, int[] mainTitleColors, int stockPanelY, int titlePadding) {
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setTextAlign(Align.LEFT);
        int startX = mLineLeft;
        for (int i = 0; i < strings.size(); i++) {
            if (TextUtils.isEmpty(strings.get(i))) {
                continue;
            }
            if (i >= mainTitleColors.length) {
                return;
            }
            mTextPaint.setColor(mainTitleColors[i]);
            PbViewTools.DrawText(canvas, strings.get(i), startX, mLineRight, stockPanelY, 0, mTextPaint);
            startX += (int) mTextPaint.measureText(strings.get(i)) + titlePadding;
        }
    }

    /**
     * Missing values are recognised with IndexCaculator.isNaN, so NaN means no data throughout.
     */
    private boolean isInvalidValue(double value) {
        return IndexCaculator.isNaN(value);
    }

    /**
     * Slot x is mLineLeft + 1 + slot * step + width / 2, and y uses the same mapping as getYCandle
     * so curves line up with the candles. The loop moves x before plotting, so the first point is
     * slot start + 1. E.g. left 10, width 15, gap 2: x starts at 18 and the first point is at 35.
     * NaN and off-panel points are skipped, and the path joins across them.
     */
    protected void drawCurve(Canvas canvas, double min, int start, double[] values,
                             int dataStartIndex, double curveScale, int curColor) {
        int xOffset = m_iItemWidth + m_iSeparate;
        int startX = mLineLeft + 1 + start * xOffset + m_iItemWidth / 2;
        int startY;
        Path currentPath = new Path();
        boolean isFirstDrawCurvePoint = true;
        for (int i = 1; i < m_iShowNum - start; i++) {
            int currentIndex = dataStartIndex + i;
            if (currentIndex >= values.length) {
                break;
            }
            startX = startX + xOffset;
            if (!isInvalidValue(values[currentIndex])) {
                startY = mKlineBottomY - mFontH - (int) ((values[currentIndex] - min) * curveScale + 0.5);
                if (startY < mKlineTopY || startY > mKlineBottomY) {
                    continue;
                }
                if (isFirstDrawCurvePoint) {
                    currentPath.moveTo(startX, startY);
                    isFirstDrawCurvePoint = false;
                }
                currentPath.lineTo(startX, startY);
            }
        }

        mLinePaint.setColor(curColor);
        CornerPathEffect currentEffect = new CornerPathEffect(3);
        mLinePaint.setPathEffect(currentEffect);
        mLinePaint.setStrokeWidth(2);
        canvas.drawPath(currentPath, mLinePaint);
    }

    /**
     * Same x and y mapping as drawCurve, but each valid point becomes a hollow circle instead of a
     * joined path.
     */
    private void drawCircleCurve(Canvas canvas, double min, int start, double[] values,
                                 int dataStartIndex, double curveScale, int curColor) {
        int xOffset = m_iItemWidth + m_iSeparate;
        int startX = mLineLeft + 1 + start * xOffset + m_iItemWidth / 2;
        int startY;
        if (mCircleDotPaint == null) {
            mCircleDotPaint = new Paint();
        }
        mCircleDotPaint.setAntiAlias(true);
        mCircleDotPaint.setColor(curColor);
        mCircleDotPaint.setStrokeWidth(2);
        mCircleDotPaint.setStyle(Style.STROKE);
        for (int i = 1; i < m_iShowNum - start; i++) {
            int currentIndex = dataStartIndex + i;
            if (currentIndex >= values.length) {
                break;
            }
            startX = startX + xOffset;
            if (!isInvalidValue(values[currentIndex])) {
                startY = mKlineBottomY - mFontH - (int) ((values[currentIndex] - min) * curveScale + 0.5);
                if (startY < mKlineTopY || startY > mKlineBottomY) {
                    continue;
                }
                canvas.drawCircle(startX, startY, dotCircleRadius, mCircleDotPaint);
            }
        }
    }

    /**
     * 绘制副图曲线函数
     *
     * @param canvas       画布
     * @param start        指标线有的前面空出几个点不画
     * @param values       画线的值
     * @param min          画布最小值
     * @param curveScale   缩放系数
     * @param curColor     画线的颜色
     */
    protected void drawTechCurve(Canvas canvas, int start,
                                 double[] values, int dataStartIndex, double min,
                                 double curveScale, int curColor) {
        // Sub panel version of drawCurve: the baseline is half the padding above mTechBottomY,
        // matching the zero line row, and points outside the panel are skipped.
        int xOffset = m_iItemWidth + m_iSeparate;
        int startX = mLineLeft + 1 + start * xOffset + m_iItemWidth / 2;
        int startY;
        Path currentPath = new Path();
        boolean isFirstDrawCurvePoint = true;
        for (int i = 1; i < m_iShowNum - start; i++) {
            int currentIndex = dataStartIndex + i;
            if (currentIndex >= values.length) {
                break;
            }
            startX = startX + xOffset;
            if (isInvalidValue(values[currentIndex])) {
                continue;
            }
            startY = mTechBottomY - subGraphPadding / 2 - (int) ((values[currentIndex] - min) * curveScale + 0.5);
            if (startY < mTechTopY || startY > mTechBottomY) {
                continue;
            }
            if (isFirstDrawCurvePoint) {
                currentPath.moveTo(startX, startY);
                isFirstDrawCurvePoint = false;
            }
            currentPath.lineTo(startX, startY);
        }

        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(curColor);
        CornerPathEffect currentEffect = new CornerPathEffect(3);
        mLinePaint.setPathEffect(currentEffect);
        mLinePaint.setStrokeWidth(2);
        canvas.drawPath(currentPath, mLinePaint);
    }

    /**
     * 绘制彩色柱状
     *
     * @param canvas       画布
     * @param start        指标线有的前面空出几个点不画
     * @param values       画线的值
     * @param min          画布最小值
     * @param curveScale   缩放系数
     */
    protected void drawTechColorStick(Canvas canvas, int start, double[] values, int dataStartIndex, double min, double curveScale, int baseY) {
        // Vertical bars from baseY (the zero line row) to each value, red for values above zero
        // and green otherwise. When baseY lies outside the panel no bar is drawn at all.
        mLinePaint.setAntiAlias(false);
        int xOffset = m_iItemWidth + m_iSeparate;

        int startX = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * start
                + m_iItemWidth / 2;
        int startY;
        for (int i = 1; i < m_iShowNum - start; i++) {
            int currentIndex = dataStartIndex + i;
            if (currentIndex >= values.length) {
                break;
            }

            startX = startX + xOffset;
            if (isInvalidValue(values[currentIndex])) {
                continue;
            }
            startY = mTechBottomY - subGraphPadding / 2 - (int) ((values[currentIndex] - min) * curveScale + 0.5);
            if (startY < mTechTopY || startY > mTechBottomY) {
                continue;
            }
            if (baseY < mTechTopY || baseY > mTechBottomY) {
                continue;
            }

            if (values[currentIndex] > 0) {
                mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
            } else {
                mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
            }

            canvas.drawLine(startX, baseY, startX, startY, mLinePaint);
        }
    }


    /**
     * Scale comes from the parsed label strings, so lines match the printed labels. E.g. labels 80
     * and 20 over 92 px give about 1.53 px per unit, and level 50 lands 4 + 46 px above the
     * bottom. Rows on or beyond the panel edges are skipped.
     */
    protected void drawTechHorizontalLines(Canvas canvas, double[] horizontal, String[] coordinates) {
        if (coordinates == null || coordinates.length < 2) {
            return;
        }
        mLinePaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
        mLinePaint.setStrokeWidth(0.8f);

        // Dash pattern of 5 px on and 5 px off, starting 1 px into the pattern.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mLinePaint.setPathEffect(dashPathEffect);
        int maxHeight = mTechBottomY - mTechTopY - subGraphPadding;
        Path path = new Path();

        Double max = PbSTD.StringToDouble(coordinates[0]);
        Double min = PbSTD.StringToDouble(coordinates[1]);

        Double scale = maxHeight / (max - min);

        for (int i = 0; i < horizontal.length; i++) {
            int y = (int) (mTechBottomY - subGraphPadding / 2 - (horizontal[i] - min) * scale);
            if (y <= mTechTopY || y >= mTechBottomY) {
                continue;
            }
            path.moveTo(mLineLeft, y);
            path.lineTo(mLineRight, y);
            canvas.drawPath(path, mLinePaint);
        }
    }


    /**
     * Places percentage levels in the sub panel. When all levels share a sign (isAllPositive),
     * 0..100 spans the full height and a negative level is shifted up by 100. Mixed signs map
     * -100..100 over the height, e.g. 100 px and level -50 gives 25 px above the bottom. Levels 0
     * and ±100 are skipped as they fall on the frame.
     */
    protected void drawTechDashPath(Canvas canvas, int[] horizontal) {
        mLinePaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
        mLinePaint.setStrokeWidth(0.8f);
        Path path = new Path();
        double rate = mTechBottomY - mTechTopY;

        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mLinePaint.setPathEffect(dashPathEffect);

        double y;
        boolean isAllPositive = false;
        int pos = 0, neg = 0;
        for (int i = 0; i < horizontal.length; i++) {
            if (horizontal[i] >= 0) {
                pos++;
            } else {
                neg++;
            }
        }
        if (pos == horizontal.length || neg == horizontal.length) {
            isAllPositive = true;
        }

        for (int i = 0; i < horizontal.length; i++) {
            int testVal = Math.abs(horizontal[i]);
            if (testVal == 0 || testVal == 100) {
                continue;
            }
            if (isAllPositive) {
                if (horizontal[i] >= 0) {
                    y = mTechBottomY - rate * horizontal[i] / 100;
                } else {
                    y = mTechBottomY - rate * (horizontal[i] + 100) / 100;
                }
            } else {
                y = mTechBottomY - rate * (100 + horizontal[i]) / 200;
            }
            if (y >= mTechBottomY || y <= mTechTopY) {
                continue;
            }
            path.moveTo(mLineLeft, (int) y);
            path.lineTo(mLineRight, (int) y);
            canvas.drawPath(path, mLinePaint);
        }
    }

    /**
     * Converts prices to pixel rows, e.g. bottom 500, font 20, min 1000, scale 1.8 and close 1100
     * give 500 - 20 - 180 = 300. Open and high are limited to rows no smaller than mKlineTopY, and
     * low and close to rows no larger than mKlineBottomY.
     */
    protected PbYCandle getYCandle(int min, PbKLineRecord kline, double yScale) {
        PbYCandle candle = new PbYCandle();
        candle.open = mKlineBottomY - mFontH
                - (int) ((kline.open - min) * yScale + 0.5);
        candle.high = mKlineBottomY - mFontH
                - (int) ((kline.high - min) * yScale + 0.5);
        candle.low = mKlineBottomY - mFontH
                - (int) ((kline.low - min) * yScale + 0.5);
        candle.close = mKlineBottomY - mFontH
                - (int) ((kline.close - min) * yScale + 0.5);
        candle.open = Math.max(candle.open, mKlineTopY);
        candle.high = Math.max(candle.high, mKlineTopY);
        candle.low = Math.min(candle.low, mKlineBottomY);
        candle.close = Math.min(candle.close, mKlineBottomY);
        return candle;
    }

    /**
     * Walks the visible records from the x offset slot. An open, high or low of zero or less is
     * replaced by the close and written back into the record, so the list keeps the filled value.
     * Each candle can get the high or low label before its body is drawn.
     */
    protected void drawKCandle(Canvas canvas, int min, int xOffset,
                               double yScale, ArrayList<PbKLineRecord> kLineRecordList) {
        PbKLineRecord kline = null;
        mLinePaint.setAntiAlias(false);
        mLinePaint.setPathEffect(null);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setStyle(Style.FILL);
        int startX = mLineLeft + (m_iItemWidth + m_iSeparate) * xOffset + 1;
        boolean highShown = false;
        boolean lowShown = false;
        int lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
        for (int i = 0; i < m_iShowNum; i++) {
            if (m_iStart + i >= kLineRecordList.size()) {
                break;
            }
            kline = kLineRecordList.get(m_iStart + i);
            if (kline.open <= 0) {
                kline.open = kline.close;
            }
            if (kline.high <= 0) {
                kline.high = kline.close;
            }
            if (kline.low <= 0) {
                kline.low = kline.close;
            }
            PbYCandle candle = getYCandle(min, kline, yScale);
            // Wick x at the bar centre, e.g. width 15 puts it 7 px from the bar's left edge.
            int dx = startX + (m_iItemWidth - 1) / 2;
            highShown = drawHighPrice(canvas, startX, highShown, kline, candle.high);
            lowShown = drawLowPrice(canvas, startX, lowShown, kline, candle.low);
            lastColor = drawKRect(canvas, startX, dx, lastColor, i, kline, candle, kLineRecordList);
            startX += m_iItemWidth + m_iSeparate;
        }
    }

    /**
     * Rising candles get a red body from close to open; falling ones get a green body from open to
     * close. When rounding makes both rows equal, the body is 1 px tall. An unchanged candle gets
     * a horizontal line at open and a full wick, coloured like drawVolStick's tie rule. The chosen
     * colour is returned and carried to the next candle.
     */
    protected int drawKRect(Canvas canvas, int startX, int dx, int lastColor, int i,
                            PbKLineRecord kline, PbYCandle candle, ArrayList<PbKLineRecord> kLineRecordList) {
        int open = candle.open;
        int high = candle.high;
        int low = candle.low;
        int close = candle.close;
        if (kline.close > kline.open) {
            mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
            mLinePaint.setStyle(Style.FILL);
            lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
            Rect rect = new Rect();
            if (open == close) {
                rect.set(startX, close - 1, startX + m_iItemWidth, open);
            } else {
                rect.set(startX, close, startX + m_iItemWidth, open);
            }
            canvas.drawRect(rect, mLinePaint);
            canvas.drawLine(dx, close, dx, high, mLinePaint);
            canvas.drawLine(dx, open, dx, low, mLinePaint);
        } else if (kline.close >= kline.open) {
            int currentIndex = m_iStart + i;
            if (currentIndex > 0) {
                if (kLineRecordList.get(currentIndex).close > kLineRecordList.get(currentIndex - 1).close) {
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                } else if (kLineRecordList.get(currentIndex).close < kLineRecordList.get(currentIndex - 1).close) {
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    lastColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                } else {
                    mLinePaint.setColor(lastColor);
                }
            } else {
                mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                lastColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
            }
            canvas.drawLine(startX, open, startX + m_iItemWidth, open, mLinePaint);
            canvas.drawLine(dx, high, dx, low, mLinePaint);
        } else {
            mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
            mLinePaint.setStyle(Style.FILL);
            lastColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
            Rect rect = new Rect();
            if (open == close) {
                rect.set(startX, open - 1, startX + m_iItemWidth, close);
            } else {
                rect.set(startX, open, startX + m_iItemWidth, close);
            }
            canvas.drawRect(rect, mLinePaint);
            canvas.drawLine(dx, close, dx, low, mLinePaint);
            canvas.drawLine(dx, open, dx, high, mLinePaint);
        }
        return lastColor;
    }

    /**
     * Labels only the first candle whose low equals mMinPrice, at its low row. The label starts at
     * the candle x, or is moved left to end 2 px inside mLineRight if it would run past, e.g.
     * right 700, x 680, width 60 puts it at 638.
     */
    protected boolean drawLowPrice(Canvas canvas, int startX, boolean lowShown, PbKLineRecord kline, int dy) {
        if (kline.low == mMinPrice) {
            if (!lowShown) {
                int pricedecimal = getPriceDecimal();
                int priceunit = getPriceRate();

                // 画最低价格
                mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                mTextPaint.setStyle(Style.FILL_AND_STROKE);
                mTextPaint.setTextSize(mFontSize);
                mTextPaint.setTextAlign(Align.LEFT);
                int text_w = (int) mTextPaint.measureText(PbViewTools
                        .getStringByPrice(mMinPrice, 1, pricedecimal, priceunit));
                int textRight = startX + text_w;
                int labelX;
                if (textRight > mLineRight) {
                    labelX = mLineRight - text_w - 2;
                } else {
                    labelX = startX;
                }
                PbViewTools.DrawPrice(canvas, labelX, dy, mMinPrice, 1,
                        mMinPrice, pricedecimal, priceunit, mTextPaint, true);
                lowShown = true;
            }
        }
        return lowShown;
    }

    /**
     * Same rule as drawLowPrice for the first candle reaching mMaxPrice, with the label raised one
     * font height above the high row.
     */
    protected boolean drawHighPrice(Canvas canvas, int startX, boolean highShown, PbKLineRecord kline, int dy) {
        if (kline.high == mMaxPrice) {
            if (!highShown) {
                int pricedecimal = getPriceDecimal();
                int priceunit = getPriceRate();

                // 画最高价格
                mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                mTextPaint.setStyle(Style.FILL_AND_STROKE);
                mTextPaint.setTextSize(mFontSize);
                mTextPaint.setTextAlign(Align.LEFT);
                int text_w = (int) mTextPaint.measureText(PbViewTools
                        .getStringByPrice(mMaxPrice, 1, pricedecimal, priceunit));
                int textRight = startX + text_w;
                int labelY = 0;
                int labelX;
                if (textRight > mLineRight) {
                    labelX = mLineRight - text_w - 2;
                    labelY = dy - mFontH;
                } else {
                    labelX = startX;
                    labelY = dy - mFontH;
                }
                PbViewTools.DrawPrice(canvas, labelX, labelY, mMaxPrice, 1,
                        mMaxPrice, pricedecimal, priceunit, mTextPaint, true);
                highShown = true;
            }
        }
        return highShown;
    }

    protected void drawYPrice(Canvas canvas, double top, double bottom, int labelCount) {
        // Five labels start at the window minimum and go up by a quarter of the range. Example:
        // 1000..1200 gives 1000, 1050, 1100, 1150 and 1200. The bottom label is raised one font
        // height so that it stays inside the box.
        int dis = (int) ((top - bottom) / (labelCount - 1));
        // Labels are spaced evenly over six grid spacings; dis is truncated, so with a range of
        // 1003 the step is 250 and the top label shows 1000 above the bottom.
        int step = (int) (6 * mLineSpace) / (labelCount - 1);
        mTextPaint.setStyle(Style.FILL_AND_STROKE);
        mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setTextAlign(Align.LEFT);
        int decimalRate = getPriceDecimal();
        int decimalUnit = getPriceRate();
        for (int i = 0; i < labelCount; i++) {
            int showPrice = (int) (bottom + dis * i);
            int y = 0;
            if (i == 0) {
                y = mKlineBottomY - mFontH;
            } else {
                y = mKlineBottomY - step * i;
            }
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y, showPrice, 1,
                    showPrice, decimalRate, decimalUnit, mTextPaint, true);
        }
    }

    /**
     * Date of the first visible record, or "----" when m_iStart is outside the list, left-aligned
     * 2 px in, in the font-high band under the price panel.
     */
    protected void drawLeftTimeText(Canvas canvas, int period, ArrayList<PbKLineRecord> kLineRecordList) {
        int currentIndex = m_iStart;
        String leftTime = currentIndex >= 0 && currentIndex < kLineRecordList.size() ? getTimeText(period, kLineRecordList.get(currentIndex)) : "----";
        mTextPaint.setStyle(Style.FILL_AND_STROKE);

        float textSize = getResources().getDimension(R.dimen.pb_font_17);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Align.LEFT);
        mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
        int left = (int) mTextPaint.measureText(leftTime);
        PbViewTools.DrawText(canvas, leftTime, mLineLeft + 2, mLineLeft + 2 + left, mKlineBottomY, mKlineBottomY + mFontH, mTextPaint);
    }

    /**
     * Uses the last slot of the window, so with fewer records than slots it shows "----", e.g. 50
     * records, start 40 and 20 shown asks for index 59. The text is right-aligned 2 px inside
     * mLineRight.
     */
    protected void drawRightTimeText(Canvas canvas, int period, ArrayList<PbKLineRecord> kLineRecordList) {
        int currentIndex = m_iStart + m_iShowNum - 1;
        String rightTime = currentIndex >= 0 && currentIndex < kLineRecordList.size() ? getTimeText(period, kLineRecordList.get(currentIndex)) : "----";
        mTextPaint.setStyle(Style.FILL_AND_STROKE);

        float textSize = getResources().getDimension(R.dimen.pb_font_17);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Align.LEFT);
        mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
        int right = (int) mTextPaint.measureText(rightTime);
        PbViewTools.DrawText(canvas, rightTime, mLineRight - 2 - right, mLineRight - 2, mKlineBottomY, mKlineBottomY + mFontH, mTextPaint);
    }

    /**
     * Periods 1 to 3 split the eight-character date string 4-2-2 with dashes, falling back to the
     * raw string if it is shorter. Other periods show its last four characters plus hh:mm built
     * from time divided by 100.
     */
    private String getTimeText(int period, PbKLineRecord kLineRecord) {
        switch (period) {
            // 周期1、2、3只显示日期，其余显示日期和时间
            case 1:
            case 2:
            case 3: {
                String currentDate = PbSTD.getDateSringyyyymmdd(kLineRecord.date);
                try {
                    return String.format("%s-%s-%s", currentDate.substring(0, 4), currentDate.substring(4, 6), currentDate.substring(6, 8));
                } catch (Exception e) {
                }
                return PbSTD.getDateSringyyyymmdd(kLineRecord.date);
            }
            default:
                String dateStr = PbSTD.getDateSringyyyymmdd(kLineRecord.date);
                String lastFour = dateStr.length() >= 4 ? dateStr.substring(dateStr.length() - 4, dateStr.length()) : dateStr;
                return lastFour + " " + PbSTD.getTimeSringhhmm(kLineRecord.time / 100);
        }
    }

    /**
     * 绘制蜡烛图边框
     *
     * @param canvas 画布
     */
    protected void drawBackground(Canvas canvas) {
        mLinePaint.setAntiAlias(true);
        mLinePaint.setPathEffect(null);
        mLinePaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setStrokeWidth(2f);
        canvas.drawLine(mLineLeft, mKlineTopY - mFontH + 1, mLineRight,
                mKlineTopY - mFontH + 1, mLinePaint);
        canvas.drawLine(mLineLeft, mKlineBottomY, mLineRight,
                mKlineBottomY, mLinePaint);

        canvas.drawLine(mLineLeft, mKlineTopY - mFontH + 1, mLineLeft,
                mKlineBottomY, mLinePaint);
        canvas.drawLine(mLineRight, mKlineTopY - mFontH + 1, mLineRight,
                mKlineBottomY, mLinePaint);
        canvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY,
                mLinePaint);// 指标两边框线
        canvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY,
                mLinePaint);// 指标两边框线
        canvas.drawLine(mLineLeft, mTechTopY, mLineLeft, mTechBottomY,
                mLinePaint);
        canvas.drawLine(mLineRight, mTechTopY, mLineRight, mTechBottomY,
                mLinePaint);
        // 主图 中间虚线
        mLinePaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
        mLinePaint.setStrokeWidth(0.8f);
        Path currentPath = new Path();
        currentPath.moveTo(mLineLeft, mKlineMiddleY);
        currentPath.lineTo(mLineRight, mKlineMiddleY);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5,
                5, 5}, 1);
        mLinePaint.setPathEffect(dashPathEffect);
        canvas.drawPath(currentPath, mLinePaint);

        currentPath.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace * 1.5));
        currentPath.lineTo(mLineRight, (int) (mKlineTopY + mLineSpace * 1.5));
        canvas.drawPath(currentPath, mLinePaint);

        currentPath.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace * 4.5));
        currentPath.lineTo(mLineRight, (int) (mKlineTopY + mLineSpace * 4.5));
        canvas.drawPath(currentPath, mLinePaint);

        currentPath.moveTo(mLineLeft, mKlineTopY);
        currentPath.lineTo(mLineRight, mKlineTopY);
        canvas.drawPath(currentPath, mLinePaint);
    }

    /**
     * 边框内的线，默认不绘制
     *
     * @param canvas 画布
     */
    protected void drawRule(Canvas canvas) {
    }

    /**
     * Receives the view x and the screen y of a tap inside the sub title area.
     */
    interface AreaClickListener {
        void onAreaClick(int x, int y);
    }

    /**
     * Record position whose values getTitles turns into the title strings.
     */
    protected abstract int getKIndex();

    protected abstract PbStockRecord getStockRecord();

    /**
     * Period code handed to getTimeText to choose between date-only and date-with-time labels.
     */
    protected abstract int getCycle();

    /**
     * Number of empty slots left before the first candle; candles and volume bars both start after
     * them.
     */
    protected abstract int getXOffset();

    /**
     * Record list read several times per draw; drawKCandle writes filled-in prices back into its
     * records.
     */
    protected abstract ArrayList<PbKLineRecord> getKLineRecords();
}
