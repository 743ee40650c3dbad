/*
 * Process-wide uncaught-exception handler. After init supplies a context, it posts a crash report
 * before passing the crash to the previous handler or killing the process. log collects
 * timestamped lines in a buffer that is sent with each report. sendCrashReport puts package,
 * device and build details into JSON, adds the stack trace, the log buffer and a timestamp,
 * encodes the result with ByteCodec and queues a ReportRequest on DeviceIdManager's request queue.
 */
package com.priderex.caesar.sdk.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.PriderexDidSdk;
import com.priderex.caesar.sdk.common.ByteCodec;
import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.net.request.ReportRequest;
import com.priderex.caesar.sdk.net.RequestQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private static String TAG = "Crash";
  private static CrashHandler instance;
  private PriderexBaseContext context;
  /**
   * The handler installed before this one; if none existed, uncaughtException kills the process
   * itself.
   */
  private Thread.UncaughtExceptionHandler defaultHandler = null;
  /**
   * Created on the first log call; nothing here clears it, so entries build up for the life of the
   * process.
   */
  private StringBuffer logBuffer;

  private CrashHandler()
  {
  }

  public static synchronized CrashHandler getInstance()
  {
    if (instance == null)
      instance = new CrashHandler();
    return instance;
  }

  /**
   * Missing package info only skips the app name and version; the model, OS release, SDK version
   * and debug flag are still added.
   */
  private Map collectDeviceInfo(Context appContext)
  {
    HashMap info = new HashMap();
    try
    {
      PackageManager packageManager = appContext.getPackageManager();
      // GET_ACTIVITIES, though only the label and version are read.
      PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (packageInfo != null)
      {
        info.put("app-name", packageInfo.applicationInfo.loadLabel(packageManager).toString());
        // Example: versionName 1.2 and versionCode 7 give "1.2,7".
        info.put("app_version", packageInfo.versionName + "," + packageInfo.versionCode);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e(TAG, "an error occured when collect package info", e);
    }
    info.put("chplatform", Build.MODEL);
    info.put("os_version", Build.VERSION.RELEASE);
    info.put("sdk-version", PriderexDidSdk.SDK_VERSION);
    info.put("is-debug", String.valueOf(isDebuggable(this.context.getContext())));
    return info;
  }

  private boolean sendCrashReport(Throwable throwable)
  {
    // A null throwable sends nothing and returns false; every other path returns true, even when
    // the report could not be built.
    if (throwable == null)
      return false;
    try
    {
      // Without a context nothing is queued, but the sleep below still runs.
      if (this.context != null)
      {
        RequestQueue requestQueue = DeviceIdManager.getInstance(this.context.getContext()).getRequestQueue(this.context.getContext());
        HashMap params = new HashMap();
        String appId = this.context.getAppId();
        String appKey = this.context.getAppKey();
        params.put("appId", this.context.getAppId());
        params.put("sessionId", this.context.getSessionId());
        Map deviceInfo = collectDeviceInfo(this.context.getContext());
        // A JSON or encoding error leaves fp empty, and the request is still sent with it.
        String fp;
        try
        {
          JSONObject report = new JSONObject();
          Iterator keys = deviceInfo.keySet().iterator();
          while (keys.hasNext())
          {
            String key = (String)keys.next();
            report.put(key, deviceInfo.get(key));
          }
          report.put("app-type", "android");
          if (throwable != null)
          {
            report.put("error_crash", Log.getStackTraceString(throwable));
          }
          if (this.logBuffer != null)
          {
            report.put("error_log", this.logBuffer.toString());
          }
          report.put("ts", System.currentTimeMillis());
          try
          {
            // getBytes uses the platform default charset, UTF-8 on Android, and the encoded bytes
            // are read back as UTF-8 text for the form parameter.
            byte[] encoded = ByteCodec.encode(report.toString().getBytes());
            fp = new String(encoded, "UTF-8");
          }
          catch (Exception e)
          {
            e.printStackTrace();
            fp = "";
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          fp = "";
        }
        params.put("fp", fp);
        String url = this.context.getServerUrl() + "/sdk/errors";
        ReportRequest request = new ReportRequest(appId, appKey, url, params, null, new CrashRequestListener(), new CrashResponseListener());
        request.setShouldCache(false);
        requestQueue.add(request);
      }
      // Give the report time to be sent before the process goes down
      SystemClock.sleep(3000L);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return true;
    }
  }

  private static boolean isDebuggable(Context context)
  {
    try
    {
      // Any error while reading the application info counts as not debuggable.
      if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  /**
   * Installs itself only while it is not the default handler yet. Later calls just swap the
   * context, so this handler never captures itself as the previous one.
   */
  public final void init(PriderexBaseContext baseContext)
  {
    this.context = baseContext;
    if (Thread.getDefaultUncaughtExceptionHandler() != this)
    {
      this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
  }

  public final void log(String text)
  {
    if (this.logBuffer == null)
      this.logBuffer = new StringBuffer();
    // Each entry is the current time in milliseconds, a colon and the text, followed by a newline;
    // for example, "<millis>:sdk start setWebview".
    this.logBuffer.append(System.currentTimeMillis() + ":" + text);
    this.logBuffer.append('\n');
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    Log.i(TAG, "catch my uncaughtException");
    sendCrashReport(throwable);
    // With a previous handler, the report is followed by that handler's own processing, and then
    // that handler becomes the default again; without one, the process is killed and exit code 1
    // is requested.
    if (this.defaultHandler != null)
    {
      this.defaultHandler.uncaughtException(thread, throwable);
      Thread.setDefaultUncaughtExceptionHandler(this.defaultHandler);
      return;
    }
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(1);
  }
}
