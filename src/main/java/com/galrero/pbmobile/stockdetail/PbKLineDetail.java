/*
 * Drives one K-line chart for both detail pages. Callers pass one chart view and null for the
 * other; when the portrait view is non-null it always wins, and every method branches on that. The
 * constructor wires the layout, draws the cached quote, and sends the bar request and the push
 * subscription. The owner then routes its module messages to onModuleMessage and calls
 * requestKLine again when the chart settings change. Only the reply whose request number matches
 * the last bar request is drawn, so replies to earlier requests are dropped.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

/**
 * The K-line part of the detail pages (layout pb_kline_detail): the contract's name and quote,
 * the cycle buttons and the chart, a PbKLineView (portrait) or a PbLandScapeKLineView. It asks the
 * quote module for the bars of the chosen cycle and for quote pushes, and hands the finger on the
 * chart to the chart's tap, long-press, move, scroll and pinch handlers. Back closes the page.
 */
class PbKLineDetail implements RadioGroup.OnCheckedChangeListener {
    /**
     * The quote module is looked up by name once per instance, and all requests and subscriptions
     * go through it.
     */
    private final PbHQService mHQ = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    private final PbKLineView mPortrait;
    private final PbLandScapeKLineView mLand;
    private final View mRoot;
    private final int mPageId;
    private final PbStockRecord mRecord;
    /**
     * Number returned by the latest history request. onModuleMessage ignores K-line replies that
     * carry any other number.
     */
    private int mRequestNO;
    /**
     * Finger span when the pinch began. Each scale step reports the span change measured from this
     * value, not from the previous step.
     */
    private float mPinchStart;

    /**
     * @param record the contract; it is refreshed from the quote cache
     */
    PbKLineDetail(View root, int pageId, PbStockRecord record, PbKLineView portrait, PbLandScapeKLineView land) {
        mRoot = root;
        mPageId = pageId;
        mRecord = record;
        mPortrait = portrait;
        mLand = land;
        // The portrait view is used when it is given, otherwise the landscape one.
        View chart = portrait != null ? portrait : land;
        ((FrameLayout) root.findViewById(R.id.flayout_kline)).addView(chart);
        ((RadioGroup) root.findViewById(R.id.rg_kline_cycle)).setOnCheckedChangeListener(this);
        View back = root.findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        // Back finishes the hosting activity, so the root view's context must be an Activity.
        back.setOnClickListener(view -> ((Activity) root.getContext()).finish());
        listen(chart);
        // refreshRecord runs before the title is set, so the title uses the record as refreshed
        // from the cache.
        refreshRecord();
        TextView title = root.findViewById(R.id.tv_public_head_middle_name);
        // Falls back to the contract code when the record has no name.
        title.setText(record.ContractName == null ? record.ContractID : record.ContractName);
        // The first bar request uses the cycle the chart already holds.
        requestKLine();
        requestHqPush();
    }

    private int cycle() {
        return mPortrait != null ? mPortrait.GetCycle() : mLand.GetCycle();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each cycle button carries its cycle as a string tag; for example, a tag of "5" sets
        // cycle 5. The chart takes the cycle before requestKLine reads it back through cycle().
        int cycle = PbSTD.StringToInt((String) group.findViewById(checkedId).getTag());
        if (mPortrait != null) {
            mPortrait.SetCycle(cycle);
        } else {
            mLand.SetCycle(cycle);
        }
        requestKLine();
    }

    /**
     * Asks for the bars of the shown cycle.
     */
    void requestKLine() {
        PbJSONObject param = new PbJSONObject();
        // The cycle is read from the chart and sent as text, so the request always matches what
        // the chart shows.
        param.put("cycle", PbSTD.IntToString(cycle()), false);
        // The returned number is kept so that onModuleMessage can match the reply to this request.
        mRequestNO = mHQ.HQQueryHistory(mPageId, mPageId, mRecord.MarketID, mRecord.ContractID, param.toJSONString());
    }

    /**
     * Asks for the contract's quote pushes.
     */
    void requestHqPush() {
        PbJSONObject code = new PbJSONObject();
        // A single code object, with key "2" for the market and key "3" for the contract, is
        // wrapped in an array under key "1".
        code.put("2", PbSTD.IntToString(mRecord.MarketID), false);
        code.put("3", mRecord.ContractID, false);
        PbJSONArray codes = new PbJSONArray();
        codes.add(code.toJSONString());
        PbJSONObject param = new PbJSONObject();
        param.put("1", codes.getString(), true);
        mHQ.HQSubscribe(mPageId, mPageId, 0, param.toJSONString());
    }

