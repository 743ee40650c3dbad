/*
 * Shows one of three fragments in a single frame for the logged-in user. The class Javadoc names
 * them as option exercise and stock option auto exercise screens. onCreate sets up the header,
 * reads "pageId" from the intent extras and picks tabIndex according to the user's login type, "6"
 * or "8". onStart then shows the chosen fragment and sets the title. Fragments are created lazily,
 * kept in fields, and swapped in the frame by hide and show or add; currentFragment tracks the one
 * that is visible.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbOptionAutoExerciseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
* 期权行权、股票期权自动行权界面
*/
public class PbTradeOtherActivity extends PbBaseActivity
{
 public static final int TRADE_XQ = 0;
 public static final int TRADE_QHQQ_XQ = 1;
 public static final int TRADE_GPQQ_ZDXQ = 2;
 /**
  * Starts at TRADE_XQ, so if the extras are missing or pageId matches no case, onStart still shows
  * the TRADE_XQ fragment for types "6" and "8". Example: type "8" with a pageId other than
  * PBPAGE_ID_TRADE_FUTOPTN_XQ leaves tabIndex at 0 and shows PbQQTradeXingQuanFragment.
  */
 private int tabIndex = 0;
 private View backButton;
 private TextView titleView;

 private FragmentManager fragmentManager = null;
 private PbQQTradeXingQuanFragment qqFragment = null;
 private PbQHQQTradeXingQuanFragment qhqqFragment = null;
 private PbOptionAutoExerciseFragment optionFragment = null;
 /**
  * The fragment now in the frame. It is null until the first show, and showFragmentWithTitle uses
  * it to choose between adding and switching.
  */
 private Fragment currentFragment = null;

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.pb_jy_other_activity);
     PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
     systemBar.setBlueStatusBarTint();
     initHeadViews();
     selectTabFromIntent();
 }

 @Override
 protected void onStart()
 {
     super.onStart();

     // Runs on every start and only for login types "6" and "8"; for any other type, or with no
     // user logged in, the frame stays empty.
     if (PbJYDataManager.getInstance().getCurrentUser() == null)
     {
         return;
     }
     if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType()))
     {
         showTabFragment();
     }
     else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType()))
     {
         showTabFragment();
     }
 }

 @Override
 protected void onNewIntent(Intent newIntent)
 {
     super.onNewIntent(newIntent);
     // Stores the new intent so that later getIntent calls return it. selectTabFromIntent runs
     // only from onCreate, so tabIndex is not changed here.
     setIntent(newIntent);
 }

 private void initHeadViews()
 {
     backButton = findViewById(R.id.img_public_head_left_back);
     backButton.setVisibility(View.VISIBLE);
     backButton.setOnClickListener(new View.OnClickListener()
     {
         @Override
         public void onClick(View v)
         {
             finish();
         }
     });
     titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
     titleView.setVisibility(View.VISIBLE);
 }

 /**
  * 根据选中标识，显示相应Fragment
  */
 private void showTabFragment()
 {
     // Each case creates its fragment once and reuses it on every later start. applyNavColor runs
     // for TRADE_XQ and TRADE_GPQQ_ZDXQ, but not for TRADE_QHQQ_XQ.
     switch (tabIndex)
     {
         case TRADE_XQ:
             if (qqFragment == null) qqFragment = new PbQQTradeXingQuanFragment();
             showFragmentWithTitle(getResources().getString(R.string.IDS_QQ_XingQuan), qqFragment);
             applyNavColor();
             break;
         case TRADE_QHQQ_XQ:
             if (qhqqFragment == null) qhqqFragment = new PbQHQQTradeXingQuanFragment();
             showFragmentWithTitle(getResources().getString(R.string.IDS_QQ_XingQuan), qhqqFragment);
             break;
         case TRADE_GPQQ_ZDXQ:
             if (optionFragment == null) optionFragment = new PbOptionAutoExerciseFragment();
             showFragmentWithTitle(getResources().getString(R.string.IDS_Auto_XingQuan), optionFragment);
             applyNavColor();
             break;
         default:
             break;
     }
 }

 private void applyNavColor()
 {
     PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
     if ( currentUser == null ) return ;
     // The node colour is applied to both the header layout and the status bar.
     if (currentUser.needChangeNavColor()) {
         int node_nav_color = currentUser.getNodeNavColor();
         View headLayout = findViewById(R.id.pb_qq_trade_other_head);
         headLayout.setBackgroundColor(node_nav_color);
         PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
         systemBar.setStatusBarByColorValue(node_nav_color);
     }
 }

 /**
  * 显示具体的页面，需传入相应标题
  */
 private void showFragmentWithTitle(String title, Fragment fragment)
 {
     // On a repeat onStart the same fragment is passed to switchFragment, which does nothing when
     // the class names match, so only the title is set again.
     if (currentFragment != null)
     {
         switchFragment(currentFragment, fragment, null);
     }
     else
     {
         addOrShowFragment(R.id.pb_framelayout_trade_other_activity, fragment);
     }
     titleView.setText(title);
 }

 /**
  * 根据传入的页面ID确定要显示的页面
  */
 private void selectTabFromIntent()
 {
     Bundle bundle = getIntent().getExtras();
     if (bundle == null)
     {
         return;
     }

     int pageId = bundle.getInt("pageId");
     if (PbJYDataManager.getInstance().getCurrentUser() == null)
     {
         return;
     }
     // Only login type "6" can select TRADE_GPQQ_ZDXQ or TRADE_XQ, and only "8" can select
     // TRADE_QHQQ_XQ. Other types, and unmatched page IDs, leave tabIndex unchanged.
     if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) //期权
     {
         switch (pageId)
         {
             case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_ZDXQ:
                 setTabIndex(TRADE_GPQQ_ZDXQ);
                 break;
             case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XQ:
                 setTabIndex(TRADE_XQ);
                 break;
             default:
                 break;
         }
     }
     else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) //期货
     {
         switch (pageId)
         {
             case PbUIPageDef.PBPAGE_ID_TRADE_FUTOPTN_XQ:
                 setTabIndex(TRADE_QHQQ_XQ);
                 break;
             default:
                 break;
         }
     }
 }

 private void setTabIndex(int indexNumber)
 {
     if (tabIndex != indexNumber)
     {
         tabIndex = indexNumber;
     }
 }

 /**
  * 添加或者显示Fragment
  */
 private void addOrShowFragment(int contentId, Fragment fragment)
 {
     if (fragmentManager == null)
     {
         fragmentManager = getSupportFragmentManager();
     }
     // The class name serves as the fragment tag, so each fragment class has a single tag in this
     // manager.
     String tag = fragment.getClass().getName();

     FragmentTransaction transaction = fragmentManager.beginTransaction();

     if (fragment.isAdded())
     {
         transaction.show(fragment);
     }
     else
     {
         transaction.add(contentId, fragment, tag);
     }
     // Recorded before the commit, so the next show already treats this fragment as the visible
     // one.
     currentFragment = fragment;
     transaction.commitAllowingStateLoss();
 }

 /**
  * 切换指定的 Fragment
  *
  */
 private void switchFragment(Fragment from, Fragment to, Bundle bundle)
 {
     // With no visible fragment, the target is added or shown directly through addOrShowFragment.
     if (from == null)
     {
         addOrShowFragment(R.id.pb_framelayout_trade_other_activity, to);
         currentFragment = to;
         return;
     }

     if (fragmentManager == null)
     {
         fragmentManager = getSupportFragmentManager();
     }

     String currentTag = from.getClass().getName();
     String willShowTag = to.getClass().getName();

     // Tags are class names compared ignoring case. When they match, nothing happens, and that is
     // how re-showing the current fragment is handled.
     if(!currentTag.equalsIgnoreCase(willShowTag))
     {
         // A non-empty bundle is merged into the target's existing arguments; the callers in this
         // class pass null.
         if (bundle != null && !bundle.isEmpty())
         {
             Bundle argument = to.getArguments();
             argument.putAll(bundle);
         }

         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                         android.R.anim.fade_out);
         // Runs queued transactions first, so that isAdded below reflects earlier adds that have
         // not yet executed.
         fragmentManager.executePendingTransactions();
         if (!to.isAdded())
         {	// 先判断是否被add过
             // Hiding instead of removing keeps the old fragment in the manager, so a later switch
             // back can simply show it.
             transaction.hide(from).add(R.id.pb_framelayout_trade_other_activity, to, willShowTag);
         }
         else
         {
             transaction.hide(from).show(to); // 隐藏当前的fragment，显示下一个
         }
         currentFragment = to;
         transaction.commitAllowingStateLoss();
     }
 }
}
