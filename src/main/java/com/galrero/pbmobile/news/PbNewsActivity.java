/*
 * Hosts the news section as one activity that swaps two web-backed fragments, a news list and a
 * PbNewsCJRLFragment, inside flayout_content_news. onPreCreated sets the layout and status bar
 * tint and binds the header views. It then reads the intent's "pageId" and "url" extras to pick
 * the starting tab and an optional page to open. showSelectedTab and onCheckedChanged both create
 * each fragment lazily and go through switchFragment, which keeps currentFragment pointing at the
 * visible fragment. Fragments are hidden and shown rather than replaced, so each keeps its loaded
 * page.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * PB APP-----资讯
 */

public class PbNewsActivity extends PbBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener
{
    private ImageView backButton;
    private RadioGroup tabGroup;
    private RadioButton newsTabButton;
    private RadioButton cjrlTabButton;

    /**
     * switchFragment and attachFragment fetch this again if it is still null, so they do not
     * depend on initViews having run first.
     */
    private FragmentManager fragmentManager;
    /**
     * Null until the first fragment is shown; switchFragment uses that null to choose
     * attachFragment instead of a hide/show transaction.
     */
    private Fragment currentFragment=null;
    private PbNewsListFragment newsListFragment=null;
    private PbNewsCJRLFragment cjrlFragment=null;

    private static final int NEWS_TAB=0;
    private static final int CJRL_TAB=1;
    /**
     * Defaults to the news tab; readIntentExtras overrides it only for the two known page IDs.
     */
    private int currentTab=NEWS_TAB;    //当前选择的tab

    /**
     * Holds the intent's "url" extra; when non-empty it is passed to the fragment that is shown
     * first, so that fragment opens this page instead of its default.
     */
    public String mJumpUrl = null;

