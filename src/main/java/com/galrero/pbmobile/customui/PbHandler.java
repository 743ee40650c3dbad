/*
 * A handler bound to the main looper, so messages sent from any thread are handled on the UI
 * thread. It adds a null check that subclasses run first, and a test for page ids.
 */
package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler for page messages: module answers (see PbPlatMainController) and the
 * page's own messages.
 */
public class PbHandler extends Handler {

    public PbHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Called first by the pages' handleMessage.
     * @return false when the message is to be dropped
     */
    public boolean preHandleMessage(Message msg) {
        return msg != null;
    }

    /**
     * @return whether the page is a trade (JY) page: 802xxx and 902xxx
     */
    public static boolean isJYPage(int pageId) {
        // Example: 802015 / 1000 = 802, a trade page; 80201 / 1000 = 80, which is not.
        int group = pageId / 1000;
        return group == 802 || group == 902;
    }
}
