/*
 * Hosts the trade screens for the current user's login type. Each of the six handled types ("6",
 * "8", "0", "5", "7", "10") has its own radio-button tab bar and its own set of lazily created
 * fragments, and one fragment at a time is shown in a single frame container. onSuccessfulCreate
 * reads the requested page id and the contract from the intent into the per-group page index,
 * pendingPageId and codeInfo. onStart then shows the matching tab bar, restores the remembered
 * page and sets the title. Every restore or tab tap goes through switchFragment, which hides the
 * fragment in currentFragment and shows or adds the target; the refresh button, back handling and
 * requestHqPush all read currentFragment too.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbRadioGroup;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbGJSTradeCJFragment;
import com.galrero.pbmobile.trade.PbGJSTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbGJSTradeWTFragment;
import com.galrero.pbmobile.trade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbXHTradeCJFragment;
import com.galrero.pbmobile.trade.PbXHTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbXHTradeOrderFragment;
import com.galrero.pbmobile.trade.PbXHTradeWTFragment;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.pbmobile.trade.PbZQTradeSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQBuyFragment;
import com.galrero.pbmobile.trade.PbZqRZRQSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCCFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCJFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.pbmobile.trade.threev.PbOption3VFragment;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * Serves as the checked-change listener for all five radio groups and passes requestHqPush on to
 * whichever fragment is shown.
 */
public class PbTradeDetailActivity extends PbBaseActivity implements RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter{
	/**
	 * Page indices. Each group is a run of consecutive numbers kept in its own index field, so
	 * TRADE_3v and TRADE_QHJY can share the value 4: the first is only ever stored in qqPageIndex,
	 * the second only in qhPageIndex.
	 */
	public final static int TRADE_JY = 0;
	public final static int TRADE_WT = 1;
	public final static int TRADE_CJ = 2;
	public final static int TRADE_CC = 3;
	public final static int TRADE_3v = 4;

	/**
	 * restoreQHPage relies on TRADE_QHJY to TRADE_QHCC being consecutive, because it subtracts
	 * TRADE_QHJY to turn an index of 4 to 7 into a tab position of 0 to 3.
	 */
	public final static int TRADE_QHJY = 4;
	public final static int TRADE_QHWT = 5;
	public final static int TRADE_QHCJ = 6;
	public final static int TRADE_QHCC = 7;
	
	public final static int TRADE_GP_BUY = 8;
	public final static int TRADE_GP_SELL = 9;
	public final static int TRADE_GP_WT = 10;
	public final static int TRADE_GP_CJ = 11;
	public final static int TRADE_GP_CC = 12;
	
	public final static int TRADE_GPRZRQ_BUY = 13;
	public final static int TRADE_GPRZRQ_SELL = 14;
	public final static int TRADE_GPRZRQ_WT = 15;
	public final static int TRADE_GPRZRQ_CJ = 16;
	public final static int TRADE_GPRZRQ_CC = 17;

	public final static int TRADE_GJSJY = 18;
	public final static int TRADE_GJSWT = 19;
	public final static int TRADE_GJSCJ = 20;
	public final static int TRADE_GJSCC = 21;

	public final static int TRADE_XHJY = 22;
	public final static int TRADE_XHWT = 23;
	public final static int TRADE_XHCJ = 24;
	public final static int TRADE_XHCC = 25;
	
	/**
	 * Fetched from getSupportFragmentManager on first use by addFragment or switchFragment,
	 * whichever runs first, and reused after that.
	 */
	private FragmentManager fragmentManager;
//交易主页+期权
	private PbQQTradeOrderFragment qqOrderFragment;
	/**
	 * Like every fragment field here, each fragment is created on first use by onCheckedChanged or
	 * a restore method and then kept, so switching back to a tab shows the same instance and its
	 * state rather than a new one.
	 */
	private PbQQTradeWTFragment qqWTFragment;
	private PbQQTradeChengJiaoFragment qqChengJiaoFragment;
	private PbQQTradeChiCangFragment qqChiCangFragment;
	private PbOption3VFragment option3VFragment;
	/**
	 * TRADE_3v (4) is also stored here. onStart passes this index to restoreQQPage, so it decides
	 * which page comes back after the screen is restarted.
	 */
	private int qqPageIndex = TRADE_JY; //0:交易  1:委托  2:成交  3:持仓
	
//交易主页+期货
	private PbNewTradeOrderFragment newTradeOrderFragment;
	private PbQHTradeEntrustFragment qhEntrustFragment;
	private PbQHTradeDealingsFragment qhDealingsFragment;
	private PbQHTradeStockFragment qhStockFragment;
	/**
	 * Defaults to the order page, which is the only QH page that restoreQHPage adds directly;
	 * every other index is restored by checking a tab.
	 */
	private int qhPageIndex = TRADE_QHJY; //4:交易  5:委托  6:成交  7:持仓

//交易主页 股票
	private PbZQTradeBuyFragment zqBuyFragment;
	private PbZQTradeSellFragment zqSellFragment;
	private PbZQTradeWTFragment zqWTFragment;
	private PbZQTradeChiCangFragment zqChiCangFragment;
	private PbZQTradeChengJiaoFragment zqChengJiaoFragment;
	/**
	 * Indices 8 to 12 match stockRadioGroup children 0 to 4 in the same order, so buy is child 0
	 * and sell is child 1.
	 */
	private int gpPageIndex = TRADE_GP_BUY; //8:交易  9:卖出  10:委托  11:成交 12:持仓

//交易主页  融资融券
	private PbZqRZRQBuyFragment zqRzrqBuyFragment;
	private PbZqRZRQSellFragment zqRzrqSellFragment;
	private PbZqRZRQTradeWTFragment zqRzrqWTFragment;
	private PbZqRZRQTradeCCFragment zqRzrqCCFragment;
	private PbZqRZRQTradeCJFragment zqRzrqCJFragment;
	/**
	 * Also tied to stockRadioGroup, because login type "5" shows the same tab bar as "0"; indices
	 * 13 to 17 match children 0 to 4.
	 */
	private int rzrqPageIndex = TRADE_GPRZRQ_BUY; //13:买入  14:卖出  15:委托  16:成交 17:持仓
	
//交易主页+贵金属
	private PbGJSTradeOrderFragment gjsOrderFragment;
	private PbGJSTradeWTFragment gjsWTFragment;
	private PbGJSTradeCJFragment gjsCJFragment;
	private PbGJSTradeChiCangFragment gjsChiCangFragment;
	private int gjsPageIndex = TRADE_GJSJY; //18:交易  19:委托  20:成交 21:持仓

//交易主页+现货
	private PbXHTradeOrderFragment xhOrderFragment;
	private PbXHTradeWTFragment xhWTFragment;
	private PbXHTradeCJFragment xhCJFragment;
	private PbXHTradeChiCangFragment xhChiCangFragment;
	private int xhPageIndex = TRADE_XHJY; //22:交易  23:委托  24:成交 25:持仓

