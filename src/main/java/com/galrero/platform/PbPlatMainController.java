/*
 * Keeps one instance of each named module and routes module answers back to pages. queryModule
 * creates a module the first time its name is asked for and caches it. Pages register a Handler
 * per receiver id. Modules call sendModuleMessage, which packs the standard Bundle at once and
 * delivers it on the main thread to whichever handler holds the receiver id when the post runs.
 * The module map and the receiver map are guarded by the instance lock, and delivery itself runs
 * outside that lock.
 */
package com.galrero.platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.infomodule.PbInfoService;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.hqunit.PbHQService;
import com.galrero.updatemodule.PbUpdateService;

import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The module registry, and the one place that defines how modules answer.
 *
 * Reply protocol: every module request returns a request number at once (negative on failure)
 * and answers later, on the main thread, as a Message to the handler registered for the request's
 * receiver id. Message.what is one of the MSG_ codes; its Bundle carries the KEY_ values:
 * moduleId (MODULE_ ids), reservId (the trade connection id, else 0), requestNO, functionNO,
 * errorCode (a long, negative on failure), isLastPack (1 on the last pack), size (rows under
 * "data") and jData (a json-smart JSONObject).
 */
public class PbPlatMainController {
    /** last (or only) reply to a request */
    public static final int MSG_ALL_RETURN = 1000;
    /** a reply that more packs follow */
    public static final int MSG_REP_RETURN = 1001;
    /** data pushed without a request: quote updates, trade notices */
    public static final int MSG_PUSH = 1002;
    /** a request got no answer in time */
    public static final int MSG_TIMEOUT = 1003;
    /** the module's connection state changed */
    public static final int MSG_MODULE_STATUS = 1004;

    public static final int MODULE_HQ = 90000;
    public static final int MODULE_TRADE = 90002;
    public static final int MODULE_INFORMATION = 90003;
    public static final int MODULE_UPGRADE = 90004;

    /**
     * These key strings are also the field names PbJSUtils sends to web pages, so renaming one
     * changes what the pages receive.
     */
    public static final String KEY_MODULE_ID = "moduleId";
    public static final String KEY_RESERV_ID = "reservId";
    public static final String KEY_REQUEST_NO = "requestNO";
    public static final String KEY_FUNCTION_NO = "functionNO";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_LAST_PACK = "isLastPack";
    public static final String KEY_SIZE = "size";
    public static final String KEY_DATA = "jData";

    private static PbPlatMainController sInstance;

    /**
     * Modules by name, filled lazily by queryModule; an entry, once made, lives as long as this
     * singleton.
     */
    private final HashMap<String, Object> mModules = new HashMap<>();
    /**
     * Receiver id to handler; it is read and written only under the instance lock, because
     * registration and lookup may run on different threads.
     */
    private final SparseArray<Handler> mReceivers = new SparseArray<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the single instance; synchronized so that two first callers cannot make two.
     */
    public static synchronized PbPlatMainController getInstance() {
        if (sInstance == null) {
            sInstance = new PbPlatMainController();
        }
        return sInstance;
    }

    /**
     * Puts the module registered under name into out.mModuleObj (null when there is none).
     * @return 0, or -1 for an unknown module
     */
    public synchronized int queryModule(String name, int id, PbModuleObject out) {
        // Unknown names are not cached, so each query for one runs createModule again and again
        // returns -1.
        Object module = mModules.get(name);
        if (module == null) {
            module = createModule(name);
            if (module != null) {
                mModules.put(name, module);
            }
        }
        // out is always written, so a caller reusing one PbModuleObject still sees null after a
        // miss.
        out.mModuleObj = module;
        return module == null ? -1 : 0;
    }

    private Object createModule(String name) {
        switch (name) {
            case "PbModuleUpgrade":
                return new PbUpdateService();
            case "PbModuleInformation":
                return new PbInfoService();
            case "PbModuleTrade":
                return new PbTradeRequestService();
            case "PbModuleHQ":
                return new PbHQService();
            default:
                return null;
        }
    }

    /**
     * Module answers addressed to receiver go to handler, until another handler takes the id.
     */
    public synchronized void registerReceiver(int receiver, Handler handler) {
        // One handler per id: registering again replaces the previous handler, which then gets
        // nothing more.
        mReceivers.put(receiver, handler);
    }

    public synchronized void unregisterReceiver(int receiver, Handler handler) {
        // Removes the entry only when the given handler still holds the id, so a late unregister
        // from an old owner does not cut off the handler that took the id since.
        if (mReceivers.get(receiver) == handler) {
            mReceivers.remove(receiver);
        }
    }

    /**
     * Sends a module answer to the receiver's handler on the main thread. Answers for a receiver
     * that nobody has registered are dropped.
     */
    public void sendModuleMessage(int receiver, int what, int moduleId, int reservId, int requestNO,
                                  int functionNO, long errorCode, JSONObject jData) {
        sendModuleMessage(receiver, what, moduleId, reservId, requestNO, functionNO, errorCode, jData, null);
    }

    /**
     * As above; extras are further Bundle keys of the message (e.g. a trade push's "systemInfo").
     */
    public void sendModuleMessage(int receiver, int what, int moduleId, int reservId, int requestNO,
                                  int functionNO, long errorCode, JSONObject jData, Bundle extras) {
        // Copying extras leaves the caller's Bundle unchanged, and the standard keys written after
        // it win over any extras of the same name.
        Bundle data = extras != null ? new Bundle(extras) : new Bundle();
        data.putInt(KEY_MODULE_ID, moduleId);
        data.putInt(KEY_RESERV_ID, reservId);
        data.putInt(KEY_REQUEST_NO, requestNO);
        data.putInt(KEY_FUNCTION_NO, functionNO);
        data.putLong(KEY_ERROR_CODE, errorCode);
        // Only MSG_REP_RETURN marks that more packs follow; pushes, timeouts and status messages
        // count as last packs.
        data.putInt(KEY_LAST_PACK, what == MSG_REP_RETURN ? 0 : 1);
        Object rows = jData == null ? null : jData.get("data");
        // Counts rows only when "data" is a JSON array, e.g. 3 rows gives 3; a null jData, a
        // missing key or any other type gives 0.
        data.putInt(KEY_SIZE, rows instanceof JSONArray ? ((JSONArray) rows).size() : 0);
        data.putSerializable(KEY_DATA, jData);
        // The handler is looked up when the post runs, not at send time, so a handler registered
        // in between still gets the answer; the message is then queued again on that handler.
        mMainHandler.post(() -> {
            Handler handler;
            synchronized (this) {
                handler = mReceivers.get(receiver);
            }
            if (handler != null) {
                Message msg = handler.obtainMessage(what);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }
}
