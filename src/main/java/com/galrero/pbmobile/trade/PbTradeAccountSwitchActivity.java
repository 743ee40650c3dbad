/*
 * Lists the logged-in trade accounts and, on a tap, makes that account current through
 * PbJYDataManager, then closes. The list is rebuilt in every onResume, so an account logged in
 * through the 登录 page appears on return. users holds the accounts in the same order as the
 * displayed names, which is how a tapped position maps back to its account.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;

/**
 * Lists the logged-in trade accounts, the current one marked; choosing one makes it current.
 * Opened from a trade page that came from a quote detail ("IsFromHQDetail"), it lists only the
 * accounts of the current login type, which can trade that page's contract. "登录" logs in another.
 */
public class PbTradeAccountSwitchActivity extends PbBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView loginView;
    private ListView accountListView;
    private ArrayList<PbUser> users;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_type_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText("切换账号");
        loginView = (TextView) findViewById(R.id.tv_public_head_right);
        loginView.setText("登录");
        loginView.setOnClickListener(this);
        accountListView = (ListView) findViewById(R.id.lv_jy_type);
        accountListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbUser current = PbJYDataManager.getInstance().getCurrentUser();
        // Without a current user the filter by login type cannot apply. In that case all logged-in
        // accounts are listed, even when IsFromHQDetail is set.
        users = getIntent().getBooleanExtra("IsFromHQDetail", false) && current != null
                ? PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(current.getLoginType())
                : PbJYDataManager.getInstance().getAlreadyLoginUsers();
        ArrayList<String> names = new ArrayList<>();
        for (PbUser user : users) {
            // Each row reads as the login type's name, two spaces, then the account; for type "6"
            // it begins with 股票期权交易.
            names.add(PbTradeLoginFragment.getLoginTypeName(user.getLoginType()) + "  " + user.getAccount());
        }
        PbTradeLeiXingAdapter adapter = new PbTradeLeiXingAdapter(this, names);
        // indexOf gives -1 when the current user is null or absent from the filtered list, and
        // that -1 is what setSelection receives.
        adapter.setSelection(users.indexOf(current));
        accountListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == loginView) {
            // Opens the login page through the UI manager. This activity stays underneath and
            // rebuilds its list in onResume when shown again.
            PbUIManager.getInstance().execUICommand(new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, this, new Intent(), false));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the cid of the tapped account is handed over, and the activity finishes right after
        // setting it.
        PbJYDataManager.getInstance().setCurrentCid(users.get(position).getCid());
        finish();
    }
}
