/*
 * Shows a landscape K-line chart: the outer FrameLayout puts the inner KLine drawing view in a
 * horizontal row, with an optional side panel one sixth of the screen wide, and picks the record
 * list from PbGlobalData by cycle. KLine reads the outer records, stock record and selection
 * through its overridden getters, so outer and inner share one set of state: selectIndex,
 * crossLineY, scrollOffset and mPopinfoFlag. The host forwards gestures through the outer on*
 * methods; they move the visible window (m_iStart, m_iShowNum), the bar width or the selection,
 * and then invalidate. drawLandRule reads that state to paint the crosshair with its price and
 * time labels. onLayout must run before the window math means anything, because layoutRects sets
 * the bar area that getShowNum divides into slots.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbLandScapeKLineView extends FrameLayout
{
    public static final String TAG = "PbLandScapeKLineView";

    /**
     * Values for mFQType; the field starts at KLINE_FQ_NO, and drawFQType overwrites it with
     * whatever type it is given.
     */
    public static final int KLINE_FQ_NO			= 0;
    public static final int KLINE_FQ_QIAN		= 1;
    public static final int KLINE_FQ_HOU		= 2;

    private KLine  kLineView;
    /**
     * Set by initData (only when loadData is true), by SetCycle, or to an empty list by
     * resetKLineData; it stays null until then, and dataInit returns early on null.
     */
    private ArrayList<PbKLineRecord> klineRecords;
    /**
     * SetCycle maps 1, 2 and 3 to the day, week and month arrays, and 6, 8, 9, 10 and 11 to the
     * minute array. drawLandRule treats 1 to 3 as date-only periods.
     */
    private int	cycle      = 1;
    public  int mFQType    = KLINE_FQ_NO;
    public  boolean 		mbKLineRequesting  = false;

    /**
     * Set true when a scroll ends with m_iStart at 0, or when zooming out leaves more slots than
     * records.
     */
    public boolean mbKLineDataOver;
    public boolean mbKLineInFirst;

    private PbStockRecord stockRecord;
    /**
     * While true, drawLandRule paints the crosshair and labels; only ShowPopTitle sets it and only
     * DismissTitle clears it.
     */
    public boolean  mPopinfoFlag;

    private int kLineTop;
    /**
     * Index into klineRecords of the highlighted bar; dataInit moves it to the last record unless
     * the popup is showing.
     */
    private int selectIndex;
    /**
     * Pixel y of the horizontal crosshair line: either the raw touch y, or the y of the selected
     * close when crossLineFollowKline is set.
     */
    private int crossLineY;
    /**
     * Number of newest bars hidden to the right of the window; 0 shows the newest record.
     * onScrollLine changes it, getShowNum derives m_iStart from it and resetParam zeroes it.
     */
    private int scrollOffset;
    /**
     * Read once in initData from preferences, defaulting to false; later preference changes are
     * not seen by this instance.
     */
    private boolean crossLineFollowKline;

    private boolean loadData = true;//是否加载数据
    private boolean showRightPanel = true;//是否显示右侧面板

    private Context 	context;
    private PbGlobalData globalData;
    private DisplayMetrics screenMetrics;
    private Pb_LandScape_Ctrl_Kline_RightPanel 	rightPanel;
    private PbBaseFragment fragment;

    /**
     * Field initializers run after super(context), so getResources is usable here; layoutRects
     * uses leftPadding as the inset on both sides of the bar area.
     */
    private final int leftPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
    private final int rightPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14) - 3;

    /**
     * initData must run before initLayout, because initLayout sizes children from screenMetrics
     * and gives the panel the same loadData flag.
     */
    public PbLandScapeKLineView(Context context, boolean loadData, boolean showRightPanel) {
        super(context);
        this.showRightPanel = showRightPanel;
        this.context = context;
        this.loadData = loadData;
        initData(context);
        initLayout(context);
    }

    private void initData(Context context) {
        globalData = PbGlobalData.getInstance();
        screenMetrics = PbViewTools.getScreenSize(context);
        this.crossLineFollowKline = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        if (loadData) {
            this.klineRecords = globalData.getLandKLineDataArray();
        }
    }

    private void initLayout(Context context) {
        FrameLayout baseLayout = new FrameLayout(context);

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout klineAndTechLayout = new LinearLayout(context);
        klineAndTechLayout.setOrientation(LinearLayout.VERTICAL);
        kLineView = new KLine(context);
        klineAndTechLayout.addView(kLineView);

        // Integer math multiplies before dividing: a 1920 px wide screen gives 1600 px to the
        // chart and 320 px to the panel.
        if (showRightPanel) {
            itemLayout.addView(klineAndTechLayout, new FrameLayout.LayoutParams(screenMetrics.widthPixels * 5/6,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenMetrics.widthPixels/6,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rightPanel = new Pb_LandScape_Ctrl_Kline_RightPanel(context, kLineView, loadData);
            // Starts the panel's selection at the chart's current sub-indicator, so both show the
            // same choice.
            rightPanel.setSelection(kLineView.mSubIndexPosition);
            itemLayout.addView(rightPanel, params);
        } else {
            itemLayout.addView(klineAndTechLayout, new FrameLayout.LayoutParams(screenMetrics.widthPixels,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        baseLayout.addView(itemLayout);
        this.addView(baseLayout);
    }

    /**
     * drawFQType calls this fragment's updateView; until this is called, drawFQType only stores
     * the type.
     */
    public void initFragment(PbBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setKLineTop(int kLineTop) {
        this.kLineTop = kLineTop;
    }

    public void updateData(PbStockRecord record) {
        this.stockRecord = record;
    }

    /**
     * Because DismissTitle runs after dataInit, a popup that is showing at call time leaves
     * selectIndex at the 0 set by resetParam; otherwise dataInit moves it to the last record.
     */
    public void resetKLineParam() {
        PbLog.i("KLineView", "resetKLineParam");
        this.kLineView.resetParam();
        this.kLineView.dataInit(false);
        DismissTitle(false);
    }

    /**
     * With an empty list, getShowNum returns early and drawLandRule draws nothing.
     */
    public void resetKLineData(){
        this.klineRecords = new ArrayList<PbKLineRecord>();
    }

    /**
     * Only swaps the list; it neither redraws nor resets scrolling, so callers follow with
     * updateAllData or resetKLineParam.
     */
    public void SetCycle(int cycle) {
        this.cycle = cycle;

        ArrayList<PbKLineRecord> kLineArray  = null;
        if (this.cycle == 1) {
            kLineArray = globalData.getLandKLineDataArray();
        } else if (this.cycle == 2) {
            kLineArray = globalData.getLandKLineWeekArray();
        } else if (this.cycle == 3) {
            kLineArray = globalData.getLandKLineMonthArray();
        } else if (this.cycle == 8 || this.cycle == 6 || this.cycle ==9 || this.cycle == 11 || this.cycle == 10) {
            kLineArray = globalData.getLandKLineMinArray();
        } else {
            kLineArray = globalData.getLandKLineDataArray();
        }
        this.klineRecords = kLineArray;
    }

    /**
     * Returns the record at index 0, or null when the list is null or empty.
     */
    public PbKLineRecord getFirstKLine() {
        PbKLineRecord kLineRecord = null;
        if (klineRecords != null && klineRecords.size() > 0) {
            kLineRecord = klineRecords.get(0);
        }
        return kLineRecord;
    }

    /**
     * Non-positive values are ignored; the new m_iStart is not clamped or redrawn here.
     */
    public void setStartIndexAdd(int addValue) {
        this.kLineView.setStartIndexAdd(addValue);
    }

    public int GetCycle() {
        return this.cycle;
    }

    public void onTouchLine(MotionEvent event) {
        this.kLineView.onTouchLine(event);
    }

    public void onLongPressLine(MotionEvent event) {
        this.kLineView.onLongPressLine(event);
    }

    public void onMoveLine(MotionEvent event) {
        this.kLineView.onMoveLine(event);
    }

    public void onScrollLine(float posY,float distanceX,float distanceY) {
        this.kLineView.onScrollLine(posY, distanceX, distanceY);
    }

    public void onScaleLine(float width) {
        this.kLineView.onScaleLine(width);
    }

    public void onZoomStop() {
        this.kLineView.onZoomStop();
    }

    /**
     * If the popup flag is set, ShowPopTitle checks the index and stock record again and dismisses
     * the popup when either is now invalid.
     */
    public void updateAllData(boolean resetIndex) {
        if (this.kLineView != null) {
            this.kLineView.updateAllData(resetIndex);
        }
        if (showRightPanel && rightPanel != null) {
            this.rightPanel.updateData(this.stockRecord, screenMetrics.heightPixels / 3);
        }
        if (mPopinfoFlag) {
            ShowPopTitle();
        }
    }

    public void updateKLineIndexs() {
        if(this.kLineView != null) {
            this.kLineView.updateAllSelectedIndexs();
            this.invalidate();
        }
    }

    public void updateWithHistory() {
        if (this.kLineView != null) {
            this.kLineView.updateWithHistory();
        }
        if (showRightPanel && rightPanel != null) {
            this.rightPanel.updateData(this.stockRecord, screenMetrics.heightPixels / 3);
        }
    }

    public ArrayList<PbKLineRecord> getKLineData(){
		return this.klineRecords;
    }

    public int getCurrentSelectIndex(){
		return this.selectIndex;
    }

    /**
     * Only sets the flag, and only when selectIndex is inside klineRecords and stockRecord is
     * non-null; drawLandRule relies on both. Callers invalidate afterwards.
     */
    public void ShowPopTitle() {
        if(this.selectIndex < 0 || this.selectIndex >= klineRecords.size()){
            DismissTitle(false);
            return;
        }

        if (stockRecord == null) {
            DismissTitle(false);
            return;
        }

        mPopinfoFlag = true;
    }

    /**
     * Redraws only when asked, and then only the chart, not this container.
     */
    public void DismissTitle(boolean isInvalidateView) {
        this.mPopinfoFlag = false;
        if (isInvalidateView) {
            if (this.kLineView != null) {
                this.kLineView.invalidate();
            }
        }
    }

    public void setFQEnable(boolean isEnable){
        if (rightPanel != null) {
            rightPanel.setFQEnable(isEnable);
        }
    }
    /**
     * A non-static inner class, so it reads and writes the outer view's records, selection and
     * scroll fields directly.
     */
    public class KLine extends PbIndexDrawView {
        private final int labelTextColor = getResources().getColor(R.color.pb_color15);
        private final int crossLineColor = getResources().getColor(R.color.pb_color1);

        /**
         * Pinch pixels per one-pixel change in bar width: 1920 / 25 = 76 on a 1920 px wide screen.
         */
        int scaleStep = screenMetrics.widthPixels / 25;

        public KLine(Context context) {
            super(context, false);
        }

        public void drawFQType(int type){
            mFQType = type;
            if(fragment != null){
                fragment.updateView();
            }
        }

        /**
         * 根据mTempRect计算K线区和指标区的位置
         */
        private void layoutRects() {
            // Example with mTempRect.bottom 500 and mFontH 20: mKlineTopY 20, mTechBottomY 490,
            // mLineSpace (490-20-40)/8 = 53.75, mTechTopY 382, mKlineBottomY 342 and mKlineMiddleY
            // 180. The 2*mFontH gap between the chart and the indicator area holds the time label
            // drawn by drawLandRule.
            mLeft = mTempRect.left;
            mRight = mTempRect.right;
            mStockPanelY = 0;

            mLineLeft = mLeft + leftPadding;
            mLineRight = mTempRect.right - leftPadding;

            mKlineTopY = mStockPanelY + mFontH;
            mTechBottomY = mTempRect.bottom-10;
            mLineSpace = ((double) (mTechBottomY - mKlineTopY - mFontH * 2))
                    / (double) 8;
            mTechTopY = (int) (mTechBottomY - mLineSpace * 2);
            mKlineBottomY = mTechTopY - mFontH * 2;
            mKlineMiddleY = (int) (mKlineBottomY - mLineSpace * 3);
        }

        /**
         * Does not recompute the window; callers follow it with dataInit.
         */
        public void resetParam() {
            scrollOffset = 0;
            m_iItemWidth = DEFAULT_KLINE_WIDTH;
            m_iItemWidth_Base = m_iItemWidth;
            selectIndex = 0;
        }

        public void setStartIndexAdd(int addValue) {
            if (addValue > 0) {
                m_iStart = m_iStart + addValue;
            }
        }

        /**
         * 初始化K线数量、选中位置和价格范围
         */
        private void dataInit(boolean reset) {
            PbLog.i(TAG, "dataInit");
            if (klineRecords == null) {
                return;
            }
            // Prices are zeroed and the window is recomputed from scrollOffset and the current bar
            // width, so a call after a cycle change keeps any old scroll offset.
            mKLineNum = klineRecords.size();
            if (!mPopinfoFlag && mKLineNum > 0) {
                selectIndex = mKLineNum - 1;
                PbLog.d("KLineView", "dataInit--->m_iIndex = " + selectIndex +", mKLineNum = " + mKLineNum);
            }

            mMaxPrice = 0;
            mMinPrice = 0;
            mMaxPriceWithAva = 0;
            mMinPriceWithAva = 0;

            getShowNum();
        }

        public void updateAllData(boolean resetIndex) {
            dataInit(resetIndex);
            invalidate();
        }

        public void updateWithHistory() {
            dataInit(false);
            invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Positions are computed only when the geometry actually changes; until the first
            // layout, the line bounds used by getShowNum are unset.
            if(changed){
                mTempRect.set(left, top, right, bottom);

                PbLog.d(TAG, "onLayout--->" + "top = " + mTempRect.top + ", bottom = " + mTempRect.bottom +
                        ", left = " + mTempRect.left + ", right = " + mTempRect.right);

                layoutRects();//确定各控件位置
                dataInit(false);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        protected ArrayList<PbKLineRecord> getKLineRecords() {
            return klineRecords;
        }

        @Override
        protected PbStockRecord getStockRecord() {
            return stockRecord;
        }

        @Override
        protected int getCycle() {
            return cycle;
        }

        @Override
        protected int getKIndex() {
            return selectIndex;
        }

        @Override
        protected void drawRule(Canvas canvas) {
            // Passes the outer shared state, so drawing always reflects the latest selection and
            // crosshair y.
            drawLandRule(canvas, mPopinfoFlag, crossLineFollowKline, crossLineY, selectIndex, cycle, klineRecords);
        }

        @Override
        protected int getXOffset() {
            return 0;
        }

        /**
         * 计算起始位置和显示的K线数量
         */
        private void getShowNum() {

            mKLineNum = klineRecords.size();
            if (mKLineNum <= 0) {
                return;
            }

            // Example: a 1000 px line area, 8 px bars and a 2 px gap give 998 / 10 = 99 slots.
            // With 300 records and scrollOffset 10, m_iStart is 300-99-10 = 191 and m_iShowNum is
            // 99.
            m_iScreenNum = (this.mLineRight - this.mLineLeft - 2)
                    / (m_iItemWidth + m_iSeparate);
            if (m_iScreenNum <= 0) {
                return;
            }

            m_iStart = mKLineNum - m_iScreenNum - scrollOffset;

            if (mKLineNum >= m_iScreenNum) {
                m_iStart = mKLineNum - scrollOffset - m_iScreenNum;
            }
            // With fewer records than slots, or an offset past the oldest bar, the window starts
            // at the first record.
            if(m_iStart < 0 || mKLineNum < m_iScreenNum){
                m_iStart = 0;
            }

            m_iShowNum = mKLineNum - m_iStart - scrollOffset;
            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }
            if (m_iShowNum > mKLineNum) {
                m_iShowNum = mKLineNum;
            }
            // If the window would run past the end, it restarts at 0 rather than shrinking.
            if (m_iStart + m_iShowNum > mKLineNum) {
                m_iStart = 0;
            }

            PbLog.d("istart", " is push :\n land scape. istart:" + m_iStart + " klineNum:"
                    + mKLineNum + " screenNum:" + m_iScreenNum);
        }

        /**
         * 计算X在K线列表中的位置，限制在当前显示范围内
         */
        private int indexAt(int x) {
            // Example: mLineLeft 30, bar 8 and gap 2, m_iStart 191, x 155: (155-30-1)/10 = 12, so
            // the index is 203. The result is then clamped to the visible bars.
            int index = (x - mLineLeft - 1) / (m_iItemWidth + m_iSeparate)
                    + m_iStart;

            if (index < m_iStart) {
                index = m_iStart;
            } else if (index >= (m_iStart + m_iShowNum)) {
                index = m_iStart + m_iShowNum - 1;
            }
            return index;
        }

        /**
         * KLine长按，显示十字线
         */
        public void onLongPressLine(MotionEvent ev) {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + ev.getAction());

            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // crossLineY is updated even when the press is ignored below.
            crossLineY = y;
            // A scale gesture sets m_bScrolling; the first long press afterwards only clears it.
            if (m_bScrolling) {
                m_bScrolling = false;
                return;
            }

            if (x > mLineLeft && x < mLineRight) {
                selectIndex = indexAt(x);
                setCrossLineY(y);
                ShowPopTitle();
            }else if(x > mLineLeft && x < mLineRight && y > mTechTopY && y < mTechBottomY){//添加对技术指标的点击
                if(rightPanel != null) {
                    setNextTechType();
                    rightPanel.setSelection(mSubIndexPosition);
                }
            }else{
                DismissTitle(false);
            }
            invalidate();
        }

        /**
         * KLine触摸，切换主图或副图指标，或隐藏十字线
         */
        public void onTouchLine(MotionEvent ev) {
            PbLog.d(TAG, "------------------onTouchLine------------------" + ev.getAction());

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            // Lifting the finger moves the selection to the rightmost visible bar, even when the
            // event is then returned from below.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                selectIndex = m_iStart + m_iShowNum - 1;
            }

            // While a pinch is in progress the tap is consumed here, after the up-event selection
            // change above.
            if (m_bScrolling) {
                m_bScrolling = false;
                PbLog.d(TAG, "------------------onTouchLine------------------" + m_bScrolling);
                return;
            }


            // A tap in the main chart cycles the main indicator, but if the popup is showing, the
            // tap only dismisses it.
            if (x > mLineLeft && x < (mLineRight) && y > mKlineTopY
                    && y < mKlineBottomY) {//上半部分的线的点击
                if (!mPopinfoFlag) {// 没有显示详细信息的悬浮窗
                    setNextMainType();
                } else {// 如果有详细信息悬浮窗，点击则结束显示并隐藏
                    DismissTitle(false);
                }
            } else if (x > mLineLeft && x < (mLineRight) && y > mTechTopY
                    && y < mTechBottomY) {//下半部分指标的点击
                if (!mPopinfoFlag) {//没有显示详细信息的悬浮窗
                    if(rightPanel != null) {
                        setNextTechType();
                        rightPanel.setSelection(mSubIndexPosition);
                    }
                } else {// 如果有详细信息悬浮窗，点击则结束显示并隐藏
                    DismissTitle(false);
                }
            } else {
                DismissTitle(false);
            }
            invalidate();
        }

        private int xAt(int index) {
            // Center x of a bar: with mLineLeft 30, gap 2, bar 8 and index m_iStart+3, this gives
            // 32+30+4 = 66.
            int iLeft  = mLineLeft + m_iSeparate;
            int iRight = iLeft + (index - m_iStart) * (m_iItemWidth + m_iSeparate);
            return  (iRight + m_iItemWidth/2);
        }

        /**
         * KLine平移，更新十字线
         */
        public void onMoveLine(MotionEvent ev) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            crossLineY = y;
            // The bounds here are mLeft..mRight, wider than the line area, and indexAt clamps the
            // result.
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (x > mLeft && x < mRight) {
                    selectIndex = indexAt(x);
                    setCrossLineY(y);
                    ShowPopTitle();
                }
                invalidate();
            }
        }

        /**
         * KLine平移 更新m_iStart和偏移量
         */
        public void onScrollLine(float posY, float distanceX, float distanceY) {
            // Only drags inside the main chart band scroll; drags over the indicator area are
            // ignored.
            if ( posY < mKlineTopY || posY > mKlineBottomY) {
                return;
            }

            int deltaWidth = m_iItemWidth + m_iSeparate;

            int distance = Math.abs((int) distanceX);
            if (distance > deltaWidth) {
                if (mPopinfoFlag) {// 移动的时候隐藏pop信息
                    DismissTitle(false);
                }

                // Only whole bar steps count. A drag of one step or less is dropped, not
                // accumulated. A distanceX of -50 with a 17 px step moves 2 bars toward older records.
                int step = distance / deltaWidth;

                if (distanceX < 0) {
                    m_iStart = m_iStart - step;
                    scrollOffset = scrollOffset + step;
                } else {// 侧滑
                    // A forward drag is ignored when every record already fits on screen.
                    if (m_iScreenNum > klineRecords.size()) {
                        return;
                    }

                    m_iStart = m_iStart + step;
                    scrollOffset = scrollOffset - step;
                }

                // Keeps the window full at the newest end; when there are fewer records than
                // slots, the next check lifts a negative bound back to 0.
                if (m_iStart > mKLineNum - m_iScreenNum) {
                    m_iStart = mKLineNum - m_iScreenNum;
                }
                if (m_iStart < 0) {
                    m_iStart = 0;
                }

                // The upper bound is applied last, so with fewer records than slots scrollOffset
                // can end up negative; getShowNum then still caps m_iShowNum at the record count.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }

                if (scrollOffset > mKLineNum - m_iScreenNum) {
                    scrollOffset = mKLineNum - m_iScreenNum;
                }

                if(m_iStart==0){
                    mbKLineDataOver = true;
                }else{
                    mbKLineDataOver = false;
                }

                // getShowNum derives m_iStart again from scrollOffset, so the offset decides the
                // window; the m_iStart arithmetic above only feeds mbKLineDataOver.
                getShowNum();
                // After a scroll, the selection moves to the newest visible bar.
                selectIndex = m_iStart + m_iShowNum - 1;
                invalidate();
            }
        }

        /**
         * KLine伸缩 更新K线图指标曲线
         */
        public void onScaleLine(float scale) {
            DismissTitle(false);
            // Stays true until onZoomStop; meanwhile touches and long presses are consumed once.
            this.m_bScrolling = true;
            if (scale > 0) {
                // The cast applies to scale before integer division, which truncates toward zero.
                // With scaleStep 76 and a base of 8, a scale of 230 gives 3 + 8 = 11, capped at
                // MAX_KLINE_WIDTH.
                m_iItemWidth = (int) scale / scaleStep + m_iItemWidth_Base;
                if (m_iItemWidth > MAX_KLINE_WIDTH) {
                    m_iItemWidth = MAX_KLINE_WIDTH;
                }
            } else {
                // A scale of -160 with step 76 and base 8 gives -2 + 8 = 6, floored at
                // MIN_ITEM_WIDTH.
                m_iItemWidth = (int) scale / scaleStep + m_iItemWidth_Base;
                if (m_iItemWidth < MIN_ITEM_WIDTH) {
                    m_iItemWidth = MIN_ITEM_WIDTH;
                }
                // Compares the slot count from before this zoom, since getShowNum has not yet
                // recomputed it.
                if(m_iScreenNum > klineRecords.size()){
                    mbKLineDataOver = true;
                }
            }

            getShowNum();
            invalidate();
        }

        public void onZoomStop() {
            // Each pinch computes widths relative to the width in effect when the previous gesture
            // ended.
            m_iItemWidth_Base = m_iItemWidth;
            m_bScrolling = false;
        }

        /**
         * 根据十字线是否跟随K线，设置十字线的Y坐标
         */
        private void setCrossLineY(int y) {
            if(crossLineFollowKline) {
                // An out-of-range index leaves crossLineY at the raw touch y set by the caller.
                if(selectIndex < 0 || selectIndex >= klineRecords.size()){
                    return;
                }

                PbKLineRecord kLine = klineRecords.get(selectIndex);
                if (kLine == null || m_iStart < 0 || m_iStart >= mKLineNum)
                    return;
                // Maps the close onto the chart through the lowest price and mDivscale, adding 0.5
                // to round to the nearest pixel.
                y = mKlineBottomY - (int) ((kLine.close - mMinPriceWithAva)
                        * (mDivscale) + 0.5);
                // Only the bottom is clamped here; a close above the range is clamped to
                // mKlineTopY in drawLandRule.
                if (y > mKlineBottomY) // 越界处理
                    y = mKlineBottomY;
                crossLineY = y;
            } else {
                crossLineY = y;
            }
        }

        protected void drawLandRule(Canvas canvas, boolean popInfoShown, boolean followKline,
                                    int crossY, int index, int period, ArrayList<PbKLineRecord> kLineData)
        {
            // Nothing is drawn for an empty list, or unless the popup flag is set.
            if (kLineData.size() <= 0) {
                return;
            }
            if (popInfoShown) {
                int iLeft = mLineLeft + 2 ;
                // Center of the selected bar, measured from mLineLeft + 2.
                int drawLongitudeX = iLeft + (index - m_iStart)*(m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;

                {
                    mLinePaint.setAntiAlias(true);
                    mLinePaint.setStyle(Paint.Style.STROKE);
                    mLinePaint.setColor(crossLineColor);

                    // The one Path keeps its segments, so each drawPath call strokes every segment
                    // added so far.
                    Path path = new Path();
                    path.moveTo(drawLongitudeX, mKlineTopY);
                    path.lineTo(drawLongitudeX, mKlineBottomY);
                    canvas.drawPath(path, mLinePaint);

                    path.moveTo(drawLongitudeX, mTechTopY);
                    path.lineTo(drawLongitudeX, mTechBottomY);

                    canvas.drawPath(path, mLinePaint);

                    int middleY = 0;
                    int maxPrice = mMaxPriceWithAva;
                    int minPrice = mMinPriceWithAva;

                    int baseY = crossY;

                    // After clamping into the main band, the range check below always passes.
                    if (baseY >= mKlineBottomY)
                        baseY = mKlineBottomY;
                    if (baseY <= mKlineTopY)
                        baseY = mKlineTopY;

                    middleY = baseY;
                    if ( (middleY >= mKlineTopY) && (middleY <= mKlineBottomY)) {
                        path.moveTo(mLineLeft, middleY);
                        path.lineTo(mLineRight, middleY);

                        canvas.drawPath(path, mLinePaint);

                        mTextPaint.setColor(crossLineColor);
                        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        mTextPaint.setTextSize(mFontSize);
                        mTextPaint.setTextAlign(Paint.Align.CENTER);

                        int iTextWidth = 0;
                        String priceText = null;
                        if (!followKline) {
                            // 按十字线位置换算价格
                            double pricePerPixel;
                            // Example: a price range from 10000 to 12000 over 300 px is 6.67 per
                            // px, so 100 px above the bottom gives 10666. The top edge takes
                            // maxPrice exactly, avoiding truncation.
                            pricePerPixel = (double) (maxPrice - minPrice) / (mKlineBottomY - mKlineTopY);
                            int price = ((middleY == mKlineTopY) ? maxPrice : (int) (minPrice + pricePerPixel * (mKlineBottomY - middleY)));

                            // stockRecord is non-null here only because ShowPopTitle does not set
                            // the flag without it.
                            priceText = PbViewTools.getStringByPrice(price, stockRecord.HQRecord.nLastPrice,
                                    stockRecord.PriceDecimal, stockRecord.PriceRate);

                            iTextWidth = (int) mTextPaint.measureText(priceText) + 10;

                        } else {
                            // Follow mode labels the selected bar's close; index is in range
                            // because ShowPopTitle checks it.
                            priceText = PbViewTools.getStringByPrice(kLineData.get(index).close, stockRecord.HQRecord.nLastPrice,
                                    stockRecord.PriceDecimal, stockRecord.PriceRate);
                            iTextWidth = (int) mTextPaint.measureText(priceText) + 10;
                        }
                        RectF oRect = new RectF();
                        // Label box height is the font height plus 10 px; the offsets below keep
                        // the box inside the main band.
                        int iHeight = 10 + mFontH;

                        oRect.set(mLineLeft, middleY - iHeight / 2, mLineLeft + iTextWidth, middleY + iHeight / 2);

                        if (middleY < mKlineTopY + iHeight / 2) {
                            oRect.offsetTo(oRect.left, mKlineTopY);
                        } else if (middleY > mKlineBottomY - iHeight / 2) {
                            oRect.offsetTo(oRect.left, mKlineBottomY - iHeight);
                        }
                        canvas.drawRoundRect(oRect, 2, 2, mTextPaint);
                        mTextPaint.setColor(labelTextColor);
                        mTextPaint.setTextSize(mFontSize);
                        PbViewTools.DrawText(canvas, priceText, (int) oRect.left, (int) oRect.right, (int) oRect.top,
                                (int) oRect.bottom, mTextPaint);
                    }

                    // 长按屏幕的时候 显示X tickTime
                    mTextPaint.setColor(crossLineColor);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mFontSize);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);

                    mTextPaint.measureText("20100101");
                    int iwd;
                    // The sample strings only size the box: an eight-digit date for cycles 1 to 3,
                    // and month-day plus hours and minutes for other cycles.
                    if (period == 1 || period == 2 || period == 3) {
                        iwd = (int) mTextPaint.measureText("20100101") + 10;
                    } else {
                        iwd = (int) mTextPaint.measureText("0101 00:00") + 10;
                    }
                    RectF oRect = new RectF();
                    // The box is centered under the crosshair, moved left when it would pass
                    // mRight, then kept within the line area, in the strip between the chart and
                    // the indicator area.
                    if (drawLongitudeX + iwd / 2 < mRight) {
                        oRect.set(drawLongitudeX - iwd / 2, mKlineBottomY + 1,
                                drawLongitudeX + iwd / 2, mTechTopY - 1);
                    } else {
                        oRect.set(mRight - 1 - iwd, mKlineBottomY + 1, mRight - 1,
                                mTechTopY - 1);
                    }
                    if (drawLongitudeX < mLineLeft + iwd / 2) {
                        oRect.offsetTo(mLineLeft, oRect.top);
                    } else if (drawLongitudeX > mLineRight - iwd / 2) {
                        oRect.offsetTo(mLineRight - iwd, oRect.top);
                    }
                    canvas.drawRoundRect(oRect, 2, 2, mTextPaint);
                    mTextPaint.setColor(labelTextColor);
                    mTextPaint.setTextSize(mFontSize);
                    String strtime;
                    String mdString;
                    if (period == 1 || period == 2 || period == 3) {
                        strtime = PbSTD.getDateSringyyyymmdd(kLineData.get(index).date);
                    } else {
                        strtime = PbSTD.getDateSringyyyymmdd(kLineData.get(index).date);
                        // The last four characters of the eight-digit date string are kept, for
                        // example positions 4 to 8.
                        if (strtime.length() >= 4) {
                            mdString = strtime.substring(strtime.length() - 4,
                                    strtime.length());
                        } else {
                            mdString = strtime;
                        }
                        // Dividing time by 100 drops its last two digits before formatting, so
                        // 93000 becomes 930.
                        strtime = mdString + " "
                                + PbSTD.getTimeSringhhmm(kLineData.get(index).time / 100);
                    }
                    PbViewTools.DrawText(canvas, strtime, (int) oRect.left, (int) oRect.right, (int) oRect.top,
                            (int) oRect.bottom, mTextPaint);
                }
            }
        }
    }
}
