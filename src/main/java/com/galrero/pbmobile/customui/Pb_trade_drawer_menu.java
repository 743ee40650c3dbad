/*
 * A side drawer menu for the trading screens that inflates its own layout and binds each entry to
 * an action. The stop-loss and condition entries open web list pages. Most other entries go
 * through openPage, which puts the page id and an optional url in an intent and runs a PbUICommand
 * from the current activity. Every menu action ends by closing the drawer when the menu sits in a
 * DrawerLayout. The trade-style radio group saves the chosen order UI style and notifies the
 * listener. Exit asks for confirmation, then logs out the current user and routes to the trade
 * login page.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 交易菜单侧滑图
 */

public class Pb_trade_drawer_menu extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = Pb_trade_drawer_menu.class.getSimpleName();

    /**
     * The index passed in is 0 for the traditional style and 1 for the three-key style, matching
     * the value saved in preferences.
     */
    public interface TradeMenuInterface {
        void onTradeStyelSelected(int index);
    }

    /**
     * May be null; onCheckedChanged checks it before each call.
     */
    TradeMenuInterface tradeMenuListener;

    public void setTradeMenuListener(TradeMenuInterface listener) {
        this.tradeMenuListener = listener;
    }

    Pb_trade_drawer_menu_tradestyle tradeStyle;
    Pb_trade_drawer_menu_item stopLossItem;
    Pb_trade_drawer_menu_item conditionSheetItem;
    View fundDetailView;
    View bankTransferView;
    View settlementView;
    View passwordView;
    View exerciseView;
    View tradeSettingView;
    View homePageView;
    View exitAccountView;

    public Pb_trade_drawer_menu(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Refreshes only the trade-style block. The cloud-trade entries keep the state set in
     * initView.
     */
    public void refreshView() {
        tradeStyle.refreshView();
    }

    public void initView() {
        PbLog.i(TAG, "initView");
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu, this);

        tradeStyle = findViewById(R.id.trademenu_tradestyle);
        stopLossItem = findViewById(R.id.trademenu_stoploss);
        conditionSheetItem = findViewById(R.id.trademenu_conditionsheet);
        fundDetailView = findViewById(R.id.trademenu_funddetail);
        settlementView = findViewById(R.id.trademenu_settlement);
        passwordView = findViewById(R.id.trademenu_password);
        exerciseView = findViewById(R.id.trademenu_exercise);
        bankTransferView = findViewById(R.id.trademenu_banktransfer);
        tradeSettingView = findViewById(R.id.trademenu_tradesetting);
        homePageView = findViewById(R.id.trademenu_homepage);
        exitAccountView = findViewById(R.id.trademenu_exitaccount);

        // This menu handles the trade-style radio changes through onCheckedChanged.
        tradeStyle.setRadioChangeListener(this);

        stopLossItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the web page by its relative path from the current activity, then closes
                // the drawer.
                PbYTZUtils.startZSZYListPage(PbActivityStack.getInstance().currentActivity(), "web0/modules/stopProfit/index.html#/mobileList/1");
                closeDrawer();
            }
        });
        conditionSheetItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PbYTZUtils.startConditionListPage(PbActivityStack.getInstance().currentActivity(), "web0/modules/condition/index.html#/mobileList/1");
                closeDrawer();
            }
        });

        // Must run after the two cloud-trade items are looked up above.
        updateCloudTradeVisibility();

        fundDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path travels as the "url" extra built in openPage.
                openPage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_ZJXZ, "web0/modules/future/view/future-st.html");
            }
        });

        settlementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_JSDWEB, null);
            }
        });
        passwordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(PbUIPageDef.PBPAGE_ID_TRADE_CHANGE_PWD, null);
            }
        });
        exerciseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(PbUIPageDef.PBPAGE_ID_TRADE_FUTOPTN_XQ, null);
            }
        });
        bankTransferView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_YQZZ, "web0/modules/future/view/future-transfer-query.html");
            }
        });
        tradeSettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(PbUIPageDef.PBPAGE_ID_JY_SETTING, null);
            }
        });

        homePageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the home page opens as an independent task; every other entry passes false.
                openPage(PbUIPageDef.PBPAGE_ID_TRADE_HOMEPAGE, null, true);
            }
        });

        exitAccountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be dismissed by back or an outside touch. Only the positive
                // button logs out, and the negative button does nothing beyond closing it.
                final PbAlertDialog dialog = new PbAlertDialog(getContext());
                dialog.builder().setTitle("提示").setMsg("确认退出该账号吗？").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutAccount();
                        closeDrawer();
                    }
                }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
    }

    private void updateCloudTradeVisibility() {
        // When supported, both items are shown but enabled only if a current user exists and its
        // login type passes isConditonEanble. Otherwise both are removed from the layout.
        if (PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)) {
            stopLossItem.setVisibility(View.VISIBLE);
            conditionSheetItem.setVisibility(View.VISIBLE);

            final PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();

            boolean bEnable = false;
            if (null != pbUser) {
                bEnable = PbYTZUtils.isConditonEanble(pbUser.getLoginType());
            }

            stopLossItem.setEnabled(bEnable);
            conditionSheetItem.setEnabled(bEnable);
            // Keeps the items' look in step with their enabled state.
            stopLossItem.setEnableStyle(bEnable);
            conditionSheetItem.setEnableStyle(bEnable);
        } else {
            stopLossItem.setVisibility(View.GONE);
            conditionSheetItem.setVisibility(View.GONE);
        }
    }

    /**
     * 退出当前交易账户登录
     */
    protected void logoutAccount() {

        // With no logged-in user nothing is cleared and no page opens.
        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        if (pbUser == null) {
            return;
        }

        // The account is logged out and its data cleared before navigation. If there is no current
        // activity, the session is still cleared but the login page is not opened.
        Integer cid = pbUser.getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        ProfitCheckManager.getInstance().clearContractMap();
        PbJYDataManager.getInstance().clearCurrentCid();
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        Intent intent = new Intent();
        intent.putExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_LOGIN);
        Activity curActivity = PbActivityStack.getInstance().currentActivity();
        if (curActivity == null) {
            return;
        }
        // Opens the trade login page as an independent task.
        PbUICommand cmd = new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, curActivity, intent, true);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    private void openPage(int pageId, String url) {
        openPage(pageId, url, false);
    }

    /**
     * A null or empty url is left out of the bundle, so only "pageId" is sent.
     */
    private void openPage(int pageId, String url, boolean isIndependentTask) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageId", pageId);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);

        // With no current activity the method returns before closeDrawer, so the drawer stays
        // open.
        Activity curActivity = PbActivityStack.getInstance().currentActivity();
        if (curActivity == null) {
            return;
        }
        PbUICommand cmd = new PbUICommand(pageId, curActivity, intent, isIndependentTask);
        PbUIManager.getInstance().execUICommand(cmd);

        closeDrawer();
    }

    private void closeDrawer() {
        // Outside a DrawerLayout, closing is skipped rather than failing.
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
        // An unrecognised id saves nothing and notifies no one, but still closes the drawer.
        if (id == R.id.traditional_style) {
            saveTradeStyle(0);
            if (tradeMenuListener != null) {
                tradeMenuListener.onTradeStyelSelected(0);
            }
        } else if (id == R.id.three_key_style) {
            saveTradeStyle(1);
            if (tradeMenuListener != null) {
                tradeMenuListener.onTradeStyelSelected(1);
            }
        }

        closeDrawer();
    }

    private void saveTradeStyle(int id) {
        // Stored in the "MySettingConfig" preferences under "QHOrderUiStyle": 0 for traditional
        // and 1 for three-key.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", id);
    }
}
