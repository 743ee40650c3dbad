/*
 * Stand-in for the upgrade module ("PbModuleUpgrade"), in the real app a native library that talks
 * to the vendor's update server. Its "server" is the classpath file update/server.json: the newest
 * app version and the resource packages, whose files lie under update/. It compares versions for
 * real, downloads a package into <files>/pbres/download and installs its files under the app's
 * files directory, keeps its own state (installed versions, the step reached, the last version
 * list) in <files>/pbres/conf/UpdateModule.json, and answers through PbPlatMainController's reply
 * protocol.
 */
package com.galrero.updatemodule;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbmobile.PbApplication;
import com.galrero.platform.PbPlatMainController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbUpdateService {
    private static final String STATE_FILE = "pbres/conf/UpdateModule.json";
    private static final String CONFIG_FILE = "pbres/conf/VersionConfig.cfg";
    private static final String DOWNLOAD_DIR = "pbres/download";
    /** the resource version the app ships with */
    private static final String BASE_RES_VERSION = "1.0.0.0";

    private JSONObject mState;
    private String mAppVersion = "";
    /** request numbers start above the status codes 1 and 2 that RequestUpdateFeedback may return */
    private int mRequestNo = 100;

    /**
     * Writes the saved update info as JSON text into out.
     * @return the text's length, or -1 when it does not fit
     */
    public int GetUpdateAppInfo(byte[] out, int len, String json) {
        load();
        JSONObject config = readJson(CONFIG_FILE);
        JSONObject info = new JSONObject();
        info.put("AppVersion", string(config, "AppVersion"));
        info.put("ResOwner", string(config, "ResOwner"));
        info.put("PriCompanyID", string(config, "PriCompanyID"));
        info.put("ResVersion", localVersion());
        info.put("VersionDate", string(mState, "VersionDate"));
        info.put("UpdateStep", String.valueOf(step()));
        info.put("ResType", string(mState, "ResType"));
        info.put("VerList", mState.get("VerList"));
        byte[] bytes = info.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > len) {
            return -1;
        }
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return bytes.length;
    }

    /**
     * Mode 0 starts a session (installing a package left downloaded by a silent update) and
     * returns 0; mode 1 returns the step an interrupted session reached.
     */
    public int BeginUpdate(int mode, String json) {
        load();
        JSONObject params = (JSONObject) JSONValue.parse(json);
        mAppVersion = string(params, "AppVersion");
        if (mode != 0) {
            return step();
        }
        String staged = string(mState, "Staged");
        if (!staged.isEmpty()) {
            install(staged);
        }
        setStep(0);
        return 0;
    }

    public int EndUpdate(String json) {
        load();
        setStep(0);
        return 0;
    }

    public int ResetUpdateStep(String json) {
        load();
        mState.remove("ResType");
        setStep(0);
        return 0;
    }

    /**
     * Answers (function 1) with the entries newer than what is installed: type 0 for the app.
     */
    public int RequestVersionCheck(int owner, int receiver, String json) {
        load();
        JSONObject server = server();
        if (server == null) {
            return -1;
        }
        JSONArray verList = new JSONArray();
        JSONObject app = (JSONObject) server.get("App");
        // an app entry's RemoteVer is the app version (its first four parts) plus a build part
        String[] appVer = string(app, "RemoteVer").split("\\.");
        if (compareVersion(String.join(".", Arrays.copyOf(appVer, Math.min(4, appVer.length))), mAppVersion) > 0) {
            JSONObject entry = entry(app, "0");
            entry.put("Info", app.get("Info"));
            verList.add(entry);
        }
        for (Object o : (JSONArray) server.get("Resources")) {
            JSONObject res = (JSONObject) o;
            if (compareVersion(string(res, "RemoteVer"), installedVersion(string(res, "Type"))) > 0) {
                verList.add(entry(res, string(res, "Type")));
            }
        }
        mState.put("VerList", verList);
        setStep(1);
        JSONObject reply = versionReply();
        reply.put("VerList", verList);
        return answer(receiver, 1, 0, reply);
    }

    /**
     * Copies the package of {"ResType":type} into the download directory; answers function 2.
     */
    public int RequestDownloadResource(int owner, int receiver, String json) {
        load();
        String type = string((JSONObject) JSONValue.parse(json), "ResType");
        JSONObject res = serverResource(type);
        if (res == null) {
            return answer(receiver, 2, -1, null);
        }
        for (Map.Entry<String, Object> file : ((JSONObject) res.get("Files")).entrySet()) {
            if (!copy("update/" + file.getValue(), new File(root(), DOWNLOAD_DIR + "/" + file.getKey()))) {
                return answer(receiver, 2, -1, null);
            }
        }
        mState.put("ResType", type);
        mState.put("Staged", type);
        setStep(3);
        JSONObject reply = new JSONObject();
        reply.put("ResType", type);
        return answer(receiver, 2, 0, reply);
    }

    /**
     * Installs the downloaded package; answers function 3 with the new local version.
     */
    public int RequestUpdateResource(int owner, int receiver, String json) {
        load();
        String type = string(mState, "Staged");
        if (type.isEmpty() || !install(type)) {
            return answer(receiver, 3, -1, null);
        }
        setStep(5);
        return answer(receiver, 3, 0, versionReply());
    }

    /**
     * Reports the finished upgrade; answers function 4 with the local version.
     */
    public int RequestUpdateFeedback(int owner, int receiver, String json) {
        load();
        setStep(6);
        return answer(receiver, 4, 0, versionReply());
    }

    private boolean install(String type) {
        JSONObject res = serverResource(type);
        if (res == null) {
            return false;
        }
        for (String path : ((JSONObject) res.get("Files")).keySet()) {
            File staged = new File(root(), DOWNLOAD_DIR + "/" + path);
            File target = new File(root(), path);
            target.getParentFile().mkdirs();
            if (!staged.renameTo(target)) {
                return false;
            }
        }
        JSONObject installed = installed();
        installed.put(type, string(res, "RemoteVer"));
        mState.put("Installed", installed);
        mState.put("VersionDate", string(res, "VerDate"));
        mState.remove("Staged");
        save();
        return true;
    }

    private int answer(int receiver, int functionNO, long errorCode, JSONObject jData) {
        int requestNO = ++mRequestNo;
        PbPlatMainController.getInstance().sendModuleMessage(receiver, PbPlatMainController.MSG_ALL_RETURN,
                PbPlatMainController.MODULE_UPGRADE, 0, requestNO, functionNO, errorCode, jData);
        return requestNO;
    }

    private JSONObject versionReply() {
        JSONObject config = readJson(CONFIG_FILE);
        JSONObject reply = new JSONObject();
        reply.put("ResOwner", string(config, "ResOwner"));
        reply.put("PriCompanyID", string(config, "PriCompanyID"));
        reply.put("LocalVer", localVersion());
        return reply;
    }

    private static JSONObject entry(JSONObject src, String type) {
        JSONObject entry = new JSONObject();
        entry.put("Type", type);
        for (String key : new String[]{"Method", "RemoteVer", "VerDate", "VersionNote"}) {
            entry.put(key, src.get(key));
        }
        return entry;
    }

    private JSONObject installed() {
        JSONObject installed = (JSONObject) mState.get("Installed");
        return installed != null ? installed : new JSONObject();
    }

    private String installedVersion(String type) {
        String version = string(installed(), type);
        return version.isEmpty() ? BASE_RES_VERSION : version;
    }

    /** the newest installed resource version */
    private String localVersion() {
        String newest = BASE_RES_VERSION;
        for (Object version : installed().values()) {
            if (compareVersion((String) version, newest) > 0) {
                newest = (String) version;
            }
        }
        return newest;
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parse(pa[i]) : 0, vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int step() {
        return Integer.parseInt(string(mState, "UpdateStep").isEmpty() ? "0" : string(mState, "UpdateStep"));
    }

    private void setStep(int step) {
        mState.put("UpdateStep", String.valueOf(step));
        save();
    }

    private static File root() {
        return PbApplication.getContext().getFilesDir();
    }

    private void load() {
        mState = readJson(STATE_FILE);
    }

    private void save() {
        files().saveFileWithPath(STATE_FILE, mState.toJSONString());
    }

    private static PbFileService files() {
        return new PbFileService(PbApplication.getContext());
    }

    private JSONObject serverResource(String type) {
        JSONObject server = server();
        for (Object o : server == null ? new JSONArray() : (JSONArray) server.get("Resources")) {
            if (type.equals(string((JSONObject) o, "Type"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject server() {
        try (InputStream in = PbUpdateService.class.getClassLoader().getResourceAsStream("update/server.json")) {
            return in == null ? null : (JSONObject) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean copy(String resource, File target) {
        target.getParentFile().mkdirs();
        try (InputStream in = PbUpdateService.class.getClassLoader().getResourceAsStream(resource);
             FileOutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static JSONObject readJson(String path) {
        Object json = JSONValue.parse(String.valueOf(files().readFileWithPath(path)));
        return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
    }

    private static String string(JSONObject o, String key) {
        Object v = o == null ? null : o.get(key);
        return v == null ? "" : v.toString();
    }
}
