/*
 * Collects a login type, account, password and password type, sends the login through
 * PbJYDataManager and handles its answer. Both types are indices into the fixed arrays below; the
 * picker activities' results change them and showTypes displays them. The fragment gets trade
 * module messages only while resumed, through the handler it installs in onResume and removes in
 * onPause. login() stores the request number, and onLoginAnswer ignores every other answer except
 * pushes. A successful answer starts the login info display and, when set to log in another
 * account, moves the host to the trade guide for the chosen type.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

/**
 * The trade login form: login type (picked in PbTradeLeiXingActivity), account, password and
 * password type (picked in PbTradeMimaTypeActivity). It logs in through PbJYDataManager; the
 * host's intent may preset the login type ("tradeType").
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener {
    /**
     * The login types offered. All are codes PbTradeLeiXingActivity names, so the row position it
     * returns is the index here.
     */
    private static final String[] LOGIN_TYPES = {"0", "5", "6", "7", "8", "9", "10"};
    /**
     * Names are matched to LOGIN_TYPES by index, so both arrays must keep the same length and
     * order.
     */
    private static final String[] LOGIN_TYPE_NAMES = {"普通沪深交易", "融资融券交易(信用交易)", "股票期权交易",
            "黄金交易", "期货交易", "外盘交易", "现货交易"};
    /**
     * The index into this array, 0 or 1, is the password type sent with the login.
     */
    private static final String[] MIMA_TYPE_NAMES = {"交易密码", "通讯密码"};

    private boolean mLoginOther = false;
    private int loginTypeIndex = 0;
    private int mimaTypeIndex = 0;
    /**
     * Holds the latest login's request number. It is -1 before any login, so no answer matches
     * until one is sent.
     */
    private int requestNo = -1;

    private TextView loginTypeView;
    private TextView mimaTypeView;
    private EditText accountEdit;
    private EditText passwordEdit;

    private final PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            onLoginAnswer(msg);
        }
    };

    /**
     * @param loginOther true: the host ends once the login succeeds
     */
    public void setLoginOther(boolean loginOther) {
        mLoginOther = loginOther;
    }

    /**
     * @return the name of a login type code, or the code itself
     */
    static String getLoginTypeName(String loginType) {
        // Example: "6" sits at index 2 and gives 股票期权交易, while a code not in the list, such as
        // "3", comes back unchanged.
        int index = Arrays.asList(LOGIN_TYPES).indexOf(loginType);
        return index < 0 ? loginType : LOGIN_TYPE_NAMES[index];
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.pb_trade_login_fragment, null);
        loginTypeView = (TextView) view.findViewById(R.id.tv_login_type);
        mimaTypeView = (TextView) view.findViewById(R.id.tv_mima_type);
        accountEdit = (EditText) view.findViewById(R.id.edit_account);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        loginTypeView.setOnClickListener(this);
        mimaTypeView.setOnClickListener(this);
        view.findViewById(R.id.btn_login).setOnClickListener(this);

        // indexOf gives -1 when the extra is missing or not a listed code. The previous index then
        // stays, which is 0 (普通沪深交易) on a first view.
        int preset = Arrays.asList(LOGIN_TYPES).indexOf(mActivity.getIntent().getStringExtra("tradeType"));
        if (preset >= 0) {
            loginTypeIndex = preset;
        }
        showTypes();
        return view;
    }

    private void showTypes() {
        loginTypeView.setText(LOGIN_TYPE_NAMES[loginTypeIndex]);
        mimaTypeView.setText(MIMA_TYPE_NAMES[mimaTypeIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager holds one handler, so only while this form is resumed do answers reach it;
        // onPause clears the handler again.
        PbJYDataManager.getInstance().setHandler(mHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_type) {
            Intent intent = new Intent(mActivity, PbTradeLeiXingActivity.class);
            // The picker gets the codes and the current index. It answers with a row position that
            // is used directly as loginTypeIndex.
            intent.putExtra("LoginTypeList", new ArrayList<>(Arrays.asList(LOGIN_TYPES)));
            intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
            startActivityForResult(intent, 11);
        } else if (id == R.id.tv_mima_type) {
            Intent intent = new Intent(mActivity, PbTradeMimaTypeActivity.class);
            intent.putExtra("TypeNameArray", new ArrayList<>(Arrays.asList(MIMA_TYPE_NAMES)));
            intent.putExtra("MimaTypeIndex", mimaTypeIndex);
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_login) {
            login();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker is identified by the result code: 11 for login types and 1 for password
        // types. Any other result leaves both indices as they are and only redraws them.
        if (resultCode == 11) {
            loginTypeIndex = data.getIntExtra("LoginTypeIndex", loginTypeIndex);
        } else if (resultCode == 1) {
            mimaTypeIndex = data.getIntExtra("MIMA_TYPE", mimaTypeIndex);
        }
        showTypes();
    }

    private void login() {
        // The account is trimmed, while the password is sent as typed, spaces included.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (account.isEmpty()) {
            showAlert("请输入账号");
        } else if (password.isEmpty()) {
            showAlert("请输入密码");
        } else {
            // Both fields must be non-empty. The request number is kept so that only this login's
            // answer is handled.
            requestNo = PbJYDataManager.getInstance().login(LOGIN_TYPES[loginTypeIndex], account, password, mimaTypeIndex);
        }
    }

    private void onLoginAnswer(Message msg) {
        Bundle data = msg.getData();
        // Pushes go to the login info display whatever their request, and they are checked before
        // the request number.
        if (msg.what == PbPlatMainController.MSG_PUSH) {
            PbLoginInfoDisplayManager.getInstance().preHandleMessage(msg);
            return;
        }
        // Only a complete answer carrying this login's request number goes on. Others are dropped,
        // including those of an earlier login.
        if (msg.what != PbPlatMainController.MSG_ALL_RETURN || data.getInt(PbPlatMainController.KEY_REQUEST_NO) != requestNo) {
            return;
        }
        JSONObject jData = (JSONObject) data.getSerializable(PbPlatMainController.KEY_DATA);
        // A negative code under key "1" means a failed login, shown with the message under "2".
        // For example, "-1" alerts and "0" proceeds.
        if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
            showAlert(jData.getAsString("2"));
            return;
        }
        PbLoginInfoDisplayManager.getInstance().startLoginInfoDisplay();
        // The host moves on only when the form is set to log in another account and the host is a
        // PbOnTradeFragmentListener. Otherwise the form stays as it is.
        if (mLoginOther && mActivity instanceof PbOnTradeFragmentListener) {
            ((PbOnTradeFragmentListener) mActivity).gotoTradeGuideFragment(LOGIN_TYPES[loginTypeIndex]);
        }
    }

    private void showAlert(String msg) {
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(msg)
                .setPositiveButton("确定", null).show();
    }
}
