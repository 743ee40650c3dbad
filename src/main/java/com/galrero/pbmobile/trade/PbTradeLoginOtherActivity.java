/*
 * Hosts the trade login fragment on a screen of its own, flagged through setLoginOther(true).
 * onPreCreated sets the layout and status bar, then showLoginFragment puts the fragment in the
 * content frame. It adds the fragment under its class name as tag, or shows it if it is already
 * added. When the fragment calls gotoTradeGuideFragment through the listener interface, this
 * activity finishes.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

/**
 * 其它交易类型登录 界面
 */

public class PbTradeLoginOtherActivity extends PbBaseActivity implements
		PbOnTradeFragmentListener
{
	private Context appContext;

	private FragmentManager fragmentManager = null;

	private PbTradeLoginFragment loginFragment;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		appContext = getApplicationContext();
		setContentView(R.layout.pb_activity_quick_trade_login);
		PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
		systemBar.setBlueStatusBarTint();
		showLoginFragment();
	}

	private void showLoginFragment()
	{
		getIntent();
		if (fragmentManager == null)
		{
			fragmentManager = getSupportFragmentManager();
		}
		if (loginFragment == null)
		{
			loginFragment = new PbTradeLoginFragment();
		}
		loginFragment.setLoginOther(true);
		String fragmentTag = loginFragment.getClass().getName();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (loginFragment.isAdded())
		{
			fragmentTransaction.show(loginFragment);
		}
		else
		{
			fragmentTransaction.add(R.id.flayout_content, loginFragment,
					fragmentTag);
		}

		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, at the cost of the change being lost if that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void gotoLoginFragment()
	{
	}

	@Override
	public void gotoTradeGuideFragment(String tradeTag)
	{
		finish();
	}
}