    /**
     * A module answer for the page: the bars asked for last, or a quote push (the bars are then
     * asked for again, as the newest one has moved).
     */
    void onModuleMessage(Message msg) {
        Bundle data = msg.getData();
        // Messages from other modules are dropped before the message type is checked.
        if (data.getInt(PbPlatMainController.KEY_MODULE_ID) != PbPlatMainController.MODULE_HQ) {
            return;
        }
        if (msg.what == PbPlatMainController.MSG_PUSH) {
            // A push updates the cached quote first and then asks for bars again. The reply is
            // matched against the new request number.
            refreshRecord();
            requestKLine();
        } else if (msg.what == PbPlatMainController.MSG_ALL_RETURN && data.getInt(PbPlatMainController.KEY_FUNCTION_NO) == PbHQService.FUNC_KLINE
                && data.getInt(PbPlatMainController.KEY_REQUEST_NO) == mRequestNO) {
            // Reached only for a full K-line reply to the latest request. The bundle carries the
            // JSON answer as a Serializable.
            JSONObject jData = (JSONObject) data.getSerializable(PbPlatMainController.KEY_DATA);
            // The quote is refreshed together with the bars, so the header and the chart agree.
            refreshRecord();
            if (mPortrait != null) {
                // The bars are parsed into the chart's own bar store, and then the chart is
                // redrawn from it.
                PbHQDataManager.getInstance().parseHQKLineData(jData, mPortrait.getKLineData());
                mPortrait.updateAllData();
            } else {
                PbHQDataManager.getInstance().parseHQKLineData(jData, mLand.getKLineData());
                mLand.updateAllData(false);
            }
        }
    }

    /**
     * Takes the contract's latest record from the quote cache and shows its quote.
     */
    private void refreshRecord() {
        // mRecord is passed to the cache lookup for its market and group, and the chart and the
        // header are then drawn from it.
        PbHQDataManager.getInstance().getHQDataByMarket(mRecord.MarketID, mRecord.GroupFlag)
                .getData(mRecord, mRecord.MarketID, mRecord.ContractID, false);
        if (mPortrait != null) {
            mPortrait.updateData(mRecord);
        } else {
            mLand.updateData(mRecord);
        }
        TextView quote = mRoot.findViewById(R.id.tv_kline_quote);
        // Header line: the contract code and three quote fields, joined by two spaces.
        quote.setText(mRecord.ContractID + "  " + PbViewTools.getStringByFieldID(mRecord, 5) + "  "
                + PbViewTools.getStringByFieldID(mRecord, 17) + "  " + PbViewTools.getStringByFieldID(mRecord, 23));
        // The color follows the difference between the last price and the base price from
        // getLastBasePrice, for example 10.5 - 10.0 = 0.5.
        quote.setTextColor(PbViewTools.getColor(mRecord.HQRecord.nLastPrice - PbDataTools.getLastBasePrice(mRecord)));
    }

    private boolean isPopShown() {
        // Reads the chart's popup flag. onScroll uses it to choose between moving the line and
        // scrolling.
        return mPortrait != null ? mPortrait.mPopinfoFlag : mLand.mPopinfoFlag;
    }

    /**
     * Taps, long presses, drags (the cross line while it shows, else scrolling) and pinches on the
     * chart go to the chart.
     */
    private void listen(View chart) {
        Context context = chart.getContext();
        GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is required for the detector to report the taps, scrolls
                // and long presses that follow it.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPortrait != null) {
                    mPortrait.onTouchLine(e);
                } else {
                    mLand.onTouchLine(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mPortrait != null) {
                    mPortrait.onLongPressLine(e);
                } else {
                    mLand.onLongPressLine(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The popup check comes first for both charts, so while the cross line shows it
                // takes every drag and nothing scrolls.
                if (isPopShown() && mPortrait != null) {
                    mPortrait.onMoveLine(e2);
                } else if (isPopShown()) {
                    mLand.onMoveLine(e2);
                } else if (mPortrait != null) {
                    // Scrolling receives the y where the drag started and the step since the last
                    // callback.
                    mPortrait.onScrollLine(e1.getY(), distanceX, distanceY);
                } else {
                    mLand.onScrollLine(e1.getY(), distanceX, distanceY);
                }
                return true;
            }
        });
        ScaleGestureDetector pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mPinchStart = detector.getCurrentSpan();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mPortrait != null) {
                    // The span change since the pinch began; for example, fingers moving from 200
                    // px to 260 px apart give 60.
                    mPortrait.onScaleLine(detector.getCurrentSpan() - mPinchStart);
                } else {
                    mLand.onScaleLine(detector.getCurrentSpan() - mPinchStart);
                }
                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mPortrait != null) {
                    mPortrait.onZoomStop();
                } else {
                    mLand.onZoomStop();
                }
            }
        });
        chart.setOnTouchListener((view, event) -> {
            // Every event goes to the pinch detector first. While a pinch runs, the gesture
            // detector is skipped, so two fingers do not also scroll or tap.
            pinch.onTouchEvent(event);
            return pinch.isInProgress() || gestures.onTouchEvent(event);
        });
    }
}
