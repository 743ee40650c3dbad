/*
 * Lets the user choose a password type from names passed in by the caller, and returns the chosen
 * position. The layout, header and adapter are the same as in the login-type picker. loadTypeNames
 * takes the list from the "TypeNameArray" extra as is and marks the row given by "MimaTypeIndex".
 * A tap sends the position back under "MIMA_TYPE" with result code 1 and closes the screen; the
 * cancel text closes it with no result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;

import java.util.ArrayList;

public class PbTradeMimaTypeActivity extends PbBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	private TextView titleView;
	private TextView cancelView;

	private ArrayList<String> typeNames; // 密码类型的名字
	private ListView typeListView;
	private PbTradeLeiXingAdapter typeAdapter;

	/**
	 * Defaults to 0, and stays 0 when the name list is missing or empty.
	 */
	private int selectedIndex = 0; // 选中的类型索引

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_trade_login_jy_type_activity);
		PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
		systemBar.setBlueStatusBarTint();
		initViews();
		loadTypeNames();
	}

	/** 初始化相关view */
	private void initViews()
	{
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_Mima_Type);
		titleView.setVisibility(View.VISIBLE);

		cancelView = (TextView) findViewById(R.id.tv_public_head_right);
		cancelView.setText(R.string.IDS_QuXiao);
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setOnClickListener(this);

		typeListView = (ListView) findViewById(R.id.lv_jy_type);
	}

	/** 读取密码类型名称 */
	private void loadTypeNames()
	{
		typeNames = new ArrayList<String>();

		// 初始化类型
		Intent typeIntent = getIntent();
		ArrayList typeNameArray = (ArrayList) typeIntent
				.getSerializableExtra("TypeNameArray");
		// The intent's list replaces the empty list created just above, so the names are shown
		// exactly as sent.
		typeNames = typeNameArray;
		// With no names the method returns before setting an adapter or click listener, which
		// leaves an empty list that cannot be tapped.
		if (typeNames == null || typeNames.isEmpty())
		{
			return;
		}

		// 当前的密码类型索引
		selectedIndex = typeIntent.getIntExtra("MimaTypeIndex", 0);

		// 初始化类型适配器
		typeAdapter = new PbTradeLeiXingAdapter(this, typeNames);
		typeListView.setAdapter(typeAdapter);
		// The index is passed to the adapter unchecked, and it falls back to row 0 when the extra
		// is absent.
		typeAdapter.setSelection(selectedIndex);
		typeListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == cancelView.getId())
		{
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent typeIntent = new Intent();
		Bundle bundle = new Bundle();

		// 改变密码类型名称的选择
		this.typeAdapter.setSelection(position);
		typeAdapter.notifyDataSetChanged();

		bundle.putInt("MIMA_TYPE", position);
		typeIntent.putExtras(bundle);
		// The caller must check for result code 1 and read "MIMA_TYPE" from the returned extras.
		setResult(1, typeIntent);
		finish();
	}
}
