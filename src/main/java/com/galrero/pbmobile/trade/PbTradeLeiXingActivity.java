/*
 * Lets the user pick a trading login type from a list and returns the pick to the caller.
 * onPreCreated builds the header views, then calls loadLoginTypes. That method turns the type
 * codes passed in the launching intent into display names, fills the list adapter and marks the
 * current choice. Tapping a row sends back its position under "LoginTypeIndex" with result code 11
 * and closes the screen. The cancel text closes it with no result set.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;

import java.util.ArrayList;

public class PbTradeLeiXingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private TextView titleView;
    private TextView cancelView; // 取消

    private ArrayList<String> typeNameList; //类型名称
    private ListView typeListView; // 类型列表
    private PbTradeLeiXingAdapter typeAdapter; //类型适配器

    @Override
	public void onPreCreated() {
		super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
        systemBar.setBlueStatusBarTint();
        initViews();
        // Must run after initViews, because loadLoginTypes sets the adapter on the list view that
        // initViews finds.
        loadLoginTypes();
    }

    /** 初始化相关view */
    private void initViews()
    {
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiLeiXing);
        titleView.setVisibility(View.VISIBLE);

        cancelView = (TextView)findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        typeListView = (ListView)findViewById(R.id.lv_jy_type);
    }

    /** 读取登录类型 */
    private void loadLoginTypes()
    {
        typeNameList = new ArrayList<String>();

        Intent loginTypeIntent = getIntent();
        // 初始化类型
        ArrayList loginTypeList = (ArrayList)loginTypeIntent.getSerializableExtra("LoginTypeList");
        // A missing "LoginTypeList" extra is logged and the method returns before any adapter or
        // click listener is set, so the list stays empty and cannot be tapped.
        if (loginTypeList == null)
        {
            PbLog.e("loginTypeList not exist.");
            return;
        }

        int length = loginTypeList.size();
        if (0 == length)
        {
            return;
        }
        // Each recognised code adds one display name, in input order; any other code adds nothing.
        // For input ["0","3","6"] the list shows two rows, for "0" and "6".
        for (int index = 0; index < length; ++index)
        {
            String type = (String)loginTypeList.get(index);
            if (type.equals("0"))
            {
            	typeNameList.add("普通沪深交易");
            }
            else if (type.equals("5"))
            {
            	typeNameList.add("融资融券交易(信用交易)");
            }
            else if (type.equals("6"))
            {
            	typeNameList.add("股票期权交易");
            }
            else if (type.equals("7"))
            {
            	typeNameList.add("黄金交易");
            }
            else if (type.equals("8"))
            {
            	typeNameList.add("期货交易");
            }
            else if (type.equals("9"))
            {
            	typeNameList.add("外盘交易");
            }
            else if (type.equals("10"))
            {
                typeNameList.add("现货交易");
            }
        }

        // 当前的登录索引
        int loginTypeIndex = loginTypeIntent.getIntExtra("CurrentLoginTypeIndex", 0);

        // 是否显示为空
        boolean isInputNull = loginTypeIntent.getBooleanExtra("InputNull", false);

        // 初始化类型适配器
        typeAdapter = new PbTradeLeiXingAdapter(this, typeNameList);
        typeListView.setAdapter(typeAdapter);
        // With "InputNull" true, no row is marked, using -1. Otherwise the "CurrentLoginTypeIndex"
        // extra is marked, and it falls back to row 0 when the caller sent none.
        if (isInputNull)
        {
        	typeAdapter.setSelection(-1);
        }
        else
        {
	        typeAdapter.setSelection(loginTypeIndex);
        }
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
        Intent leiXingIntent = new Intent();
        Bundle bundle = new Bundle();
        // 切换类型时，更新类型显示
        typeAdapter.setSelection(position);
        typeAdapter.notifyDataSetChanged();
        bundle.putInt("LoginTypeIndex", position);
        leiXingIntent.putExtras(bundle);
        // The caller must check for result code 11 and read "LoginTypeIndex" from the returned
        // extras.
        setResult(11, leiXingIntent);
        finish();
    }
}
