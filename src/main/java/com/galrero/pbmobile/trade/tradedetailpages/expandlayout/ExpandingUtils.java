/*
 * Finds the component that owns an expanding layout for a context and uses its animation state to
 * gate work. getParentDelegate resolves that component, and isParentExpanding reads its animation
 * state. notifyDataChangedIfNotExpanding also reads that state and posts a refresh to the main
 * thread only while no animation is running. queue hands tasks to one shared background thread.
 */
package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExpandingUtils {

    /**
     * Created once when the class loads and shared by every caller in the process; its single
     * worker runs queued tasks one at a time, in the order they were submitted.
     */
    private static ExecutorService executor;

    private ExpandingUtils() {
    }

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The context itself is returned if it implements the interface. Otherwise the first non-null,
     * visible fragment that implements it is returned, in FragmentManager list order. Returns null
     * for any other context or when no fragment qualifies.
     */
    public static IExpandingListLayout getParentDelegate(Context context) {
        if (context instanceof IExpandingListLayout) {
            return (IExpandingListLayout) context;
        } else if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                if (fragments.size() == 0) {
                    return null;
                }
                for (Fragment f : fragments) {
                    if (f == null) {
                        continue;
                    }
                    if (f.isVisible() && f instanceof IExpandingListLayout) {
                        return (IExpandingListLayout) f;
                    }
                }
            }
        }
        return null;
    }

    public interface OnRefreshListData {
        void onRefreshListData();
    }

    public static void notifyDataChangedIfNotExpanding(final Context context,
                                                       final OnRefreshListData listener) {
        if (context == null) {
            return;
        }

        IExpandingListLayout parentDelegate = getParentDelegate(context);
        if ((parentDelegate != null) && parentDelegate.isContentExpanding()) {
            // 要是正在动画中，就取消刷新
            return;
        }
        if (listener == null) {
            return;
        }
        // Posting makes the refresh run later on the main thread rather than inside this call, so
        // callers on background threads can use this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRefreshListData();
            }
        });
    }

    public static boolean isParentExpanding(final Context context) {
        IExpandingListLayout parentDelegate = getParentDelegate(context);
        return parentDelegate != null && parentDelegate.isContentExpanding();
    }

    public static void queue(Runnable runnable) {
        executor.execute(runnable);
    }
}
