/*
 * Stand-in for the information module ("PbModuleInformation"), in the real app a library that
 * talks to the vendor's information (news) server. Its "server" is the classpath file
 * information/info.json: headlines with their text, the financial calendar, the user messages
 * and the cloud accounts. It answers the H5 pages' requests through PbPlatMainController's reply
 * protocol with jData {"1": status (negative = error), "2": message, "data": [rows]}; password
 * changes are kept in <files>/pbres/conf/InfoModule.json.
 */
package com.galrero.infomodule;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.h5browser.engine.impl.PbH5Module;
import com.galrero.pbmobile.PbApplication;
import com.galrero.platform.PbPlatMainController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbInfoService implements PbH5Module {
    /** headlines, without their text */
    public static final int FUNC_NEWS_LIST = 1;
    /** one headline with its text: params {"id"} */
    public static final int FUNC_NEWS_DETAIL = 2;
    public static final int FUNC_CALENDAR = 3;
    public static final int FUNC_MESSAGES = 4;
    /** params {"loginName", "oldPwd", "newPwd"}; answers the account's loginType and a new token */
    public static final int FUNC_MODIFY_PWD = 5;

    private static final String STATE_FILE = "pbres/conf/InfoModule.json";

    private JSONObject mServer;
    private int mRequestNo;

    @Override
    public synchronized int H5Request(int owner, int receiver, int reservId, int functionNO, String jParams) {
        Object parsed = jParams == null ? null : JSONValue.parse(jParams);
        JSONObject params = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        JSONArray rows = new JSONArray();
        switch (functionNO) {
            case FUNC_NEWS_LIST:
                for (Object o : list("news")) {
                    JSONObject head = new JSONObject((JSONObject) o);
                    head.remove("content");
                    rows.add(head);
                }
                return answer(receiver, reservId, functionNO, 0, "", rows);
            case FUNC_NEWS_DETAIL:
                for (Object o : list("news")) {
                    if (((JSONObject) o).getAsString("id").equals(params.getAsString("id"))) {
                        rows.add(o);
                    }
                }
                return rows.isEmpty() ? answer(receiver, reservId, functionNO, -1, "资讯不存在", rows)
                        : answer(receiver, reservId, functionNO, 0, "", rows);
            case FUNC_CALENDAR:
                return answer(receiver, reservId, functionNO, 0, "", list("calendar"));
            case FUNC_MESSAGES:
                return answer(receiver, reservId, functionNO, 0, "", list("messages"));
            case FUNC_MODIFY_PWD:
                return modifyPassword(receiver, reservId, params);
            default:
                return -1;
        }
    }

    private int modifyPassword(int receiver, int reservId, JSONObject params) {
        String name = params.getAsString("loginName");
        String newPwd = params.getAsString("newPwd");
        JSONObject state = state();
        JSONObject pwds = (JSONObject) state.get("pwd");
        for (Object o : list("users")) {
            JSONObject user = (JSONObject) o;
            if (!user.getAsString("loginName").equals(name)) {
                continue;
            }
            String pwd = pwds.containsKey(name) ? pwds.getAsString(name) : user.getAsString("pwd");
            if (!pwd.equals(params.getAsString("oldPwd"))) {
                break;
            }
            if (newPwd == null || newPwd.length() < 6) {
                return answer(receiver, reservId, FUNC_MODIFY_PWD, -2, "新密码至少6位", new JSONArray());
            }
            pwds.put(name, newPwd);
            new PbFileService(PbApplication.getContext()).saveFileWithPath(STATE_FILE, state.toJSONString());
            JSONObject row = new JSONObject();
            row.put("loginName", name);
            row.put("loginType", user.getAsString("loginType"));
            row.put("token", UUID.randomUUID().toString());
            JSONArray rows = new JSONArray();
            rows.add(row);
            return answer(receiver, reservId, FUNC_MODIFY_PWD, 0, "修改密码成功", rows);
        }
        return answer(receiver, reservId, FUNC_MODIFY_PWD, -1, "账号或原密码错误", new JSONArray());
    }

    private int answer(int receiver, int reservId, int functionNO, int status, String message, JSONArray rows) {
        JSONObject jData = new JSONObject();
        jData.put("1", status);
        jData.put("2", message);
        jData.put("data", rows);
        int requestNO = ++mRequestNo;
        PbPlatMainController.getInstance().sendModuleMessage(receiver, PbPlatMainController.MSG_ALL_RETURN,
                PbPlatMainController.MODULE_INFORMATION, reservId, requestNO, functionNO, status, jData);
        return requestNO;
    }

    private JSONObject state() {
        String text = new PbFileService(PbApplication.getContext()).readFileWithPath(STATE_FILE);
        JSONObject state = text == null ? new JSONObject() : (JSONObject) JSONValue.parse(text);
        if (!(state.get("pwd") instanceof JSONObject)) {
            state.put("pwd", new JSONObject());
        }
        return state;
    }

    private JSONArray list(String name) {
        if (mServer == null) {
            try (InputStream in = PbInfoService.class.getClassLoader().getResourceAsStream("information/info.json")) {
                mServer = (JSONObject) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                mServer = new JSONObject();
            }
        }
        Object list = mServer.get(name);
        return list instanceof JSONArray ? (JSONArray) list : new JSONArray();
    }
}
