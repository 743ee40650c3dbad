/*
 * Lets the user pick option contracts from one of two lists, switched by a two-button radio group
 * in the header. initViews wires the back button and the group, adds the all-contracts list
 * fragment and checks the all button. Each later check change replaces the list with a new
 * fragment of the chosen kind.
 */
package com.galrero.pbmobile.trade;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbQQTradeOptionSelectActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageView imgBack;
    private RadioGroup radioGroup;
    private RadioButton rbTradeOrAll;
    private RadioButton rbSelfStock;
    private FragmentManager fragmentManager;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.pb_trade_qq_option_select_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        initViews();
    }

    private void initViews() {
        imgBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        imgBack.setOnClickListener(this);
        imgBack.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setVisibility(View.VISIBLE);

        rbTradeOrAll = (RadioButton) findViewById(R.id.rb_trade_or_all);
        rbTradeOrAll.setText(getResources().getString(R.string.IDS_QuanBu));
        rbSelfStock = (RadioButton) findViewById(R.id.rb_licai_or_mystock);
        rbSelfStock.setText(getResources().getString(R.string.IDS_ZiXuan));

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.trade_option_list_framelayout, new PbQQTradeSelectAllFragment()).commit();
        RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.rb_trade_or_all);
        // If this changes the group's selection, onCheckedChanged runs and replaces the fragment
        // just added with another all-list fragment.
        rb.setChecked(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rb_trade_or_all:
                // Each switch builds a new fragment and replaces the old one, so a list keeps no
                // state across switches.
                fragmentManager.beginTransaction().replace(R.id.trade_option_list_framelayout, new PbQQTradeSelectAllFragment()).commit();
                break;
            case R.id.rb_licai_or_mystock:
                fragmentManager.beginTransaction().replace(R.id.trade_option_list_framelayout, new PbQQTradeSelectSelfStockFragment()).commit();
                break;
            default:
                break;
        }
    }
}
