/*
 * Picks a startup image on a worker thread and shows it as the background of a given view, unless
 * the loader is dismissed first. The constructor starts the load. A single-thread executor runs
 * loadDrawable, then posts the show step to the main looper. dismiss also posts to the main
 * looper, so the dismissed flag is only read and written on the main thread, and the order of the
 * two posts decides the result: show then dismiss leaves the view hidden, and dismiss then show
 * never shows it.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartupImgLoader {
    private Drawable advDrawable;
    private final String advFileName = "pbadv.png";
    private final Handler mainHandler;
    private final View adView;
    private final ExecutorService loaderExecutor;
    private boolean useModularResource = false;
    private boolean dismissed = false;
    private Context context;

    public StartupImgLoader(Context context, View adView) {
        this(context, adView, false);
    }

    public StartupImgLoader(Context context, View adView, boolean useModularResource) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.adView = adView;
        this.loaderExecutor = Executors.newSingleThreadExecutor();
        this.useModularResource = useModularResource;
        // The load starts inside the constructor, so every field it reads must already be assigned
        // above this line.
        loadAsync();
    }

    private void loadDrawable() {
        if (adView == null) {
            return;
        }
        // In modular mode the bundled modular image is used and no downloaded file is checked.
        if (useModularResource) {
            advDrawable = context.getResources().getDrawable(R.drawable.pb_modular_loading);
        } else {
            String dataRoot = context.getFilesDir().getAbsolutePath();
            // Builds a path such as <filesDir>/<CONF_PATH>/pbadv.png.
            String path = dataRoot + "/" + PbGlobalData.CONF_PATH + "/" + advFileName;
            File file = new File(path);
            // A downloaded image takes priority; without one the bundled default loading image is
            // used.
            if (file.exists()) {
                advDrawable = Drawable.createFromPath(file.getAbsolutePath());
            } else {
                advDrawable = context.getResources().getDrawable(R.drawable.pb_loading);
            }
        }
    }

    /**
     * Queued on the main thread. A show step that runs after it finds the loader dismissed and
     * leaves the view hidden.
     */
    public void dismiss() {
        mainHandler.post(() -> {
            dismissed = true;
            if (adView == null) {
                return;
            }
            adView.setVisibility(View.GONE);
        });
    }

    private void loadAsync() {
        loaderExecutor.execute(() -> {
            loadDrawable();
            // Visibility and background are changed on the main thread, where view updates must
            // run.
            mainHandler.post(() -> {
                if (adView == null || dismissed) {
                    return;
                }
                adView.setVisibility(View.VISIBLE);
                adView.setBackground(getAdvDrawable());
            });
        });
        // The one load is queued, so the worker thread ends once it has run.
        loaderExecutor.shutdown();
    }

    public Drawable getAdvDrawable() {
        // Stays null until the worker thread has finished loadDrawable.
        return advDrawable;
    }
}
