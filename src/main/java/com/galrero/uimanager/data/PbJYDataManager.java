package com.galrero.uimanager.data;

import android.os.Handler;

/**
 * Trade (JY) data of the app; here only the handler that takes trade answers.
 */
public class PbJYDataManager {
    private static PbJYDataManager sInstance;

    private Handler mHandler;

    public static synchronized PbJYDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbJYDataManager();
        }
        return sInstance;
    }

    /**
     * @param handler the handler that takes trade answers; null clears it
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
}
