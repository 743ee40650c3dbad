/*
 * Shows login-time notices and handles requests to switch trading environments, as a single shared
 * instance. startLoginInfoDisplay waits one second on the main thread and then reads the current
 * user's node login info. Depending on its type, it shows that text, or the contents of a named
 * config file in a dialog that also offers logout. preHandleMessage reads a "tradeType,systemType"
 * pair. If a user of that trade type is already logged in under another system type, it asks for
 * confirmation, logs that account out and only then opens the switch page.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.util.ArrayList;

public class PbLoginInfoDisplayManager
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PbLoginInfoDisplayManager instance;

    private PbLoginInfoDisplayManager()
    {
    }

    public static PbLoginInfoDisplayManager getInstance()
    {
        if (instance == null)
        {
            instance = new PbLoginInfoDisplayManager();
        }
        return instance;
    }

    /**
     * 开始登录弹窗
     */
    public void startLoginInfoDisplay()
    {
        // runOnUiThread makes the new Handler below bind to the main looper; the dialog then
        // appears one second later.
        PbActivityStack.getInstance().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNodeLoginInfo();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 显示节点的登录信息弹窗
     */
    private void showNodeLoginInfo()
    {
        // Without a current user, or without login info, nothing is shown.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null)
            return;

        String loginInfo = user.getNodeLoginInfo();
        if (loginInfo != null)
        {
            // The first two characters are dropped: "01Hi" shows "Hi", while a string of three
            // characters or fewer yields at most one shown character, and under three yields
            // nothing.
            if (loginInfo.length() < 3)
                return;

            String showMsg = loginInfo.substring(2, loginInfo.length());
            // Type 1 treats the rest as message text and type 2 as a file name; any other type
            // shows nothing.
            int infoType = PbSTD.StringToInt(user.getNodeLoginInfoType());
            if (infoType == 1)
            {
                showLoginInfoDialog(showMsg);
            }
            else if (infoType == 2)
            {
                showLoginInfoFileDialog(showMsg);
            }
        }
    }

    /**
     * 显示文字弹窗
     * @param msg
     */
    private void showLoginInfoDialog(String msg)
    {
        // The confirm button's listener is empty, so pressing it only closes the dialog.
        PbAlertDialog alert = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder();
        alert.setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        alert.show();
    }

    /**
     * 显示文件弹窗
     * @param fileName
     */
    private void showLoginInfoFileDialog(String fileName)
    {
        PbFileService fileService = new PbFileService(PbActivityStack.getInstance().currentActivity());
        // The name is resolved under the resource config path; a missing or empty file shows no
        // dialog.
        String fullPath = PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName);
        String xmlData = fileService.readFileWithPath(fullPath);
        if (xmlData == null)
            return;
        if(xmlData.isEmpty()) return;

        PbAlertDialog alert = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder();
        alert.setTzxxMsg(xmlData).setCancelable(false)
                .setCanceledOnTouchOutside(false).setNegativeButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setPositiveButton("退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout uses the current cid at the moment the button is pressed, not when the
                // dialog opened.
                int cid = PbJYDataManager.getInstance().getCurrentCid();
                // On a trade page, the current cid and contract map are also cleared and the user
                // leaves the page; elsewhere only the account is logged out and its cid removed.
                if (PbHandler.isJYPage(PbUIManager.getInstance().getTopPageId())) {
                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                    PbJYDataManager.getInstance().logoutAccount(cid);
                    PbJYDataManager.getInstance().clearCurrentCid();
                    ProfitCheckManager.getInstance().clearContractMap();
                    PbGlobalData.getInstance().removeCid(cid);
                    // A trade detail screen is simply closed; any other screen is sent to the
                    // trade login page.
                    if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                        PbActivityStack.getInstance().currentActivity().finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_LOGIN);
                        PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbActivityStack.getInstance().currentActivity(), intent, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                } else {
                    PbJYDataManager.getInstance().logoutAccount(cid);
                    PbGlobalData.getInstance().removeCid(cid);
                }

            }
        });
        alert.show();
    }

    /**
     * 预处理收到的消息，当存在与已登录的交易环境不相同时，退出登录
     * @param msg
     */
    public void preHandleMessage(Message msg)
    {
        // For example, systemInfo "1,2" gives tradeType "1" and systemType "2". "1,2,3" has three
        // parts and returns, and "1," splits to a single element because split drops trailing
        // empty strings, so it returns too.
        Bundle bundle = msg.getData();
        if(bundle == null)
            return;
        String info = bundle.getString("systemInfo");
        if(info == null)
            return;
        String[] infoArray = info.split(",");
        if(infoArray == null)
            return;
        if(infoArray.length != 2)
            return;
        final String tradeType = infoArray[0];
        final String systemType = infoArray[1];
        if(TextUtils.isEmpty(tradeType))
            return;
        if(TextUtils.isEmpty(systemType))
            return;

        // With no logged-in user of this trade type there is nothing to log out, so the switch
        // page opens at once.
        ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(tradeType);
        if(userList == null || userList.isEmpty())
        {
            openTradeSwitchPage(tradeType,systemType);
        }
        else
        {
            // Only the first logged-in user of the type is compared.
            final PbUser user = userList.get(0);
            String oldSystemType = user.getNodeSystemType();
            // The comparison ignores case; the same system type needs no confirmation.
            if(oldSystemType.equalsIgnoreCase(systemType))
                openTradeSwitchPage(tradeType,systemType);
            else
            {
                String oldSystemStr = getSystemTypeName(oldSystemType);
                String newSystemStr = getSystemTypeName(systemType);
                String alertMsg = String.format("当前已登录%s交易环境，切换%s交易会使%s环境交易退出，是否切换？",oldSystemStr,newSystemStr,oldSystemStr);
                PbAlertDialog alert = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder();
                alert.setMsg(alertMsg).setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs out the user that was compared, not the current cid.
                        int cid = user.getCid();
                        PbJYDataManager.getInstance().logoutAccount(cid);
                        PbGlobalData.getInstance().removeCid(cid);
                        openTradeSwitchPage(tradeType,systemType);
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * 打开登录环境切换，账号密码验证交易页面
     * @param tradeType
     * @param systemType
     */
    private void openTradeSwitchPage(String tradeType, String systemType)
    {
        // The command targets the login page id, while the intent's pageId extra names the
        // server-type page and carries both types.
        int pageId = PbUIPageDef.PBPAGE_ID_TRADE_SERVER_TYPE;

        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        intent.putExtra("tradeType",tradeType);
        intent.putExtra("systemType",systemType);
        PbUICommand command = new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbActivityStack.getInstance().currentActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * 获取交易环境名称
     * @param systemType
     * @return
     */
    private String getSystemTypeName(String systemType)
    {
        // Maps "1", "2" and "3" to their display names; any other value, null included, gives
        // "未知".
        String name = "未知";
        if("1".equalsIgnoreCase(systemType))
            name = "正式";
        else if("2".equalsIgnoreCase(systemType))
            name = "模拟";
        else if("3".equalsIgnoreCase(systemType))
            name = "仿真";
        return name;
    }
}