    @Override
    public void onPreCreated()
    {
        setContentView(R.layout.pb_news_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        initViews();
        readIntentExtras();
    }

    private void initViews()
    {
        // The back arrow is made visible and wired to onClick, which finishes the activity.
        backButton=(ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        tabGroup=(RadioGroup)findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        // With the group hidden the tab buttons are not on screen, so the starting tab comes only
        // from the intent; the buttons still get their texts and are checked by showSelectedTab.
        tabGroup.setVisibility(View.GONE);					//隐藏RadioGroup

        newsTabButton=(RadioButton)findViewById(R.id.rb_trade_or_all);
        newsTabButton.setText(R.string.IDS_XinWen);

        cjrlTabButton=(RadioButton)findViewById(R.id.rb_licai_or_mystock);
        cjrlTabButton.setText(R.string.IDS_cjrl);

        fragmentManager = getSupportFragmentManager();
    }

    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();
        // Missing extras are replaced by an empty Bundle, so getInt returns 0 and getString
        // returns null rather than failing on a null bundle.
        if(bundle == null) bundle = new Bundle();

        int firstPageID = bundle.getInt("pageId");
        mJumpUrl = bundle.getString("url");

        // A pageId that matches neither constant leaves currentTab unchanged, so the news tab is
        // the fallback.
        switch (firstPageID){
            case PbUIPageDef.PBPAGE_ID_NEWS_LIST:
                currentTab = NEWS_TAB;
                break;
            case PbUIPageDef.PBPAGE_ID_NEWS_CJRL:
                currentTab = CJRL_TAB;
                break;
        }

        showSelectedTab();  //显示选中tab的内容
    }

    /**显示被选中的tab
     */
    private void showSelectedTab()
    {
        switch (currentTab)
        {
            // Example: pageId equal to PBPAGE_ID_NEWS_LIST with no url extra gives a new
            // PbNewsListFragment and the title IDS_jryw; because currentFragment is still null,
            // switchFragment attaches it directly.
            case NEWS_TAB: {
                newsTabButton.setChecked(true);

                if (newsListFragment == null) {
                    newsListFragment = new PbNewsListFragment();
                }

                // Set before switchFragment adds the fragment; PbNewsListFragment reads this value
                // only in initData, so a later call would not change the page it loads.
                if(mJumpUrl!=null && !mJumpUrl.isEmpty()){
                    newsListFragment.setJumpUrl(mJumpUrl);
                }

                // The header title uses IDS_jryw here, not the IDS_XinWen text given to the tab
                // button.
                TextView title = (TextView) findViewById(R.id.tv_public_head_middle_name);
                title.setText(getApplication().getString(R.string.IDS_jryw));
                title.setVisibility(View.VISIBLE);

                switchFragment(currentFragment, newsListFragment, null);
            }
            break;
            case CJRL_TAB:
            {
                cjrlTabButton.setChecked(true);

                if(cjrlFragment == null)
                {
                    cjrlFragment = new PbNewsCJRLFragment();
                }

                // Same rule as the news branch: a null or empty URL skips setJumpUrl.
                if(mJumpUrl!=null && !mJumpUrl.isEmpty()){
                    cjrlFragment.setJumpUrl(mJumpUrl);
                }

                TextView title = (TextView) findViewById(R.id.tv_public_head_middle_name);
                title.setText(getApplication().getString(R.string.IDS_cjrl));
                title.setVisibility(View.VISIBLE);

                switchFragment(currentFragment, cjrlFragment, null);
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Matches against the buttons' own IDs; unlike showSelectedTab, this path neither sets the
        // header title nor passes mJumpUrl.
        if(checkedId == newsTabButton.getId())
        {
            if(newsListFragment == null)
            {
                newsListFragment = new PbNewsListFragment();
            }

            switchFragment(currentFragment, newsListFragment, null);
            // currentTab is updated after the switch, so a later showSelectedTab reopens the same
            // tab.
            currentTab = NEWS_TAB;
        }
        else if(checkedId == cjrlTabButton.getId())
        {
            if (cjrlFragment == null)
            {
                cjrlFragment = new PbNewsCJRLFragment();
            }

            switchFragment(currentFragment, cjrlFragment, null);
            currentTab = CJRL_TAB;
        }
    }

    /**
     * 切换不同的UI
     */
    private void switchFragment(Fragment from, Fragment to, Bundle argument)
    {
        // The first fragment has nothing to hide, so it is simply added and becomes current.
        if (from == null)
        {
            attachFragment(R.id.flayout_content_news, to);
            currentFragment = to;
            return;
        }

        if (fragmentManager == null)
        {
            fragmentManager = getSupportFragmentManager();
        }

        String fromTag = from.getClass().getName();
        String toTag = to.getClass().getName();
        // Tags are class names, so a switch to a fragment of the same class as the visible one
        // does nothing, including a switch to itself.
        if (fromTag.equalsIgnoreCase(toTag))
        {
            return; /* 跳转到自己 */
        }

        // Extra arguments are merged into the target's existing arguments Bundle; every caller
        // here passes null, so this branch is skipped.
        if(argument != null && !argument.isEmpty())
        {
            Bundle arg = to.getArguments();
            arg.putAll(argument);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Fade animations are set for both the enter/exit and the pop directions.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        // Flushing pending transactions first makes isAdded reflect earlier commits, so a fragment
        // whose add is still queued is shown rather than added twice.
        fragmentManager.executePendingTransactions();
        if (!to.isAdded())
        {
            ft.hide(from).add(R.id.flayout_content_news, to,toTag);
        }
        else
        {
            // An already added fragment is only shown again, which keeps its web view and loaded
            // page instead of recreating them.
            ft.hide(from).show(to);
        }

        currentFragment = to;
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, at the cost of the change possibly not being restored.
        ft.commitAllowingStateLoss();
    }

    private void attachFragment(int layout, Fragment fragment)
    {
        if (fragmentManager == null)
        {
            fragmentManager = getSupportFragmentManager();
        }

        String tag = fragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragmentManager.executePendingTransactions();

        // An already added fragment is just shown; otherwise it is added under its class-name tag,
        // the same tag switchFragment uses.
        if (fragment.isAdded())
        {
            ft.show(fragment);
        }
        else
        {
            ft.add(layout, fragment, tag);
        }

        currentFragment = fragment;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v)
    {
        int viewID=v.getId();
        if(viewID == R.id.img_public_head_left_back)
        {
            finish();
        }
    }

    /**
     * 处理各种消息，返回给处于最前面的PAGE_ID的业务界面
     */
    PbHandler handler=new PbHandler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Messages without a data bundle are dropped, and preHandleMessage may consume a
            // message before the switch sees it.
            Bundle bundle=msg.getData();
            if(bundle==null){
                return;
            }
            if(!preHandleMessage(msg))
            {//分层处理
                return;
            }
            int reservId=bundle.getInt("reservId");
            int functionNo=bundle.getInt("functionNO");
            JSONObject jData=(JSONObject)bundle.getSerializable("jData");
            switch (msg.what)
            {
                case PbPlatMainController.MSG_ALL_RETURN:
                case PbPlatMainController.MSG_REP_RETURN:
                case PbPlatMainController.MSG_TIMEOUT:
                case PbPlatMainController.MSG_MODULE_STATUS:
                case 5000:
                    break;
                case PbPlatMainController.MSG_PUSH:// 返回弹窗信息到业务模块
                    // Only push messages with function number 56005 open a popup through
                    // processPopWindow; the other listed message types are ignored here.
                    if(functionNo== 56005){
                        processPopWindow(jData, reservId);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
