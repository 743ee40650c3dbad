/*
 * Shows a candlestick chart that can be scrolled and zoomed, with a lower pane, a crosshair and an
 * info panel for a selected bar, a popup for choosing the lower-pane indicator and an optional
 * screen-switch button. The outer layout owns the shared state: the bar list, the quote record,
 * the cycle, the selected index, the last touch x and the right-edge scroll offset. The inner
 * KLine view passes that state to its drawing base class through overridden getters, and does
 * layout geometry, hit testing, scrolling and zooming on it. Gestures reach the chart through the
 * outer forwarding methods, which update the selection or offsets and then redraw or rebuild the
 * info panel. A quote record has to be supplied through updateData before the panel or the
 * crosshair can appear.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbKLineView extends FrameLayout
{
    public static final String TAG = "PbKLineView";

    // 画线区域与边框之间的距离
    protected final int MARGIN_WITH_BORDER = 6;
    /**
     * Static, so every PbKLineView instance shares it. setPopPosition sets it from the touch x,
     * and showPopInfo and drawRule read it to place the panel and the price label on opposite
     * sides of the chart.
     */
    private static int popPosition;
    /**
     * Plain static ints rather than constants; the only values compared against popPosition are
     * these two.
     */
    private static int POPUP_POS_LEFT = 1;
    private static int POPUP_POS_RIGHT = 2;
    // 十字光标的Y值
    private int crossLineY;
    // 十字光标是否跟随K线
    private boolean crossLineFollowKline;
    // ScreenSize
    private DisplayMetrics screenSize;
    // KLine图
    private KLine kLineView;
    // KLine全局数据
    private PbGlobalData globalData;
    // KLine数据
    private ArrayList<PbKLineRecord> kLineRecords;
    // 是否显示成交额
    private boolean showCje;
    // 是否使用全局数据
    private boolean useGlobalData = true;
    // K线上边距位置
    private int klineTop;
    // 主K线当前选中的下标
    private int currentSelectIndex;
    /**
     * True while the crosshair and info panel are active. Only ShowPopTitle sets it and only
     * dismissCrosslineAndPop clears it; drawRule draws the crosshair only when it is set, and
     * prepareData keeps the selection in place while it is set.
     */
    public boolean mPopinfoFlag;
    /**
     * Quote record used for price decimals, rate, market and volume unit; while it is null,
     * showPopInfo does nothing and ShowPopTitle closes the panel.
     */
    protected PbStockRecord mOptionData;
    // 触摸点X坐标
    private int touchX;
    /**
     * Panel width in pixels, used both as the layout width and to right-align the panel against
     * mLineRight.
     */
    private int popInfoWidth;
    /**
     * Created lazily by showPopInfo and set back to null by dismissCrosslineAndPop, so null means
     * no panel is attached.
     */
    private View popInfoView;
    /**
     * Number of bars hidden past the right edge; 0 keeps the newest bar at the right border.
     * getShowNum derives m_iStart from it, and onScrollLine changes it.
     */
    private int startOffset;
    /**
     * A new window is built on every showSubIndexPopWindow call; this field holds only the latest
     * one so it can be dismissed.
     */
    PopupWindow subIndexPopWindow;
    private int switchBtnMargin = 5;
    public ImageButton mIb_screenSwitch;
    /**
     * When false, mIb_screenSwitch is never created and stays null.
     */
    private boolean showScreenSwitch = true;
    //当前选中的kline
    private PbKLineRecord selectedRecord;
    protected Context mContext;
    /**
     * Set when scrolling reaches the first bar, or when zooming out leaves more slots than bars.
     */
    public boolean mbKLineDataOver;
    /**
     * Cycle code: 1, 2 and 3 use the day, week and month arrays and show dates; 6, 8, 9, 10 and 11
     * use the minute array and show month-day plus time.
     */
    protected int mCycle = 1;

    /**
     * Package-private static accessor for the shared popup side.
     */
    static int getPopPosition() {
        return popPosition;
    }

    public PbKLineView(Context context, boolean useGlobalData, boolean showScreenSwitch) {
        super(context);
        mContext = context;
        this.useGlobalData = useGlobalData;
        this.showScreenSwitch = showScreenSwitch;
        // initData must run first: initViews sizes the chart from screenSize, and KLine's
        // scaleStep initializer reads screenSize when the chart is created.
        initData(context);
        initViews(context);
    }

    /**
     * 初始化一些数据
     *
     * @param context
     */
    private void initData(Context context) {
        globalData = PbGlobalData.getInstance();
        // Read once here, so a later change to this setting reaches only views constructed
        // afterwards.
        crossLineFollowKline = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        screenSize = PbViewTools.getScreenSize(context);
        // Without global data the list stays null until SetCycle or resetKLineData assigns one;
        // the chart methods check for null before touching it.
        if (useGlobalData) {
            kLineRecords = globalData.getKLineDataArray();
        }
        popInfoWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
    }

    /**
     * 初始化各个组件
     *
     * @param context
     */
    private void initViews(Context context) {

        // Tree is fl_root > horizontal ll_root > vertical ll_child > kLineView, with ll_child
        // given the full screen width. The chart sits at this view's origin, so its coordinates
        // are also used directly for the panel and the switch button.
        FrameLayout fl_root = new FrameLayout(context);

        LinearLayout ll_root = new LinearLayout(context);
        ll_root.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout ll_child = new LinearLayout(context);
        ll_child.setOrientation(LinearLayout.VERTICAL);
        kLineView = new KLine(context);
        ll_child.addView(kLineView);
        // The position and height passed by the chart are ignored; a tap on the indicator name
        // just opens the selector.
        kLineView.setSubIndexNameClickListener((position, totalHeight) -> showSubIndexPopWindow());
        ll_root.addView(ll_child, new FrameLayout.LayoutParams(screenSize.widthPixels, FrameLayout.LayoutParams.MATCH_PARENT));
        fl_root.addView(ll_root);
        addView(fl_root);
        // Added after fl_root, so this FrameLayout draws the button on top of the chart.
        if (showScreenSwitch) {
            mIb_screenSwitch = new ImageButton(mContext);
            mIb_screenSwitch.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
            mIb_screenSwitch.setId(R.id.kLine_switch_btn);
            LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mIb_screenSwitch, switchParams);
        }
    }

    /**
     * Builds a fresh selector bound to the chart, pre-selects the current lower-pane index and
     * closes on any click inside it. Focusable and outside-touchable with a transparent
     * background, so a touch outside also dismisses it.
     */
    private void showSubIndexPopWindow() {
        Pb_Portrait_KLine_IndexSelectionPanel popContentView = new Pb_Portrait_KLine_IndexSelectionPanel(mContext, kLineView, useGlobalData);
        popContentView.updateData();
        popContentView.setViewOnClickListener(view -> disMissSubIndexPopWindow());
        subIndexPopWindow = new PopupWindow(popContentView);
        subIndexPopWindow.setWidth(popContentView.getTotalWidth());
        subIndexPopWindow.setHeight(popContentView.getTotalHeight());
        subIndexPopWindow.setFocusable(true);
        subIndexPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subIndexPopWindow.setOutsideTouchable(true);
        subIndexPopWindow.setOnDismissListener(() -> kLineView.setIndexPopWindowOnDismiss(true));
        subIndexPopWindow.setTouchable(true);
        popContentView.setSelection(kLineView.mSubIndexPosition);
        // The window's bottom edge lines up with the K-line bottom border: with this view at
        // screen y 400, mKlineBottomY 600 and a panel 300 high, the top is at 700 and the bottom
        // at 1000.
        subIndexPopWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT,
                kLineView.mLeft + 8, getPopWindowY() - popContentView.getTotalHeight());
        // Passes false while the window is open; the dismiss listener set above passes true again.
        kLineView.setIndexPopWindowOnDismiss(false);
    }

    /**
     * Screen y of this view plus the chart-local bottom of the K-line area, which is valid because
     * the chart sits at this view's top.
     */
    private int getPopWindowY() {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return location[1] + kLineView.mKlineBottomY;
    }

    /**
     * 刷新副图弹出窗口
     */
    private void refreshSubIndexPopWindow() {
        if ((subIndexPopWindow != null) && subIndexPopWindow.isShowing()) {
            subIndexPopWindow.dismiss();
            showSubIndexPopWindow();
        }
    }


    /**
     * Safe to call when no window was ever created or it is already closed.
     */
    public void disMissSubIndexPopWindow() {
        if ((subIndexPopWindow != null) && subIndexPopWindow.isShowing()) {
            subIndexPopWindow.dismiss();
        }

    }

    public void setKLineTop(int top) {
        klineTop = top;
    }

    /**
     * Only stores the reference; no redraw happens here, so callers follow with updateAllData.
     */
    public void updateData(PbStockRecord data) {
        // 保存行情数据引用
        mOptionData = data;

    }

    public void resetKLineParam(boolean bSwitchLine) {
        PbLog.i("KLineView", "resetKLineParam");
    }

    /**
     * Swaps in a new empty list, detaching from the global arrays until SetCycle picks one again;
     * the chart reads the field on each access, so the next updateAllData sees zero bars.
     */
    public void resetKLineData() {
        kLineRecords = new ArrayList<PbKLineRecord>();
    }

    /**
     * Only switches the list reference; the chart is not redrawn here. Codes outside the listed
     * ones fall back to the daily array: a code of 4 shows day bars, while 9 shows minute bars.
     */
    public void SetCycle(int iCycle) {
        mCycle = iCycle;
        if (mCycle == 1) //日K
        {
            kLineRecords = globalData.getKLineDataArray();
        } else if (mCycle == 2)//周K
        {
            kLineRecords = globalData.getKLineWeekArray();
        } else if (mCycle == 3)//月K
        {
            kLineRecords = globalData.getKLineMonthArray();
        }
        else if(mCycle==8||mCycle==6||mCycle==9||mCycle==11||mCycle==10)
            kLineRecords=globalData.getKLineMinArray();
        else
            kLineRecords=globalData.getKLineDataArray();
    }

    public int GetCycle() {
        return mCycle;
    }

    /**
     * 获取首条KLine 数据
     *
     * @return
     */
    public PbKLineRecord getFirstKLine() {
        // Null when no list is set or the list is empty.
        PbKLineRecord firstKLineRecord = null;
        if (kLineRecords != null && kLineRecords.size() > 0) {
            firstKLineRecord = kLineRecords.get(0);
        }
        return firstKLineRecord;
    }

    /**
     * Gestures reach the chart only through these forwarders; this layout does no hit testing of
     * its own.
     */
    public void onTouchLine(MotionEvent e) {
        kLineView.onTouchLine(e);
    }

    public void onLongPressLine(MotionEvent e) {
        kLineView.onLongPressLine(e);
    }

    public void onMoveLine(MotionEvent e) {
        kLineView.onMoveLine(e);
    }

    public void onScrollLine(float dstY, float distanceX, float distanceY) {
        kLineView.onScrollLine(dstY, distanceX, distanceY);
    }

    public void onScaleLine(float scale) {
        kLineView.onScaleLine(scale);
    }

    public void onZoomStop() {
        kLineView.onZoomStop();
    }

    /**
     * 刷新全图
     */
    public void updateAllData() {
        // Recomputes bar counts and the visible window before redrawing.
        if (kLineView != null) {
            kLineView.updateAllData();
        }
        // Rebuilds the open panel against the refreshed data; ShowPopTitle runs last so that it
        // removes the panel when the selection or the quote data is gone.
        if (mPopinfoFlag) {
            showPopInfo();
            ShowPopTitle();
        }
    }

    public void updateKLineIndexs() {
        if (kLineView != null) {
            // Invalidates this container after the chart refreshes its selected indicators.
            kLineView.updateAllSelectedIndexs();
            invalidate();
        }
    }

    public ArrayList<PbKLineRecord> getKLineData() {
        return this.kLineRecords;
    }

    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    /**
     * Draws nothing itself: it checks that the selection is inside the list and a quote exists,
     * then sets mPopinfoFlag so the next chart draw shows the crosshair. With 50 bars, index 50 or
     * −1 closes the panel instead.
     */
    public void ShowPopTitle() {
        if (currentSelectIndex < 0 || kLineRecords == null
                || kLineRecords.size() == 0 || currentSelectIndex >= kLineRecords.size()) {
            dismissCrosslineAndPop(false);
            return;
        }
        if (mOptionData == null) {
            dismissCrosslineAndPop(false);
            return;
        }
        mPopinfoFlag = true;

    }

    public void dismissCrosslineAndPop(boolean bInvalidate) {
        // Does nothing when no panel exists.
        if (popInfoView == null)
            return;
        if (popInfoView.getParent() != null) {
            removeView(popInfoView);
        }
        popInfoView = null;
        mPopinfoFlag = false;

        // With false, callers redraw themselves; the touch handlers call invalidate after this.
        if (bInvalidate && kLineView!=null) {
            kLineView.invalidate();
        }
    }

    /**
     * The chart ignores non-positive amounts and does not redraw.
     */
    public void setStartIndexAdd(int add) {
        kLineView.setStartIndexAdd(add);
    }

    private void showPopInfo() {
        // No panel without bars or quote data.
        if (kLineRecords == null || mOptionData == null) {
            return;
        }
        if (kLineRecords.size() == 0) {
            return;
        }
        // Added as a child of this FrameLayout, so it draws above the chart and the switch button.
        if (popInfoView == null) {
            popInfoView = View.inflate(mContext,
                    R.layout.pb_hq_detail_pop_kline_info, null);
            FrameLayout.LayoutParams lpm = new FrameLayout.LayoutParams(popInfoWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            addView(popInfoView, lpm);
        }

        updatePopInfo();

        // Touch on the right half (LEFT) pins the panel to mLineLeft; otherwise its right edge
        // meets mLineRight, e.g. mLineRight 1074 and width 600 give x 474.
        if (popPosition == POPUP_POS_LEFT) {
            popInfoView.setX(kLineView.mLineLeft);
        } else {
            if (popInfoWidth != 0)
                popInfoView.setX(kLineView.mLineRight - popInfoWidth);
        }

        popInfoView.setY(kLineView.mKlineTopY);

    }

    private void updatePopInfo() {

        // Recomputed from touchX, not taken from currentSelectIndex; a negative result comes from
        // getIndexByX when no bars are visible.
        currentSelectIndex = kLineView.getIndexByX(touchX);
        if (currentSelectIndex < 0)
            return;
        if(currentSelectIndex >= kLineRecords.size())
            return;
        selectedRecord = kLineRecords
                .get(currentSelectIndex);


        if (selectedRecord == null) {
            return;
        }

        String sDate = "";
        // Day, week and month bars show a dashed date: an eight-digit YYYYMMDD string becomes
        // YYYY-MM-DD, the year taking whatever precedes the last four digits. A string shorter
        // than four characters stays as the year with empty month and day, so "123" becomes
        // "123--".
        if(mCycle==1 || mCycle==2 || mCycle==3){
            sDate = PbSTD.getDateSringyyyymmdd(selectedRecord.date);
            String year = "";
            String month = "";
            String day = "";
            if(sDate.length()>=4){
                year = sDate.substring(0,sDate.length()-4);
                String mdString = sDate.substring(sDate.length()-4,sDate.length());
                if(mdString.length() >= 2){
                    month = mdString.substring(0,mdString.length()-2);
                    day = mdString.substring(mdString.length()-2,mdString.length());
                }
            }else{
                year = sDate;
            }
            sDate=year+"-"+month+"-"+day;
        }else{
            // Intraday bars show the last four date digits then the time; time/100 drops the last
            // two digits, so 93000 is passed on as 930.
            sDate = PbSTD.getDateSringyyyymmdd(selectedRecord.date);
            String mdString = sDate;
            if(sDate.length()>=4){
                mdString = sDate.substring(sDate.length()-4,sDate.length());
            }
            sDate = mdString + " " + PbSTD.getTimeSringhhmm(selectedRecord.time/100);
        }

        TextView tv = popInfoView.findViewById(R.id.pop_kline_time);
        tv.setText(sDate);

        // The previous bar is the base for colours and change; the first bar uses itself, so its
        // base price comes from the same bar.
        PbKLineRecord lastRecord = null;
        if (currentSelectIndex > 0) {
            lastRecord = kLineRecords
                    .get(currentSelectIndex - 1);
        } else {
            lastRecord = selectedRecord;
        }
        int lastClose = PbDataTools.getLastBasePriceWithPreKLine(mOptionData,lastRecord);
        //开
        String open = PbViewTools.getStringByPrice(selectedRecord.open, mOptionData.HQRecord.getnLastPrice(), mOptionData.PriceDecimal,
                mOptionData.PriceRate);
        TextView tvOrigin = popInfoView.findViewById(R.id.pop_kline_price_origin);
        tvOrigin.setTextColor(PbViewTools.getPopColor(selectedRecord.open, lastClose));
        tvOrigin.setText(open);
        //高
        String high = PbViewTools.getStringByPrice(selectedRecord.high, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal,
                mOptionData.PriceRate);
        TextView tvMax = popInfoView.findViewById(R.id.pop_kline_price_max);
        tvMax.setTextColor(PbViewTools.getPopColor(selectedRecord.high, lastClose));
        tvMax.setText(high);
        //低
        String low = PbViewTools.getStringByPrice(selectedRecord.low, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal,
                mOptionData.PriceRate);
        TextView tvMin = popInfoView.findViewById(R.id.pop_kline_price_min);
        tvMin.setTextColor(PbViewTools.getPopColor(selectedRecord.low, lastClose));
        tvMin.setText(low);
        //收
        String close = PbViewTools.getStringByPrice(selectedRecord.close, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal,
                mOptionData.PriceRate);
        TextView tvFinal = popInfoView.findViewById(R.id.pop_kline_price_final);
        tvFinal.setTextColor(PbViewTools.getPopColor(selectedRecord.clearPrice, lastClose));
        tvFinal.setText(close);

        String changeText;
        // For the last bar of the weekly cycle the change text comes from quote field 24 instead
        // of being computed.
        if(mCycle == 2 && currentSelectIndex == kLineRecords.size() - 1) {
            changeText = PbViewTools.getStringByFieldID(mOptionData, 24);
        } else {
            // Otherwise the change is computed from close minus the base price, and a "+" is added
            // only when that difference is positive: close 1050 against a base of 1000 gives 50
            // and a leading plus.
            changeText = PbViewTools.getZDF(selectedRecord.close-lastClose,lastClose,1,true,true);
            if(selectedRecord.close-lastClose>0)
                changeText="+"+changeText;
        }
        TextView tvFinalChange = popInfoView.findViewById(R.id.pop_kline_price_range);
        tvFinalChange.setTextColor(PbViewTools.getPopColor(selectedRecord.close, lastClose));
        tvFinalChange.setText(changeText);

        String volText = PbViewTools.getStringByVolume(selectedRecord.volume, mOptionData.MarketID, mOptionData.VolUnit, 6, false, false);
        tv = popInfoView.findViewById(R.id.pop_kline_amount_deal);
        tv.setText(volText);

        // The holding value is cast to long before formatting, which drops any fraction.
        long ccl = (long) selectedRecord.ccl;
        volText = PbViewTools.getStringByAmount(ccl, mOptionData.MarketID, 1, 6, false, false);
        tv = popInfoView.findViewById(R.id.pop_kline_amount_hold);
        tv.setText(volText);

        String cjeText = PbViewTools.getStringByAmount(
                selectedRecord.amount, mOptionData.MarketID, 1, 6, false, true);
        tv = popInfoView.findViewById(R.id.pop_kline_cje);
        tv.setText(cjeText);

        View llKLineCC = popInfoView.findViewById(R.id.ll_kline_popinof_cc);
        View llKLineCJE = popInfoView.findViewById(R.id.ll_kline_popinof_cje);
        // Only one of the two bottom rows is visible: the amount row when showCje is set,
        // otherwise the holding row.
        if (showCje) {
            llKLineCC.setVisibility(View.GONE);
            llKLineCJE.setVisibility(View.VISIBLE);
        } else {
            llKLineCC.setVisibility(View.VISIBLE);
            llKLineCJE.setVisibility(View.GONE);
        }

    }

    /**
     * Takes effect the next time the panel is filled.
     */
    public void setShowCJE(boolean flag) {
        showCje = flag;
    }

    /**
     * A touch at or left of the chart centre puts the panel on the right: with a centre x of 540,
     * a touch at 300 gives POPUP_POS_RIGHT.
     */
    private void setPopPosition(int touchPoint) {
        popPosition = kLineView.mTempRect.centerX() >= touchPoint ? POPUP_POS_RIGHT
                : POPUP_POS_LEFT;
    }

    /**
     * Only valid when constructed with showScreenSwitch true; otherwise the button is null.
     */
    public void disableLandascapeSwitch() {
        mIb_screenSwitch.setVisibility(GONE);
    }

    /**
     * Inner view whose getter overrides expose the outer bars, quote, cycle and selection, so the
     * base class always draws whatever the outer layout currently holds.
     */
    public class KLine extends PbIndexDrawView
    {
        /**
         * Pinch pixels per pixel of bar width: a 1080-wide screen gives 43, so a pinch of 215 adds
         * 5 px.
         */
        int scaleStep = screenSize.widthPixels / 25;

        public KLine(Context context) {
            super(context, true);
        }

        /**
         * Splits the height into eight mLineSpace units plus two font heights: the K-line area
         * takes six units, a date strip two font heights, and the lower pane two units. Height 500
         * with mFontH 20 gives mLineSpace 53.75, mTechTopY 382, mKlineBottomY 342 and
         * mKlineMiddleY 180.
         */
        private void calculateRects() {
            mLeft = mTempRect.left;
            mRight = mTempRect.right;
            mStockPanelY = 0;
            mLineLeft = mLeft + MARGIN_WITH_BORDER;
            mLineRight = mTempRect.right - MARGIN_WITH_BORDER;
            mKlineTopY = mStockPanelY + mFontH;
            mTechBottomY = mTempRect.bottom - 10;
            mLineSpace = (mTechBottomY - mKlineTopY - mFontH * 2) / 8.0;
            mTechTopY = (int) (mTechBottomY - mLineSpace * 2);
            mKlineBottomY = mTechTopY - mFontH * 2;
            mKlineMiddleY = (int) (mKlineBottomY - mLineSpace * 3);
        }

        /**
         * Returns to the default bar width, the newest bars and selection 0; m_iStart is set
         * properly again by the next getShowNum.
         */
        public void resetParam() {
            startOffset = 0;
            m_iItemWidth = DEFAULT_KLINE_WIDTH;
            m_iItemWidth_Base = DEFAULT_KLINE_WIDTH;
            m_iStart = 0;
            currentSelectIndex = 0;
        }


        /**
         * Only shifts forward, without clamping or redrawing.
         */
        public void setStartIndexAdd(int add) {
            if (add > 0) {
                m_iStart += add;
            }
        }

        private void prepareData() {
            PbLog.i(TAG, "dataInit");
            mKLineNum = kLineRecords.size();
            // When no panel is open the selection follows the newest bar; while one is open the
            // chosen index is kept.
            if (!mPopinfoFlag && mKLineNum > 0) {
                currentSelectIndex = mKLineNum - 1;
                PbLog.d("KLineView", "dataInit--->m_iIndex = " + currentSelectIndex + ", mKLineNum = " + mKLineNum);
            }
            mMaxPrice = 0;
            mMinPrice = 0;
            mMaxPriceWithAva = 0;
            mMinPriceWithAva = 0;
            getShowNum();
        }

        public void updateAllData() {
            prepareData();
            invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The order matters: geometry comes first because getShowNum in prepareData uses
            // mLineLeft and mLineRight, and the switch placement uses mKlineBottomY.
            if (changed) {
                mTempRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = "
                        + mTempRect.top + ", bottom = " + mTempRect.bottom
                        + ", left = " + mTempRect.left + ", right = "
                        + mTempRect.right);
                calculateRects();
                prepareData();
                if (showScreenSwitch) {
                    moveScreenSwitch(mLineRight, mKlineBottomY - 30 - mIb_screenSwitch.getMeasuredHeight());
                }
            }
        }

        /**
         * Right-aligns the button inside mLineRight with a 5 px margin: mLineRight 1074, width 60,
         * mKlineBottomY 342 and height 60 give x 1009 and y 257.
         */
        private void moveScreenSwitch(int x, int y) {
            x = x - mIb_screenSwitch.getMeasuredWidth() - switchBtnMargin;
            y = y + switchBtnMargin;
            mIb_screenSwitch.setX(x);
            mIb_screenSwitch.setY(y);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        protected ArrayList<PbKLineRecord> getKLineRecords() {
            return kLineRecords;
        }

        @Override
        protected PbStockRecord getStockRecord() {
            return mOptionData;
        }

        @Override
        protected int getCycle() {
            return mCycle;
        }

        @Override
        protected int getKIndex() {
            return currentSelectIndex;
        }

        @Override
        protected void drawBackground(Canvas canvas) {
            // 画边界线
            mLinePaint.setAntiAlias(true);
            // The shared paint still carries the dash effect from the previous draw, so it is
            // cleared before the solid borders.
            mLinePaint.setPathEffect(null);
            mLinePaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(2);
            // Solid lines mark the K-line bottom and the top and bottom of the lower pane.
            canvas.drawLine(mLineLeft, mKlineBottomY, mLineRight, mKlineBottomY, mLinePaint);
            canvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY, mLinePaint);
            canvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY, mLinePaint);

            // 画中间虚线
            mLinePaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
            mLinePaint.setStrokeWidth(0.8f);
            mLinePaint.setStyle(Paint.Style.STROKE);
            Path pPath = new Path();
            pPath.moveTo(mLineLeft,mKlineMiddleY);
            pPath.lineTo(mLineRight, mKlineMiddleY);
            // Dashes of 5 px on and 5 px off. The four dashed lines lie at 0, 1.5, 3 and 4.5 units
            // below mKlineTopY, so with the solid bottom at 6 units they split the K-line area
            // into quarters.
            DashPathEffect dashEffect = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
            mLinePaint.setPathEffect(dashEffect);
            canvas.drawPath(pPath, mLinePaint);

            pPath.moveTo(mLineLeft,mKlineTopY);
            pPath.lineTo(mLineRight, mKlineTopY);
            canvas.drawPath(pPath, mLinePaint);

            pPath.moveTo(mLineLeft,(int)(mKlineTopY+mLineSpace*1.5));
            pPath.lineTo(mLineRight, (int)(mKlineTopY + mLineSpace * 1.5));
            canvas.drawPath(pPath, mLinePaint);

            pPath.moveTo(mLineLeft,(int)(mKlineTopY+mLineSpace*4.5));
            pPath.lineTo(mLineRight, (int)(mKlineTopY + mLineSpace * 4.5));
            canvas.drawPath(pPath, mLinePaint);

        }

        @Override
        protected void drawRule(Canvas canvas) {
            if (kLineRecords.size() <= 0)
                return;
            if (mPopinfoFlag) {
                // Bar centre x: mLineLeft 6, index 105, m_iStart 100, bar width 10 and separation
                // 2 give 6 + 2 + 60 + 5 = 73.
                int x = mLineLeft + 2 + (currentSelectIndex - m_iStart) * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
                mLinePaint.setAntiAlias(true);
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setColor(RULE_BCG_COLOR);
                mLinePaint.setStrokeWidth(1);
                Path pPath = new Path();
                pPath.moveTo(x,mKlineTopY);
                pPath.lineTo(x,mKlineBottomY);
                canvas.drawPath(pPath, mLinePaint);
                pPath.moveTo(x,mTechTopY);
                pPath.lineTo(x,mTechBottomY);
                canvas.drawPath(pPath, mLinePaint);

                // Clamps into the K-line area, so a finger over the lower pane pins the horizontal
                // line to the K-line bottom border.
                int y = crossLineY >= mKlineBottomY ? mKlineBottomY : crossLineY;
                y = y <= mKlineTopY ? mKlineTopY : y;
                if (y >= mKlineTopY && y <= mKlineBottomY) {
                    pPath.moveTo(mLineLeft, y);
                    pPath.lineTo(mLineRight, y);
                    canvas.drawPath(pPath, mLinePaint);

                    // 绘制十字光标在KLine的当前值
                    mTextPaint.setColor(PbColorConstants.PB_COLOR_TIME);
                    mTextPaint.setAlpha(228);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mFontSize);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);

                    String lineValue = "----";
                    int lineVal = 0;
                    // Turns y back into a price: min 1000, mDivscale 0.5, bottom 342 and y 302
                    // give 1000 + 40 / 0.5 = 1080. At the top border the cached maximum is used.
                    // In follow mode with no selected bar the label stays "----".
                    if (!crossLineFollowKline) {
                        // 根据Y坐标换算价格
                        lineVal =  y ==  mKlineTopY? mMaxPriceWithAva :(int)(mMinPriceWithAva + (mKlineBottomY - y)/mDivscale);
                        lineValue = PbViewTools.getStringByPrice(lineVal, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal, mOptionData.PriceRate);
                    } else if (selectedRecord != null) {
                        lineVal = selectedRecord.close;
                        lineValue = PbViewTools.getStringByPrice(lineVal, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal, mOptionData.PriceRate);
                    }

                    int rWidth = (int) mTextPaint.measureText(lineValue) + 10;
                    int rHeight = mFontH + 10;

                    // The price label goes on the side opposite the panel: a LEFT panel puts the
                    // label against mLineRight.
                    if (getPopPosition() == POPUP_POS_LEFT) {
                        mRectF.set(mLineRight - rWidth, y - rHeight / 2, mLineRight, y + rHeight / 2);
                    } else {
                        mRectF.set(mLineLeft, y - rHeight / 2, mLineLeft + rWidth, y + rHeight / 2);
                    }

                    // Keeps the label inside the K-line area: with mKlineTopY 20, a label 40 high
                    // and y 30, its top moves to 20.
                    if (y < mKlineTopY + rHeight / 2){
                        mRectF.offsetTo(mRectF.left, mKlineTopY );
                    }else if (y > mKlineBottomY - rHeight / 2){
                        mRectF.offsetTo(mRectF.left, mKlineBottomY - rHeight);
                    }

                    //将该点高度显示出来
                    mTextPaint.setColor(RULE_BCG_COLOR);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mFontSize);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawRect(mRectF, mTextPaint);
                    mTextPaint.setColor(RULE_TEXT_COLOR);
                    mTextPaint.setTextSize(mFontSize);
                    PbViewTools.DrawText(canvas, lineValue, (int) mRectF.left, (int) mRectF.right,(int) mRectF.top, (int) mRectF.bottom, mTextPaint);

                }

                //将该时间轴显示出来
                mTextPaint.setColor(RULE_BCG_COLOR);
                mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mTextPaint.setTextSize(mFontSize);
                mTextPaint.setTextAlign(Paint.Align.CENTER);

                mTextPaint.measureText("20100101");

                int rWidth;
                // The date box is sized from an eight-digit sample for day-type cycles and from a
                // month-day-time sample otherwise, plus 10 px.
                if (mCycle == 1 || mCycle == 2
                        || mCycle==3)
                {
                    rWidth = (int) (mTextPaint.measureText("20100101")) + 10;
                } else {
                    rWidth = (int) (mTextPaint.measureText("0101 00:00")) + 10;
                }
                RectF rectF = new RectF();
                // The box spans the date strip between the two areas and is centred on the rule.
                // With x 1060, width 100 and mRight 1080 it is first set to 979..1079, and since x
                // exceeds mLineRight − 50 it is moved to start at mLineRight − 100.
                if (x + rWidth / 2 < mRight) {
                    rectF.set(x - rWidth / 2, mKlineBottomY + 1, x + rWidth / 2, mTechTopY - 1);
                } else {
                    rectF.set(mRight - 1 - rWidth, mKlineBottomY + 1, mRight - 1, mTechTopY - 1);
                }

                if (x < mLineLeft + rWidth / 2){
                    rectF.offsetTo(mLineLeft, rectF.top );
                }else if (x > mLineRight - rWidth / 2){
                    rectF.offsetTo(mLineRight - rWidth, rectF.top);
                }

                canvas.drawRect(rectF, mTextPaint);
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextSize(mFontSize);
                String dateText ;
                if (mCycle == 1 || mCycle == 2
                        || mCycle==3)
                {
                    // Day-type cycles show the raw digit string here, unlike the dashed form in
                    // the panel.
                    dateText = PbSTD.getDateSringyyyymmdd(kLineRecords.get(currentSelectIndex).date);
                } else {
                    dateText = PbSTD.getDateSringyyyymmdd(kLineRecords.get(currentSelectIndex).date);
                    String mdString = dateText;
                    if(dateText.length()>=4){
                        mdString = dateText.substring(dateText.length()-4,dateText.length());
                    }
                    dateText = mdString + " " + PbSTD.getTimeSringhhmm(kLineRecords.get(currentSelectIndex).time / 100);
                }
                PbViewTools.DrawText(canvas, dateText,(int) rectF.left, (int) rectF.right,(int) rectF.top, (int) rectF.bottom, mTextPaint);
            }
        }

        /**
         * Counts the slots that fit and picks the first visible bar from startOffset. With a line
         * span of 1068 px and 12 px per slot it fits 88; 300 bars with startOffset 20 give
         * m_iStart 192 and 88 shown. With no bars or no slots it returns early and keeps the
         * previous values.
         */
        private void getShowNum() {
            mKLineNum = kLineRecords.size();
            if (mKLineNum <= 0)
                return;
            m_iScreenNum = (mLineRight - mLineLeft - 2) / (m_iItemWidth + m_iSeparate);
            if (m_iScreenNum <= 0)
                return;
            m_iStart = mKLineNum - m_iScreenNum - startOffset;
            if (mKLineNum >= m_iScreenNum) {
                m_iStart = mKLineNum - startOffset - m_iScreenNum;
            }
            // With fewer bars than slots the window starts at 0 and shows every bar.
            if (m_iStart < 0 || mKLineNum < m_iScreenNum)
                m_iStart = 0;
            // 得到本屏可显示的K线数
            m_iShowNum = mKLineNum - m_iStart - startOffset;
            if (m_iShowNum > m_iScreenNum)
                m_iShowNum = m_iScreenNum;
            if (m_iShowNum > mKLineNum)
                m_iShowNum = mKLineNum;
            if ((m_iStart + m_iShowNum) > mKLineNum)
                m_iStart = 0;

        }

        /**
         * Inverse of the rule x: x 73 with mLineLeft 6 and 12 px per slot gives (73 − 7) / 12 = 5,
         * so index 105 when m_iStart is 100. The result is clamped to the visible range; with
         * nothing shown it becomes m_iStart − 1, which is −1 at the start, and callers treat that
         * as no selection.
         */
        private int getIndexByX(int x) {
            int iCurIndex = (x - mLineLeft - 1)/ (m_iItemWidth + m_iSeparate) + m_iStart;
            if (iCurIndex < m_iStart)
                iCurIndex = m_iStart;
            else if (iCurIndex >= m_iStart + m_iShowNum)
                iCurIndex = m_iStart + m_iShowNum - 1;

            return iCurIndex;
        }
        @Override
        protected int getXOffset(){
            return 0;
        }
        public void onLongPressLine(MotionEvent e) {
            PbLog.d(TAG, "------------------onLongPressLine------------------"
                    + e.getAction());

            touchX = (int) e.getX();
            int touchY = (int) e.getY();
            // A pinch sets m_bScrolling, so the first long press after it is used up only to clear
            // the flag.
            if (m_bScrolling) {
                m_bScrolling = false;
                return;
            }
            if (kLineRecords != null) {
                if (kLineRecords.size() == 0)
                    return;
                if ((touchX > mLineLeft) && (touchX < mLineRight)) {
                    // The index is set before setCrossLineY, which needs it in follow mode, and
                    // the side is chosen before the panel is placed.
                    currentSelectIndex = getIndexByX(touchX);
                    setCrossLineY(touchY);
                    setPopPosition(touchX);
                    showPopInfo();
                    ShowPopTitle();
                } else if (touchX > mLineLeft && touchX < mLineRight
                        && touchY > mTechTopY && touchY < mTechBottomY) {
                    setNextTechType();
                } else {
                    dismissCrosslineAndPop(false);
                }
                invalidate();
            }
        }
        /**
         * Acts only on finger-up and uses a local x, so it never changes the stored touchX. A tap
         * on an area closes an open crosshair, otherwise it cycles that area's indicator; a tap
         * elsewhere closes the panel.
         */
        public void onTouchLine(MotionEvent e) {
            PbLog.d(TAG, "------------------onTouchLine------------------"
                    + e.getAction());
            int touchX = (int) e.getX();
            int touchY = (int) e.getY();
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (m_bScrolling) {
                    m_bScrolling = false;
                    PbLog.d(TAG, "------------------onTouchLine------------------"
                            + m_bScrolling);
                    return;
                }
                if ((touchX > mLineLeft) && (touchX < mLineRight)
                        && (touchY > mKlineTopY) && (touchY < mKlineBottomY)) {
                    if (mPopinfoFlag)
                        dismissCrosslineAndPop(false);
                    else
                        setNextMainType();
                    invalidate();
                } else if ((touchX > mLineLeft) && (touchX < mLineRight)
                        && (touchY > mTechTopY) && (touchY < mTechBottomY)) {
                    if (mPopinfoFlag)
                        dismissCrosslineAndPop(false);
                    else
                        setNextTechType();
                    invalidate();
                } else {
                    dismissCrosslineAndPop(false);
                    invalidate();
                }
            }
        }



        private int getXByIndex(int index){
            return mLineLeft + m_iSeparate
                    +(index-m_iStart)*(m_iItemWidth+m_iSeparate)
                    +(m_iItemWidth/2);
        }
        public void onMoveLine(MotionEvent e) {
            touchX = (int) e.getX();
            int touchY = (int) e.getY();
            if (kLineRecords != null) {
                if (kLineRecords.size() == 0)
                    return;
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // Accepts the full view width (mLeft to mRight), which is wider than the line
                    // area; getIndexByX clamps the edges.
                    if ((touchX > mLeft) && (touchX < mRight)) {
                        currentSelectIndex = getIndexByX(touchX);
                        setCrossLineY(touchY);
                        setPopPosition(touchX);
                        ShowPopTitle();
                        showPopInfo();
                        invalidate();
                    } else {
                        dismissCrosslineAndPop(false);
                    }
                }
            }
        }

        /**
         * In follow mode, the crosshair snaps to the close of the selected bar; otherwise it
         * follows the finger. With close 1080, mMinPriceWithAva 1000 and mDivscale 0.5, the line
         * sits 40 px above mKlineBottomY and is never placed below it.
         */
        private void setCrossLineY(int touchY) {
            if (crossLineFollowKline) {
                if (currentSelectIndex >= 0 && currentSelectIndex < kLineRecords.size()) {
                    PbKLineRecord selectedKLine = kLineRecords.get(currentSelectIndex);
                    if (selectedKLine == null) {
                        return;
                    }
                    int clearPrice = selectedKLine.close;
                    int clearPriceDeltaY = (int) ((clearPrice - mMinPriceWithAva) * mDivscale + 0.5);
                    crossLineY = Math.min(mKlineBottomY - clearPriceDeltaY, mKlineBottomY);
                }
            } else {
                crossLineY = touchY;
            }
        }

        public void onScrollLine(float dstY, float distanceX, float distanceY) {
            // Only drags that start inside the K-line area scroll the chart.
            if( dstY <mKlineTopY)
                return;
            else if(dstY > mKlineBottomY)
                return;
            int totalWidth = m_iItemWidth  + m_iSeparate;
            int absDistanceX = Math.abs((int) distanceX);
            // Movements of one slot or less are dropped, not accumulated. Otherwise the step is
            // whole slots: −50 px with 12 px slots moves 4 bars toward older data and raises
            // startOffset by 4.
            if(absDistanceX > totalWidth ){
                if(mPopinfoFlag){
                    dismissCrosslineAndPop(false);
                }
                int step = absDistanceX / totalWidth;
                if(distanceX < 0){
                    m_iStart -= step;
                    startOffset += step;
                }else {
                    // No forward scrolling while every bar already fits on screen.
                    if(m_iScreenNum > kLineRecords.size()){
                        return;
                    }
                    m_iStart += step;
                    startOffset -= step;
                }

                // Both m_iStart and startOffset are clamped to 0..mKLineNum − m_iScreenNum;
                // getShowNum then rebuilds m_iStart from startOffset, so startOffset decides the
                // final window.
                if (m_iStart > mKLineNum - m_iScreenNum) {
                    m_iStart = mKLineNum - m_iScreenNum;
                }
                if (m_iStart < 0) {
                    m_iStart = 0;
                }
                if (startOffset > mKLineNum - m_iScreenNum) {
                    startOffset = mKLineNum - m_iScreenNum;
                }
                if (startOffset < 0) {
                    startOffset = 0;
                }
                mbKLineDataOver = m_iStart == 0;
                getShowNum();
                invalidate();
            }

        }

        /**
         * distance is measured from the start of the pinch and applied to the width stored at the
         * start of the zoom, not added step by step. Base 10, distance −129 and scaleStep 43 give
         * 10 − 3 = 7, clamped to MIN_ITEM_WIDTH. m_bScrolling makes the next tap or long press be
         * ignored.
         */
        public void onScaleLine(float distance) {
            dismissCrosslineAndPop(false);
            m_bScrolling = true;
            if (distance > 0)// 放大
            {
                m_iItemWidth = m_iItemWidth_Base + (int) distance / scaleStep;
                if (m_iItemWidth > MAX_KLINE_WIDTH) {
                    m_iItemWidth = MAX_KLINE_WIDTH;
                }
            } else {
                m_iItemWidth = m_iItemWidth_Base + (int) distance / scaleStep;
                if (m_iItemWidth < MIN_ITEM_WIDTH) {
                    m_iItemWidth = MIN_ITEM_WIDTH;
                }

                if (m_iScreenNum > kLineRecords.size()) {
                    mbKLineDataOver = true;
                }

            }
            getShowNum();
            invalidate();
        }

        /**
         * Makes the current width the base, so the next pinch starts from it.
         */
        public void onZoomStop() {
            m_iItemWidth_Base = m_iItemWidth;
            m_bScrolling = false;
        }
    }
}