	/**
	 * Holds the five tab containers. onStart makes at most one of them visible for each login type
	 * and hides the whole bar for "8".
	 */
	private RelativeLayout navTabLayout;
	private LinearLayout navTab;
	private LinearLayout navTab2;
	private LinearLayout navTab3;
	private LinearLayout navTab4;
	private LinearLayout navTab5;
	/**
	 * Each group is built once in initViews and rebuilt with initRadioButton in onStart for its
	 * login type. All five report to this activity's onCheckedChanged, which tells them apart by
	 * login type, not by the group argument.
	 */
	private PbRadioGroup qqRadioGroup;
	private PbRadioGroup qhRadioGroup;
	private PbRadioGroup stockRadioGroup;
	private PbRadioGroup gjsRadioGroup;
	private PbRadioGroup xhRadioGroup;
	
	/**
	 * Fragment currently shown in the frame container. It is null until the first addFragment, and
	 * that null is what makes a restore add the fragment rather than switch to it.
	 */
	private Fragment currentFragment;
	private TextView titleView;
	
	private View headView;
	
	/**
	 * Set by parseIntent only when both a non-zero market id and a contract id arrive.
	 * prepareArguments consumes it and sets it back to null.
	 */
	private PbCodeInfo codeInfo;			//合约信息
	/**
	 * Defaults to true when the intent has no "mmlb" extra. It is only passed on to a fragment
	 * together with codeInfo.
	 */
	private boolean mmlbFlag;		//期权买卖列表是否显示标记
	/**
	 * Passed on to the account switch screen as "IsFromHQDetail" when the user button is tapped.
	 */
	private boolean isFromHQDetail;//是否由行情详情页面跳入
	/**
	 * -1 means no page id is pending. handlePageIdFromIntent sets it, and prepareArguments passes
	 * it once as "PageId" and then resets it.
	 */
	private int pendingPageId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on every start, so coming back to this screen re-reads the login type and applies the
	 * tabs, page and title again. With no current user nothing changes. A login type that matches
	 * no branch leaves visibility, page and title as they were.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		PbUser user = PbJYDataManager.getInstance()
				.getCurrentUser();
		if(user == null){
			return;
		}
		// Each branch shows exactly one tab container and rebuilds its radio group for that login
		// type. This must happen before the restore below, which checks a button in that same
		// group.
		if("6".equals(user.getLoginType())){
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab2.setVisibility(View.GONE);
			navTab.setVisibility(View.VISIBLE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			qqRadioGroup.initRadioButton(this,"6");
		}else if("8".equals(user.getLoginType())){
			headView.setVisibility(View.GONE);
			navTabLayout.setVisibility(View.GONE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			qhRadioGroup.initRadioButton(this,"8");
		}else if("0".equals(user.getLoginType())){
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.VISIBLE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			stockRadioGroup.initRadioButton(this,"0");
		}else if("5".equals(user.getLoginType())){
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.VISIBLE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			stockRadioGroup.initRadioButton(this,"0");
		}else if("7".equals(user.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			navTab4.setVisibility(View.VISIBLE);
			gjsRadioGroup.initRadioButton(this, "7");
		}else if("10".equals(user.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.VISIBLE);
			xhRadioGroup.initRadioButton(this, "10");
		}
		// The restore follows the tab setup so that the tab it checks belongs to the group that
		// was just rebuilt.
		if("6".equals(user.getLoginType()))
			restoreQQPage();
		else if("8".equals(user.getLoginType()))
			restoreQHPage();
		else if("0".equals(user.getLoginType()))
			restoreGPPage();
		else if("5".equals(user.getLoginType()))
			restoreRZRQPage();
		else if("7".equals(user.getLoginType())) {
			restoreGJSPage();
		}else if("10".equals(user.getLoginType())) {
			restoreXHPage();
		}

		// For "6", "0" and "5", applyNodeNavStyle runs after the default title has been set, so a
		// non-empty node title replaces that title.
		if("6".equals(user.getLoginType()))
		{
			titleView.setText(getResources().getString(R.string.IDS_QiQuanJY));
			applyNodeNavStyle();
		}

		if("8".equals(user.getLoginType())) {
			titleView.setText(getResources().getString(R.string.IDS_QiHuoJiaoYi));
		} else if("0".equals(user.getLoginType())) {
			titleView.setText(getResources().getString(R.string.IDS_ZhengQuanJiaoYi));
			applyNodeNavStyle();
		} else if("5".equals(user.getLoginType())) {
			titleView.setText(getResources().getString(R.string.IDS_XinYongJiaoYi));
			applyNodeNavStyle();
		} else if("7".equals(user.getLoginType())) {
			titleView.setText(getResources().getString(R.string.IDS_GuiJingShuJiaoYi));
		} else if("10".equals(user.getLoginType())) {
			titleView.setText(getResources().getString(R.string.IDS_XianHuoJiaoYi));
		}
	}

	//应用节点导航栏样式
	private void applyNodeNavStyle(){
		// The node title is applied only when it is non-empty. The node colour is applied to the
		// head view and the status bar only when needChangeNavColor is true; otherwise the blue
		// tint set in onSuccessfulCreate stays.
		PbUser user = PbJYDataManager.getInstance()
				.getCurrentUser();
		if(null==user){
			return;
		}

		String navTitle = user.getNodeNavTitle();
		if(!TextUtils.isEmpty(navTitle)){
			titleView.setText(navTitle);
		}

		if(user.needChangeNavColor()){
			int colorValue = user.getNodeNavColor();
			findViewById(R.id.pb_qq_trade_head).setBackgroundColor(colorValue);

			PbSystemBarEngine engine = new PbSystemBarEngine(this);
			engine.setStatusBarByColorValue(colorValue);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	

	/**
	 * Builds the views, then checks the user and finishes if that check fails. The two calls at
	 * the end must run here, before onStart: the restore in onStart reads the page index they set,
	 * and prepareArguments consumes pendingPageId and codeInfo.
	 */
	@Override
	public void onSuccessfulCreate(Bundle savedInstanceState) {
		super.onSuccessfulCreate(savedInstanceState);
		// The page id the screen was opened with, so that PbUIManager.getTopPageId() names a
		// trade page while it is on top.
		mPagerId = getIntent().getIntExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE);
		setContentView(R.layout.pb_jy_detail_activity);

		// Sets the default status bar tint; applyNodeNavStyle may replace it later for some users.
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.setBlueStatusBarTint();
		initUnused();
		initViews();
		// Without a logged-in user the login page opens instead and this screen closes.
		if (!checkUserValid()) {
			finish();
			return;
		}
		// Runs after the user check because it reads the current user's login type to choose which
		// page index to set.
		handlePageIdFromIntent();
		parseIntent();
	}
	
	/**
	 * Only stores the new intent for later getIntent calls. The page id and contract are read from
	 * the intent in onSuccessfulCreate.
	 */
	@Override  
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	/**
	 * Builds all five radio groups up front, each one filling its own tab container, whatever the
	 * login type; onStart later decides which container is visible. titleView is looked up at the
	 * end, so nothing may use it before this method returns.
	 */
	private void initViews(){
		headView = findViewById(R.id.pb_qq_trade_head);
		navTabLayout = (RelativeLayout)findViewById(R.id.pb_head_navigation_tab_lay);
		navTab = (LinearLayout)findViewById(R.id.pb_head_navigation_tab);
		qqRadioGroup = new PbRadioGroup(this);
		qqRadioGroup.initRadioButton(this,"6");

		ViewGroup.LayoutParams lpHk = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		navTab.addView(qqRadioGroup,lpHk);
		qqRadioGroup.setOnCheckedChangeListener(this);

		navTab2 = (LinearLayout)findViewById(R.id.pb_head_navigation_tab2);
		qhRadioGroup = new PbRadioGroup(this);
		qhRadioGroup.initRadioButton(this,"8");

		ViewGroup.LayoutParams lpQH = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		navTab2.addView(qhRadioGroup,lpQH);
		qhRadioGroup.setOnCheckedChangeListener(this);
		
		navTab3 = (LinearLayout)findViewById(R.id.pb_head_navigation_tab3);
		stockRadioGroup = new PbRadioGroup(this);
		stockRadioGroup.initRadioButton(this,"0");

		ViewGroup.LayoutParams lpStock = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		navTab3.addView(stockRadioGroup,lpStock);
		stockRadioGroup.setOnCheckedChangeListener(this);


		navTab4 = (LinearLayout)findViewById(R.id.pb_head_navigation_tab4);
		gjsRadioGroup = new PbRadioGroup(this);
		gjsRadioGroup.initRadioButton(this,"7");

		ViewGroup.LayoutParams lpGJS = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		navTab4.addView(gjsRadioGroup,lpGJS);
		gjsRadioGroup.setOnCheckedChangeListener(this);

		navTab5 = (LinearLayout)findViewById(R.id.pb_head_navigation_tab5);
		xhRadioGroup = new PbRadioGroup(this);
		xhRadioGroup.initRadioButton(this,"10");

		ViewGroup.LayoutParams lpXH = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		navTab5.addView(xhRadioGroup,lpXH);
		xhRadioGroup.setOnCheckedChangeListener(this);

		View leftButton = findViewById(R.id.img_public_head_left_back);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View rightButton = findViewById(R.id.img_public_head_right_user);
		rightButton.setVisibility(View.VISIBLE);
		// The flag is read when the button is tapped, so it holds the value set by parseIntent
		// even though parseIntent runs after this listener is installed.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PbTradeDetailActivity.this, PbTradeAccountSwitchActivity.class);
				intent.putExtra("IsFromHQDetail", isFromHQDetail);
				startActivity(intent);
			}
		});

		// 刷新动画
		final RotateAnimation refreshAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// A linear full turn about the view's centre that lasts 320 ms. setFillAfter keeps the
		// view at the animation's end state once the turn is over.
		refreshAnimation.setInterpolator(new LinearInterpolator());
		refreshAnimation.setDuration(320);
		refreshAnimation.setFillAfter(true);

		final View refreshButton = findViewById(R.id.img_public_head_right_update);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			// State kept per listener, in uptime milliseconds. 0 means no refresh has run yet.
			long lastRefreshTime=0;
			@Override
			public void onClick(View v) {
				// The icon spins on every tap, including taps that are refused below.
				refreshButton.startAnimation(refreshAnimation);
				// The first tap always refreshes and only records its time. Later taps are
				// measured from the last accepted refresh. With an accepted tap at 1000 ms, a tap
				// at 4000 ms (a gap of 3000, under 5000) shows the dialog and returns, while a tap
				// at 7000 ms (a gap of 6000) refreshes and moves the mark to 7000.
				if (lastRefreshTime==0) {
					lastRefreshTime=SystemClock.uptimeMillis();
				}else{
					if ((SystemClock.uptimeMillis()-lastRefreshTime)<5000){
						// Refused taps leave lastRefreshTime unchanged, so tapping again and again
						// cannot push the 5 second window forward.
						new PbAlertDialog(PbTradeDetailActivity.this).builder()
								.setTitle("提示").setMsg("刷新过于频繁，两次查询需间隔5秒")
								.setCancelable(false).setCanceledOnTouchOutside(false)
								.setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
						return;
					}
					lastRefreshTime=SystemClock.uptimeMillis();
				}
				// Dispatches on the type of currentFragment but calls the matching field. The
				// first test that matches wins, and a shown fragment that matches none of these
				// types gets no update.
				if (currentFragment instanceof PbNewTradeOrderFragment) {
					newTradeOrderFragment.selfUpdate();
				}
				else if (currentFragment instanceof PbQHTradeEntrustFragment) {
					qhEntrustFragment.selfUpdate();
				}
				else if (currentFragment instanceof PbQHTradeDealingsFragment) {
					qhDealingsFragment.selfUpdate();
				}
				else if (currentFragment instanceof PbQHTradeStockFragment) {
					qhStockFragment.selfUpdate();
				}

				else if (currentFragment instanceof PbQQTradeOrderFragment) {
					qqOrderFragment.selfUpdate();
				}
				else if (currentFragment instanceof PbQQTradeWTFragment) {
					qqWTFragment.selfUpdate();
				}
				else if (currentFragment instanceof PbQQTradeChengJiaoFragment) {
					qqChengJiaoFragment.selfUpdate();
				}
				else if (currentFragment instanceof PbQQTradeChiCangFragment) {
					qqChiCangFragment.selfUpdate();
				}

				else if (currentFragment instanceof PbZQTradeSellFragment) {
					// The outer test comes first, so a PbZqRZRQSellFragment reaches its own update
					// here only if it is also a PbZQTradeSellFragment. The buy, WT, ChengJiao and
					// ChiCang branches below are nested the same way.
					if (currentFragment instanceof PbZqRZRQSellFragment) {
						if (zqRzrqSellFragment != null) {
							zqRzrqSellFragment.selfUpdate();
						}
					} else {
						if (zqSellFragment != null) {
							zqSellFragment.selfUpdate();
						}
					}
				}
				else if (currentFragment instanceof PbZQTradeBuyFragment) {
					if (currentFragment instanceof PbZqRZRQBuyFragment) {
						if (zqRzrqBuyFragment != null) {
							zqRzrqBuyFragment.selfUpdate();
						}
					} else {
						if (zqBuyFragment != null) {
							zqBuyFragment.selfUpdate();
						}
					}
				}

				else if (currentFragment instanceof PbZQTradeWTFragment) {
					if (currentFragment instanceof PbZqRZRQTradeWTFragment) {
						zqRzrqWTFragment.selfUpdate();
					} else {
						zqWTFragment.selfUpdate();
					}
				}
				else if (currentFragment instanceof PbZQTradeChengJiaoFragment) {
					if (currentFragment instanceof PbZqRZRQTradeCJFragment) {
						zqRzrqCJFragment.selfUpdate();
					} else {
						zqChengJiaoFragment.selfUpdate();
					}
				}
				else if (currentFragment instanceof PbZQTradeChiCangFragment) {
					if (currentFragment instanceof PbZqRZRQTradeCCFragment) {
						zqRzrqCCFragment.selfUpdate();
					} else {
						zqChiCangFragment.selfUpdate();
					}
				}
				else if(currentFragment instanceof PbGJSTradeOrderFragment) {
					gjsOrderFragment.selfUpdate();
				}else if(currentFragment instanceof PbGJSTradeWTFragment) {
					gjsWTFragment.selfUpdate();
				}else if(currentFragment instanceof PbGJSTradeCJFragment) {
					gjsCJFragment.selfUpdate();
				}else if(currentFragment instanceof PbGJSTradeChiCangFragment) {
					gjsChiCangFragment.selfUpdate();
				}else if(currentFragment instanceof PbXHTradeOrderFragment) {
					xhOrderFragment.selfUpdate();
				}else if(currentFragment instanceof PbXHTradeWTFragment) {
					xhWTFragment.selfUpdate();
				}else if(currentFragment instanceof PbXHTradeCJFragment) {
					xhCJFragment.selfUpdate();
				}else if(currentFragment instanceof PbXHTradeChiCangFragment) {
					xhChiCangFragment.selfUpdate();
				}

			}
		});
		
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setVisibility(View.VISIBLE);
	}

	private void initUnused()
	{
	}

	/**
	 * A market id of 0 or a missing contract id means no codeInfo is built, so the first page
	 * shown gets no STOCK_MARKET or STOCK_CODE.
	 */
	private void parseIntent(){
		Intent intent = getIntent();
		
		short marketId = intent.getShortExtra("MarketID", (short) 0);	//获取市场信息
		String contractId = intent.getStringExtra("ContractID");			//获取合约信息
		mmlbFlag = intent.getBooleanExtra("mmlb", true);
		isFromHQDetail = intent.getBooleanExtra("IsFromHQDetail",false);//判断跳转来源是否是行情详情页
		//判断是否存在合约信息
		boolean hasCodeInfo = (marketId != 0) && contractId != null;
		if (hasCodeInfo) {
			codeInfo = new PbCodeInfo(marketId, contractId);
		}
	}

	/**
	 * Fires whenever a tab is checked, whether by the user, by a restore method or by
	 * setOrderPageChecked. checkedId is matched against 0 to 4, the same numbers the restore
	 * methods use as child positions. Each case creates its fragment on first use, switches to it
	 * and records the page index that the next onStart restores. Checking the tab that is already
	 * shown does no harm, because switchFragment ignores a switch to the same class.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (PbJYDataManager.getInstance().getCurrentUser().
				getLoginType().equals("6")) {
			switch (checkedId) {
			case 0:
				if ( qqOrderFragment == null ) {
					qqOrderFragment = new PbQQTradeOrderFragment();
				}
				switchFragment(currentFragment,qqOrderFragment,null);
				setCurrentQQPage(TRADE_JY);
				break;
			case 1:
				if ( qqWTFragment == null ) {
					qqWTFragment = new PbQQTradeWTFragment();
				}
				switchFragment(currentFragment,qqWTFragment,null);
				setCurrentQQPage(TRADE_WT);
				break;
			case 2:
				if ( qqChengJiaoFragment == null ) {
					qqChengJiaoFragment = new PbQQTradeChengJiaoFragment();
				}
				switchFragment(currentFragment,qqChengJiaoFragment,null);
				setCurrentQQPage(TRADE_CJ);
				break;
			case 3:
				if ( qqChiCangFragment == null ) {
					qqChiCangFragment = new PbQQTradeChiCangFragment();
				}
				switchFragment(currentFragment,qqChiCangFragment,null);
				setCurrentQQPage(TRADE_CC);
				break;
			case 4:
				if ( option3VFragment == null ) {
					option3VFragment = new PbOption3VFragment();
				}
				switchFragment(currentFragment,option3VFragment,null);
				setCurrentQQPage(TRADE_3v);
				break;
			default:
				break;
			}
		}
		else if (PbJYDataManager.getInstance().getCurrentUser().
				getLoginType().equals("8")) {
			switch (checkedId) {
			case 0:
				if ( newTradeOrderFragment == null ) {
					newTradeOrderFragment = new PbNewTradeOrderFragment();
				}
				switchFragment(currentFragment,newTradeOrderFragment,null);
				setCurrentQHPage(TRADE_QHJY);
				break;
			case 1:
				if ( qhEntrustFragment == null ) {
					qhEntrustFragment = new PbQHTradeEntrustFragment();
				}
				switchFragment(currentFragment,qhEntrustFragment,null);
				setCurrentQHPage(TRADE_QHWT);
				break;
			case 2:
				if ( qhDealingsFragment == null ) {
					qhDealingsFragment = new PbQHTradeDealingsFragment();
				}
				switchFragment(currentFragment,qhDealingsFragment,null);
				setCurrentQHPage(TRADE_QHCJ);
				break;
			case 3:
				if ( qhStockFragment == null ) {
					qhStockFragment = new PbQHTradeStockFragment();
				}
				switchFragment(currentFragment,qhStockFragment,null);
				setCurrentQHPage(TRADE_QHCC);
				break;
				// Tab 4 opens a page through PbYTZUtils instead of switching fragments and records
				// no page index, so the next restore still shows the QH page that was shown
				// before.
				case 4:
					PbYTZUtils.startConditionListPage(this, "web0/modules/condition/index.html#/mobileList/1");

					break;
			default:
				break;
			}
		}
		else if (PbJYDataManager.getInstance().getCurrentUser().
				getLoginType().equals("0")) {
			switch (checkedId) {
			case 0:
				if ( zqBuyFragment == null ) {
					zqBuyFragment = new PbZQTradeBuyFragment();
				}
				switchFragment(currentFragment,zqBuyFragment,null);
				setCurrentGPPage(TRADE_GP_BUY);
				break;
			case 1:
				if ( zqSellFragment == null ) {
					zqSellFragment = new PbZQTradeSellFragment();
				}
				switchFragment(currentFragment,zqSellFragment,null);
				setCurrentGPPage(TRADE_GP_SELL);
				break;
			case 2:
				if ( zqWTFragment == null ) {
					zqWTFragment = new PbZQTradeWTFragment();
				}
				switchFragment(currentFragment,zqWTFragment,null);
				setCurrentGPPage(TRADE_GP_WT);
				break;
			case 3:
				if ( zqChengJiaoFragment == null ) {
					zqChengJiaoFragment = new PbZQTradeChengJiaoFragment();
				}
				switchFragment(currentFragment,zqChengJiaoFragment,null);
				setCurrentGPPage(TRADE_GP_CJ);
				break;
			case 4:
				if ( zqChiCangFragment == null ) {
					zqChiCangFragment = new PbZQTradeChiCangFragment();
				}
				switchFragment(currentFragment,zqChiCangFragment,null);
				setCurrentGPPage(TRADE_GP_CC);
				break;
			default:
				break;
			}
		}
		else if (PbJYDataManager.getInstance().getCurrentUser().
				getLoginType().equals("5")) {
			switch (checkedId) {
			case 0:
				if ( zqRzrqBuyFragment == null ) {
					zqRzrqBuyFragment = new PbZqRZRQBuyFragment();
				}
				switchFragment(currentFragment,zqRzrqBuyFragment,null);
				setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
				break;
			case 1:
				if ( zqRzrqSellFragment == null ) {
					zqRzrqSellFragment = new PbZqRZRQSellFragment();
				}
				switchFragment(currentFragment,zqRzrqSellFragment,null);
				setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
				break;
			case 2:
				if ( zqRzrqWTFragment == null ) {
					zqRzrqWTFragment = new PbZqRZRQTradeWTFragment();
				}
				switchFragment(currentFragment,zqRzrqWTFragment,null);
				setCurrentRZRQPage(TRADE_GPRZRQ_WT);
				break;
			case 3:
				if ( zqRzrqCJFragment == null ) {
					zqRzrqCJFragment = new PbZqRZRQTradeCJFragment();
				}
				switchFragment(currentFragment,zqRzrqCJFragment,null);
				setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
				break;
			case 4:
				if ( zqRzrqCCFragment == null ) {
					zqRzrqCCFragment = new PbZqRZRQTradeCCFragment();
				}
				switchFragment(currentFragment,zqRzrqCCFragment,null);
				setCurrentRZRQPage(TRADE_GPRZRQ_CC);
				break;
			default:
				break;
			}
		}
		else if(PbJYDataManager.getInstance().getCurrentUser().
				getLoginType().equals("7")) {
			// There is no default case here, so a checkedId outside 0 to 3 does nothing, just as
			// in the other groups.
			switch (checkedId) {
				case 0:
					if (gjsOrderFragment == null) {
						gjsOrderFragment = new PbGJSTradeOrderFragment();
					}
					switchFragment(currentFragment,gjsOrderFragment,null);
					setCurrentGJSPage(TRADE_GJSJY);
					break;
				case 1:
					if ( gjsWTFragment == null ) {
						gjsWTFragment = new PbGJSTradeWTFragment();
					}
					switchFragment(currentFragment,gjsWTFragment,null);
					setCurrentGJSPage(TRADE_GJSWT);
					break;
				case 2:
					if ( gjsCJFragment == null ) {
						gjsCJFragment = new PbGJSTradeCJFragment();
					}
					switchFragment(currentFragment,gjsCJFragment,null);
					setCurrentGJSPage(TRADE_GJSCJ);
					break;
				case 3:
					if ( gjsChiCangFragment == null ) {
						gjsChiCangFragment = new PbGJSTradeChiCangFragment();
					}
					switchFragment(currentFragment,gjsChiCangFragment,null);
					setCurrentGJSPage(TRADE_GJSCC);
					break;
			}
		}
		else if (PbJYDataManager.getInstance().getCurrentUser().
				getLoginType().equals("10")) {
			switch (checkedId) {
				case 0:
					if (xhOrderFragment == null) {
						xhOrderFragment = new PbXHTradeOrderFragment();
					}
					switchFragment(currentFragment,xhOrderFragment,null);
					setCurrentXHPage(TRADE_XHJY);
					break;
				case 1:
					if ( xhWTFragment == null ) {
						xhWTFragment = new PbXHTradeWTFragment();
					}
					switchFragment(currentFragment,xhWTFragment,null);
					setCurrentXHPage(TRADE_XHWT);
					break;
				case 2:
					if ( xhCJFragment == null ) {
						xhCJFragment = new PbXHTradeCJFragment();
					}
					switchFragment(currentFragment,xhCJFragment,null);
					setCurrentXHPage(TRADE_XHCJ);
					break;
				case 3:
					if ( xhChiCangFragment == null ) {
						xhChiCangFragment = new PbXHTradeChiCangFragment();
					}
					switchFragment(currentFragment,xhChiCangFragment,null);
					setCurrentXHPage(TRADE_XHCC);
					break;
			}
		}
	}
	
	// 处理Fragment传递的参数
	private void prepareArguments(Fragment f) {
		// Builds a fresh bundle on each call. Example: if the screen was launched with a non-zero
		// MarketID and a contract, the first fragment prepared gets STOCK_MARKET, STOCK_CODE and
		// mmlb. Any later fragment that is not yet added gets an empty bundle, because codeInfo is
		// null by then.
		Bundle args = new Bundle();
		if (codeInfo != null) {
			args.putShort("STOCK_MARKET", codeInfo.MarketID);
			args.putString("STOCK_CODE", codeInfo.ContractID);
			args.putBoolean("mmlb", mmlbFlag);
			codeInfo = null;
		}
		// -1 is the marker for no pending page; any other value, including 0, is passed as
		// "PageId".
		if (pendingPageId != -1) {
			args.putInt("PageId", pendingPageId);
			pendingPageId = -1;
		}
		// Arguments are set only before the fragment is added; the fields above are cleared
		// whether or not this runs.
		if (f != null && !f.isAdded()) {
			f.setArguments(args);
		}
	}

	/**
	 * Shows the page in qqPageIndex. It prepares the arguments, adds the fragment when nothing is
	 * shown yet or switches to it otherwise, and then checks the matching tab. Checking the tab
	 * also fires onCheckedChanged, whose switch to the same class is ignored.
	 */
	private void restoreQQPage() {
		switch (qqPageIndex) {
		case TRADE_JY:
			if ( qqOrderFragment == null ) {
				qqOrderFragment = new PbQQTradeOrderFragment();
			}
			prepareArguments(qqOrderFragment);
			// currentFragment is null only before the first fragment has been added; on later
			// starts the restore switches away from whatever is shown.
			if(currentFragment != null){
				switchFragment(currentFragment,qqOrderFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,qqOrderFragment);
			}
			((RadioButton) qqRadioGroup.getChildAt(0)).setChecked(true);
			break;
		case TRADE_WT:
			if ( qqWTFragment == null ) {
				qqWTFragment = new PbQQTradeWTFragment();
			}
			prepareArguments(qqWTFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,qqWTFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,qqWTFragment);
			}
			((RadioButton) qqRadioGroup.getChildAt(1)).setChecked(true);
			break;
		case TRADE_CJ:
			if ( qqChengJiaoFragment == null ) {
				qqChengJiaoFragment = new PbQQTradeChengJiaoFragment();
			}
			prepareArguments(qqChengJiaoFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,qqChengJiaoFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,qqChengJiaoFragment);
			}
			((RadioButton) qqRadioGroup.getChildAt(2)).setChecked(true);
			break;
		case TRADE_CC:
			if ( qqChiCangFragment == null ) {
				qqChiCangFragment = new PbQQTradeChiCangFragment();
			}
			prepareArguments(qqChiCangFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,qqChiCangFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,qqChiCangFragment);
			}
			((RadioButton) qqRadioGroup.getChildAt(3)).setChecked(true);
			break;
		// The 3v page is reached only by checking a tab: tab 4 when PbGlobalData enables 3v,
		// otherwise tab 0. onCheckedChanged then creates the fragment and switches to it without
		// calling prepareArguments.
		case TRADE_3v:
			if ( option3VFragment == null ) {
				option3VFragment = new PbOption3VFragment();
			}
			if(PbGlobalData.getInstance().get3vEnable()){
				((RadioButton) qqRadioGroup.getChildAt(4)).setChecked(true);
			}else{
				((RadioButton) qqRadioGroup.getChildAt(0)).setChecked(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the page of qhPageIndex: the order page here, the others by checking their tab in
	 * qhRadioGroup (hidden for futures, as are all tabs).
	 */
	private void restoreQHPage() {
		// Example: a qhPageIndex of TRADE_QHCJ (6) gives 6 - 4 = 2, so tab 2 is checked and
		// onCheckedChanged shows qhDealingsFragment. This path skips prepareArguments, so
		// pendingPageId and codeInfo are not handed to that fragment.
		if (qhPageIndex != TRADE_QHJY) {
			((RadioButton) qhRadioGroup.getChildAt(qhPageIndex - TRADE_QHJY)).setChecked(true);
			return;
		}
		// The order page is added or switched to directly, without checking a tab.
		if ( newTradeOrderFragment == null ) {
			newTradeOrderFragment = new PbNewTradeOrderFragment();
		}
		prepareArguments(newTradeOrderFragment);
		if(currentFragment != null){
			switchFragment(currentFragment,newTradeOrderFragment,null);
		}else{
			addFragment(R.id.pb_framelayout_trade_detail_activity,newTradeOrderFragment);
		}
	}
	
	/**
	 * Follows the same pattern as restoreQQPage, but its tabs are in stockRadioGroup, which it
	 * shares with login type "0". Positions 0 to 4 match rzrqPageIndex values 13 to 17.
	 */
	private void restoreRZRQPage() {
		switch (rzrqPageIndex) {
		case TRADE_GPRZRQ_BUY:
			if ( zqRzrqBuyFragment == null ) {
				zqRzrqBuyFragment = new PbZqRZRQBuyFragment();
			}
			prepareArguments(zqRzrqBuyFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqRzrqBuyFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqRzrqBuyFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(0)).setChecked(true);
			break;
		case TRADE_GPRZRQ_SELL:
			if ( zqRzrqSellFragment == null ) {
				zqRzrqSellFragment = new PbZqRZRQSellFragment();
			}
			prepareArguments(zqRzrqSellFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqRzrqSellFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqRzrqSellFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(1)).setChecked(true);
			break;
		case TRADE_GPRZRQ_WT:
			if ( zqRzrqWTFragment == null ) {
				zqRzrqWTFragment = new PbZqRZRQTradeWTFragment();
			}
			prepareArguments(zqRzrqWTFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqRzrqWTFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqRzrqWTFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(2)).setChecked(true);
			break;
		case TRADE_GPRZRQ_CJ:
			if ( zqRzrqCJFragment == null ) {
				zqRzrqCJFragment = new PbZqRZRQTradeCJFragment();
			}
			prepareArguments(zqRzrqCJFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqRzrqCJFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqRzrqCJFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(3)).setChecked(true);
			break;
		case TRADE_GPRZRQ_CC:
			if ( zqRzrqCCFragment == null ) {
				zqRzrqCCFragment = new PbZqRZRQTradeCCFragment();
			}
			prepareArguments(zqRzrqCCFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqRzrqCCFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqRzrqCCFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(4)).setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * gpPageIndex values 8 to 12 map to stockRadioGroup children 0 to 4 in order: buy, sell, WT,
	 * CJ, CC. An index outside that range matches no case, and nothing is shown.
	 */
	private void restoreGPPage() {
		switch (gpPageIndex) {
		case TRADE_GP_BUY:
			if ( zqBuyFragment == null ) {
				zqBuyFragment = new PbZQTradeBuyFragment();
			}
			prepareArguments(zqBuyFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqBuyFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqBuyFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(0)).setChecked(true);
			break;
		case TRADE_GP_SELL:
			if ( zqSellFragment == null ) {
				zqSellFragment = new PbZQTradeSellFragment();
			}
			prepareArguments(zqSellFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqSellFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqSellFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(1)).setChecked(true);
			break;
		case TRADE_GP_WT:
			if ( zqWTFragment == null ) {
				zqWTFragment = new PbZQTradeWTFragment();
			}
			prepareArguments(zqWTFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqWTFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqWTFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(2)).setChecked(true);
			break;
		case TRADE_GP_CJ:
			if ( zqChengJiaoFragment == null ) {
				zqChengJiaoFragment = new PbZQTradeChengJiaoFragment();
			}
			prepareArguments(zqChengJiaoFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqChengJiaoFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqChengJiaoFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(3)).setChecked(true);
			break;
		case TRADE_GP_CC:
			if ( zqChiCangFragment == null ) {
				zqChiCangFragment = new PbZQTradeChiCangFragment();
			}
			prepareArguments(zqChiCangFragment);
			if(currentFragment != null){
				switchFragment(currentFragment,zqChiCangFragment,null);
			}else{
				addFragment(R.id.pb_framelayout_trade_detail_activity,zqChiCangFragment);
			}
			((RadioButton) stockRadioGroup.getChildAt(4)).setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * gjsPageIndex values 18 to 21 map to gjsRadioGroup children 0 to 3. There is no default case,
	 * so any other value shows nothing.
	 */
	private void restoreGJSPage() {
		switch (gjsPageIndex) {
			case TRADE_GJSJY:
				if ( gjsOrderFragment == null ) {
					gjsOrderFragment = new PbGJSTradeOrderFragment();
				}
				prepareArguments(gjsOrderFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,gjsOrderFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,gjsOrderFragment);
				}
				((RadioButton) gjsRadioGroup.getChildAt(0)).setChecked(true);
				break;
			case TRADE_GJSWT:
				if ( gjsWTFragment == null ) {
					gjsWTFragment = new PbGJSTradeWTFragment();
				}
				prepareArguments(gjsWTFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,gjsWTFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,gjsWTFragment);
				}
				((RadioButton) gjsRadioGroup.getChildAt(1)).setChecked(true);
				break;
			case TRADE_GJSCJ:
				if ( gjsCJFragment == null ) {
					gjsCJFragment = new PbGJSTradeCJFragment();
				}
				prepareArguments(gjsCJFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,gjsCJFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,gjsCJFragment);
				}
				((RadioButton) gjsRadioGroup.getChildAt(2)).setChecked(true);
				break;
			case TRADE_GJSCC:
				if ( gjsChiCangFragment == null ) {
					gjsChiCangFragment = new PbGJSTradeChiCangFragment();
				}
				prepareArguments(gjsChiCangFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,gjsChiCangFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,gjsChiCangFragment);
				}
				((RadioButton) gjsRadioGroup.getChildAt(3)).setChecked(true);
				break;
		}
	}

	/**
	 * xhPageIndex values 22 to 25 map to xhRadioGroup children 0 to 3, following the same
	 * add-or-switch-then-check pattern as the other restore methods.
	 */
	private void restoreXHPage() {
		switch (xhPageIndex) {
			case TRADE_XHJY:
				if ( xhOrderFragment == null ) {
					xhOrderFragment = new PbXHTradeOrderFragment();
				}
				prepareArguments(xhOrderFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,xhOrderFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,xhOrderFragment);
				}
				((RadioButton) xhRadioGroup.getChildAt(0)).setChecked(true);
				break;
			case TRADE_XHWT:
				if ( xhWTFragment == null ) {
					xhWTFragment = new PbXHTradeWTFragment();
				}
				prepareArguments(xhWTFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,xhWTFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,xhWTFragment);
				}
				((RadioButton) xhRadioGroup.getChildAt(1)).setChecked(true);
				break;
			case TRADE_XHCJ:
				if ( xhCJFragment == null ) {
					xhCJFragment = new PbXHTradeCJFragment();
				}
				prepareArguments(xhCJFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,xhCJFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,xhCJFragment);
				}
				((RadioButton) xhRadioGroup.getChildAt(2)).setChecked(true);
				break;
			case TRADE_XHCC:
				if ( xhChiCangFragment == null ) {
					xhChiCangFragment = new PbXHTradeChiCangFragment();
				}
				prepareArguments(xhChiCangFragment);
				if(currentFragment != null){
					switchFragment(currentFragment,xhChiCangFragment,null);
				}else{
					addFragment(R.id.pb_framelayout_trade_detail_activity,xhChiCangFragment);
				}
				((RadioButton) xhRadioGroup.getChildAt(3)).setChecked(true);
				break;
		}
	}

	/**
	 * Turns the launch page id into a page index for the current login type and keeps the raw id
	 * in pendingPageId. If the intent has no extras at all, nothing changes and pendingPageId
	 * stays -1. If it has extras but no "pageId", getInt returns 0, and that 0 is kept as
	 * pendingPageId.
	 */
	private void handlePageIdFromIntent()
	{
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		final int pageID = extras.getInt("pageId");
		pendingPageId = pageID;
		// A page id that matches no constant for the login type leaves the index at its previous
		// value, which by default is the first tab.
		if ("6".equals(
				PbJYDataManager.getInstance().getCurrentUser()
						.getLoginType())) {
			if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD) {
				setCurrentQQPage(TRADE_JY);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_OPTION_WT) {
				setCurrentQQPage(TRADE_WT);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CJ) {
				setCurrentQQPage(TRADE_CJ);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CC) {
				setCurrentQQPage(TRADE_CC);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_OPTION_3V)
			{
				setCurrentQQPage(TRADE_3v);
			}
		}
		else if ("8".equals(
				PbJYDataManager.getInstance().getCurrentUser()
						.getLoginType())) {

			if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD) {
				setCurrentQHPage(TRADE_QHJY);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_WT) {
				setCurrentQHPage(TRADE_QHWT);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CJ) {
				setCurrentQHPage(TRADE_QHCJ);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CC) {
				setCurrentQHPage(TRADE_QHCC);
			}
		}
		else if ("0".equals(
				PbJYDataManager.getInstance().getCurrentUser()
						.getLoginType())) {

			if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY) {
				setCurrentGPPage(TRADE_GP_BUY);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_SELL) {
				setCurrentGPPage(TRADE_GP_SELL);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CC) {
				setCurrentGPPage(TRADE_GP_CC);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_WT) {
				setCurrentGPPage(TRADE_GP_WT);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CJ) {
				setCurrentGPPage(TRADE_GP_CJ);
			}
		}
		else if ("5".equals(
				PbJYDataManager.getInstance().getCurrentUser()
						.getLoginType())) {

			// For "5", the plain stock buy and sell ids are accepted as well as the RZRQ ones, and
			// several RZRQ ids share the buy tab or the sell tab.
			if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_BUY || pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY || pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR || pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ) {
				setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_SELL || pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_SELL || pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC || pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK) {
				setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_WT) {
				setCurrentRZRQPage(TRADE_GPRZRQ_WT);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CJ) {
				setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CC) {
				setCurrentRZRQPage(TRADE_GPRZRQ_CC);
			}
		}else if("7".equals(PbJYDataManager.getInstance().getCurrentUser().
				getLoginType())) {
			if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_GOLD_XD) {
				setCurrentGJSPage(TRADE_GJSJY);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT) {
				setCurrentGJSPage(TRADE_GJSWT);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CJ) {
				setCurrentGJSPage(TRADE_GJSCJ);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CC) {
				setCurrentGJSPage(TRADE_GJSCC);
			}
		}else if("10".equals(PbJYDataManager.getInstance().getCurrentUser().
				getLoginType())) {
			if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_CASH_XD) {
				setCurrentXHPage(TRADE_XHJY);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_CASH_WT) {
				setCurrentXHPage(TRADE_XHWT);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_CASH_CJ) {
				setCurrentXHPage(TRADE_XHCJ);
			}else if(pageID == PbUIPageDef.PBPAGE_ID_TRADE_CASH_CC) {
				setCurrentXHPage(TRADE_XHCC);
			}
		}
	}

	/**
	 * Used when nothing is shown yet. A fragment already in the manager is shown rather than added
	 * a second time. New fragments are tagged with their class name, which is the tag
	 * switchFragment looks up.
	 */
	private void addFragment(int container, Fragment fragment) {
		if(fragmentManager == null){
			fragmentManager = getSupportFragmentManager();
		}
		String name = fragment.getClass().getName();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		if(fragment.isAdded()){
			ft.show(fragment);
		}else{
			ft.add(container, fragment, name);
		}
		// currentFragment changes right away, but the transaction itself is applied later, after
		// the commit is scheduled.
		currentFragment = fragment;
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state, although that change is then not kept in the saved state.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Hides fromFragment and shows toFragment in the frame container, adding toFragment the first
	 * time it is used. A null fromFragment falls back to addFragment.
	 */
	private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle data){
		if(fromFragment == null){
			addFragment(R.id.pb_framelayout_trade_detail_activity, toFragment);
			currentFragment = toFragment;
			return;
		}
		if(fragmentManager == null){
			fragmentManager = getSupportFragmentManager();
		}

		String fromName = fromFragment.getClass().getName();
		String toName = toFragment.getClass().getName();

		// Fragments are compared by class name, ignoring case. A switch to the same class does
		// nothing, which is what makes re-checking the shown tab safe.
		if(fromName.equalsIgnoreCase(toName)){
			return;
		}

		// A non-empty bundle is copied in as the arguments when toFragment has none; otherwise it
		// is merged into the existing arguments, and its keys overwrite keys of the same name.
		if (data != null && !data.isEmpty()) {
			Bundle bundle = toFragment.getArguments();
			if (bundle == null) {
				toFragment.setArguments(new Bundle(data));
			} else {
				bundle.putAll(data);
			}
		}

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Fade in and out both for the switch and for back-stack pops; nothing is put on the back
		// stack here.
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		// Runs transactions that were already committed, so that isAdded and findFragmentByTag
		// below see their results, for example a fragment just added by addFragment.
		fragmentManager.executePendingTransactions();
		if(!toFragment.isAdded()){
			// Any fragment still held under this class-name tag is removed before the new instance
			// is added, so a stale fragment of the same class is not left in the container beside
			// it.
			Fragment f = fragmentManager.findFragmentByTag(toName);
			if(f != null){
				ft.remove(f);
			}
			ft.hide(fromFragment).add(R.id.pb_framelayout_trade_detail_activity, toFragment, toName);
		}else{
			// Already added, so only the visibility is swapped; the target keeps its views and
			// state.
			ft.hide(fromFragment).show(toFragment);
		}
		currentFragment = toFragment;
		ft.commitAllowingStateLoss();
	}
	// 更新当前页面
	public void setCurrentQQPage(int page) {
		// Only records the index. The page itself changes when a tab is checked, or when the
		// restore runs on the next onStart.
		if ( qqPageIndex != page ) {
			qqPageIndex = page;
		}
	}

	public void setCurrentQHPage(int page) {
		if ( qhPageIndex != page ) {
			qhPageIndex = page;
		}
	}

	public void setCurrentGPPage(int page) {
		if ( gpPageIndex != page ) {
			gpPageIndex = page;
		}
	}

	public void setCurrentRZRQPage(int page) {
		if ( rzrqPageIndex != page ) {
			rzrqPageIndex = page;
		}
	}
	public void setCurrentGJSPage(int page){
		if(gjsPageIndex != page){
			gjsPageIndex = page;
		}
	}
	public void setCurrentXHPage(int page){
		if(xhPageIndex != page){
			xhPageIndex = page;
		}
	}
	/**
	 * 选中当前账户类型对应的下单页签
	 */
	public void setOrderPageChecked(int pbPositionType)
	{
		// Checks the order tab of the current login type, which fires onCheckedChanged to show
		// that tab. For "0" and "5", a pbPositionType of 0 picks child 0 (buy) and any other value
		// picks child 1 (sell). The other types always pick child 0 and ignore pbPositionType.
		String loginType = PbJYDataManager.getInstance().getCurrentUser().
				getLoginType();
		if(loginType.equals("6"))
		{
			final View radioButton=qqRadioGroup.getChildAt(0);
			((RadioButton) radioButton).setChecked(true);
		}
		else if(loginType.equals("8")) {
			final View radioButton=qhRadioGroup.getChildAt(0);
			((RadioButton) radioButton).setChecked(true);
		}
		else if(loginType.equals("0")) {
			final View radioButton;
			if(pbPositionType==0) {
				radioButton = stockRadioGroup.getChildAt(0);
			}
			else{
				radioButton = stockRadioGroup.getChildAt(1);
			}
			((RadioButton) radioButton).setChecked(true);
		}
		else if(loginType.equals("5")) {
			final View radioButton;
			if(pbPositionType==0) {
				radioButton = stockRadioGroup.getChildAt(0);
			}
			else{
				radioButton = stockRadioGroup.getChildAt(1);
			}
			((RadioButton) radioButton).setChecked(true);
		}
		else if(loginType.equals("7")) {
			final View radioButton = gjsRadioGroup.getChildAt(0);
			((RadioButton) radioButton).setChecked(true);
		}
		else if(loginType.equals("10")) {
			final View radioButton = xhRadioGroup.getChildAt(0);
			((RadioButton) radioButton).setChecked(true);
		}
	}


	// 检查当前用户是否还有效
	private boolean checkUserValid() {
		// When the user is invalid, asks PbUIManager to open the trade login page, with the page
		// id also put in the intent. It then returns false, so onSuccessfulCreate finishes this
		// screen.
		boolean isValid = PbJYDataManager.getInstance().checkCurrentUserValid();
		if ( !isValid ) { // 用户无效时跳转到页面802002
			Intent intent = new Intent();
			intent.putExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_LOGIN);
			PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, this, intent, true);
			PbUIManager.getInstance().execUICommand(command);
		}
		return isValid;
	}

	@Override
	public void onBackPressed(){
		// The drawer is looked up in the view of newTradeOrderFragment. While that fragment exists
		// and its end drawer is open, back closes the drawer and stays on this screen; otherwise
		// the normal back handling runs.
		DrawerLayout drawer = null;
		if(newTradeOrderFragment != null){
			drawer = (DrawerLayout)newTradeOrderFragment.viewHolder.findViewById(R.id.drawer_layout);
		}
		if(drawer != null && drawer.isDrawerOpen(Gravity.END)){
			drawer.closeDrawer(Gravity.END);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void requestHqPush() {
		// 断线重连,行情重新订阅
		if (null != currentFragment && currentFragment instanceof PbAutoRefreshHqWithNetworkInter) {
			// Only a shown fragment that implements the interface receives the request; any other
			// fragment is skipped without a message.
			PbLog.d("交易页详情==>网络连接恢复,重新订阅行情信息,当前fragment:" + currentFragment);
			((PbAutoRefreshHqWithNetworkInter) currentFragment).requestHqPush();
		}
	}
}
