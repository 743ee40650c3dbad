/*
 * Shows the user's self-selected contracts in a multi-column list with a trend line per row, and
 * keeps that list in step with market-data replies and pushes. SelfStockDataManager holds the
 * data. The activity queues data work through post and hands every view change back with
 * runOnUiThread. Each load rebuilds the manager's selfList, which the adapter, the tap handler and
 * trend requests all read, so trend requests and the quote subscription are queued behind a
 * rebuild. A confirmed tap on a row opens the stock detail page for that row's contract.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.data.TrendRequestReturn;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnActivityViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.BaseActivity;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.List;

import net.minidev.json.JSONObject;

public class MultiColumnSelfStockActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, PbStartupDataQuery.AllHQQueryReturnInterface {

    private MultiColumnActivityViewHolder viewHolder;
    /**
     * Last list returned by getSelfStock; null when the self-stock source was empty at that load.
     */
    private List<BasicInfoBean> basicInfoList;
    private SelfStockDataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewHolder = new MultiColumnActivityViewHolder(this);
        dataManager = new SelfStockDataManager();
        viewHolder.init(this);
        setContentView(viewHolder.rootView);

        //设置刷新监听器
        viewHolder.swipeRefreshLayout.setOnRefreshListener(this);

        //手动触发刷新
        viewHolder.swipeRefreshLayout.setRefreshing(true);
        // The spinner stays on until the first loadSelfStock, queued from onResume, clears the
        // view holder's refreshing state.
        viewHolder.setRefreshing(true);

        // A GestureDetector inside the item-touch listener means only confirmed single taps open a
        // contract; scrolls and double taps do nothing here.
        viewHolder.rvMultiColumn.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            final GestureDetector gestureDetector = new GestureDetector(MultiColumnSelfStockActivity.this, new GestureDetector.SimpleOnGestureListener() {
                private int hitPosition(MotionEvent event) {
                    View itemView = viewHolder.rvMultiColumn.findChildViewUnder(event.getX(), event.getY());
                    // NO_POSITION (-1) comes back for touches between rows or outside any child,
                    // and the caller rejects it with index < 0.
                    return itemView == null ? RecyclerView.NO_POSITION : viewHolder.rvMultiColumn.getChildAdapterPosition(itemView);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    try {
                        final int index = hitPosition(e);
                        if (index < 0) {
                            return false;
                        }

                        if (dataManager.selfList == null || dataManager.selfList.size() < 1) {
                            return false;
                        }

                        // The adapter position indexes selfList directly, so rows must be shown in
                        // selfList order. An index past the end throws, and the catch below turns
                        // that into false.
                        final BasicInfoBean basicInfoBean = dataManager.selfList.get(index);
                        if (basicInfoBean == null) {
                            return false;
                        }

                        // Stock option rows open only when the global quote settings report GPQQ
                        // support.
                        if (PbDataTools.isStockQiQuan(basicInfoBean.marketId)) {
                            boolean isHQSupportGPQQ = PbGlobalData.getInstance().isHQSupportGPQQ();
                            if (!isHQSupportGPQQ) {
                                return false;
                            }
                        }

                        if (basicInfoBean.marketId == 0) {
                            return false;
                        }

                        // stockindex is the row's position in selfList. With the default category
                        // filter the name table gets one entry per selfList row, in the same
                        // order, so the index points at the same contract in mCurrentStockArray.
                        post(() -> {
                            PbGlobalData.getInstance().mCurrentStockArray.clear();
                            PbGlobalData.getInstance().mCurrentStockArray.addAll(dataManager.selfStockNametTable);

                            Intent intent = new Intent();
                            intent.putExtra("market", basicInfoBean.marketId);
                            intent.putExtra("code", basicInfoBean.contractId);
                            intent.putExtra("groupflag", basicInfoBean.GroupFlag);
                            intent.putExtra("stockindex", index);
                            runOnUiThread(() -> {
                                PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_STOCK_DETAIL, MultiColumnSelfStockActivity.this, intent, false);
                                PbUIManager.getInstance().execUICommand(uiCommand);
                            });
                        });
                        // True is returned once the work is queued; the page opens later, on the
                        // UI thread.
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return false;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Both callbacks feed each event to the same detector, so it sees the whole
                // gesture from down to up.
                return gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadSelfStock queues the rebuild before this runnable queues the inner one. The trend
        // request and subscription therefore read the rebuilt selfList and name table.
        post(() -> {
            loadSelfStock();
            //分时线
            post(() -> {
                dataManager.requestTrendLine();

                //订阅行情推送
                dataManager.requestHQPush();
            });
        });
    }

    private void loadSelfStock() {
        post(() -> {
            basicInfoList = dataManager.getSelfStock();

            runOnUiThread(() -> {
                viewHolder.setRefreshing(false);
                viewHolder.multiColumnAdapter.setBasicData(basicInfoList);
                // Passes true when getSelfStock returned null or an empty list.
                viewHolder.hasSelfStock(basicInfoList == null || basicInfoList.size() < 1);
            });
        });
    }

    @Override
    public void onDataAllReturn(JSONObject statusData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {
        super.onDataAllReturn(statusData, moduleId, reservId, functionNO, errorCode, requestNO, size);
        Runnable runnable;

        // functionNO 11 replies are trend data. moduleId 90005 reloads the list and then parses
        // trend data. moduleId 90000 goes to the startup query and posts nothing. Anything else is
        // ignored.
        if (functionNO == PbHQService.FUNC_TREND) {
            runnable = () -> {
                // Null when requestNO is not one of the ids stored by the latest requestTrendLine.
                TrendRequestReturn returnData = dataManager.onTrendDataReturn(statusData, requestNO);
                if (returnData == null) {
                    return;
                }
                // The adapter gets the whole trendDataList plus the index of the entry just
                // parsed.
                runOnUiThread(() -> viewHolder.multiColumnAdapter.setTrendData(returnData.trend, returnData.index));
            };
        } else if (moduleId == PbPlatMainController.MODULE_HQ) {
            // This activity is passed as the callback, and onAllDataReturned runs once the startup
            // quote data is complete.
            PbStartupDataQuery.getInstance().checkHQDataReturn(this);
            return;
        } else if (moduleId == 90005) {
            runnable = () -> {
                // This only queues the rebuild, so the parse below still matches against the
                // requestIds and trendList stored by the latest requestTrendLine.
                loadSelfStock();
                TrendRequestReturn returnData = dataManager.onTrendDataReturn(statusData, requestNO);
                if (returnData == null) {
                    return;
                }
                runOnUiThread(() -> viewHolder.multiColumnAdapter.setTrendData(returnData.trend, returnData.index));
            };
        } else {
            return;
        }
        post(runnable);
    }

    @Override
    public void onDataPush(JSONObject statusData, int moduleId, int reservId, int functionNO, int errorCode, int requestNO, int size) {
        super.onDataPush(statusData, moduleId, reservId, functionNO, errorCode, requestNO, size);
        // Trade pushes are checked before the module id. 56005 also shows a pop window built from
        // statusData and reservId.
        if (functionNO == 56005) {
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
            processPopWindow(statusData, reservId);
        } else if (functionNO == 56006) {
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
        } else if (moduleId == PbPlatMainController.MODULE_HQ) {
            // A quote push rebuilds every row through getSelfStock but sends no new trend
            // requests.
            loadSelfStock();
        }
    }

    private void refreshBasicData() {
        post(() -> {
            // refreshHQ returns null when there is no list, and that null goes straight to
            // setBasicData.
            List<BasicInfoBean> basicInfoNew = dataManager.refreshHQ();
            runOnUiThread(() -> viewHolder.multiColumnAdapter.setBasicData(basicInfoNew));
        });
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the rows only; trend lines and the subscription stay from the last
        // onResume.
        loadSelfStock();
    }

    /**
     * requestTrendLine is posted after the rebuild that loadSelfStock posts, so it asks for the
     * rebuilt list and never runs beside onTrendDataReturn.
     */
    @Override
    public void onAllDataReturned() {
        loadSelfStock();
        post(() -> dataManager.requestTrendLine());
    }
}
