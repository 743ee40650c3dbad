package com.priderex.caesar.sdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.priderex.caesar.sdk.PriderexBaseContext;
import com.priderex.caesar.sdk.common.ByteCodec;
import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.net.request.ReportRequest;
import com.priderex.caesar.sdk.net.RequestQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide default uncaught-exception handler. It posts a crash report with the buffered log
 * lines, then passes the exception to the handler it replaced.
 */
public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  private static String TAG = "Crash";
  private static CrashHandler instance;
  private PriderexBaseContext context;
  private Thread.UncaughtExceptionHandler defaultHandler = null;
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

  private Map collectDeviceInfo(Context paramContext)
  {
    HashMap localHashMap = new HashMap();
    try
    {
      PackageManager localPackageManager = paramContext.getPackageManager();
      // Flag 1 is PackageManager.GET_ACTIVITIES, though only the label and version are read.
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo(paramContext.getPackageName(), 1);
      if (localPackageInfo != null)
      {
        String str1 = localPackageInfo.applicationInfo.loadLabel(localPackageManager).toString();
        localHashMap.put("app-name", str1);
        // versionName and versionCode joined by a comma, e.g. "1.2,12".
        String str2 = localPackageInfo.versionName + "," + localPackageInfo.versionCode;
        localHashMap.put("app_version", str2);
      }
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      Log.e(TAG, "an error occured when collect package info", localNameNotFoundException);
    }
    localHashMap.put("chplatform", Build.MODEL);
    localHashMap.put("os_version", Build.VERSION.RELEASE);
    localHashMap.put("sdk-version", "5.5.0");
    // Needs context to be set. This method is reached only from sendCrashReport after its null
    // check.
    localHashMap.put("is-debug", String.valueOf(isDebuggable(this.context.getContext())));
    return localHashMap;
  }

  /**
   * Returns true whenever a throwable is given, even if no report was built or queuing failed.
   */
  private boolean sendCrashReport(Throwable paramThrowable)
  {
    if (paramThrowable == null)
      return false;
    try
    {
      // Without init no request is built, but the three-second wait still happens.
      if (this.context != null)
      {
        RequestQueue localRequestQueue = DeviceIdManager.getInstance(this.context.getContext()).getRequestQueue(this.context.getContext());
        HashMap localHashMap1 = new HashMap();
        String str1 = this.context.getAppId();
        String str2 = this.context.getAppKey();
        localHashMap1.put("appId", this.context.getAppId());
        localHashMap1.put("sessionId", this.context.getSessionId());
        Map localMap = collectDeviceInfo(this.context.getContext());
        String str3;
        try
        {
          JSONObject localJSONObject = new JSONObject();
          Iterator localIterator = localMap.keySet().iterator();
          while (localIterator.hasNext())
          {
            String str6 = (String)localIterator.next();
            localJSONObject.put(str6, localMap.get(str6));
          }
          localJSONObject.put("app-type", "android");
          if (paramThrowable != null)
          {
            String str5 = Log.getStackTraceString(paramThrowable);
            localJSONObject.put("error_crash", str5);
          }
          if (this.logBuffer != null)
          {
            String str4 = this.logBuffer.toString();
            localJSONObject.put("error_log", str4);
          }
          long l = System.currentTimeMillis();
          localJSONObject.put("ts", l);
          String str7;
          try
          {
            // If encoding fails, fp is sent as an empty string and the report still goes out.
            byte[] arrayOfByte = ByteCodec.encode(localJSONObject.toString().getBytes());
            str7 = new String(arrayOfByte, "UTF-8");
          }
          catch (Exception localException1)
          {
            localException1.printStackTrace();
            str7 = "";
          }
          str3 = str7;
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
          str3 = "";
        }
        localHashMap1.put("fp", str3);
        // The endpoint is the server URL with "/sdk/errors" appended as is.
        String str8 = this.context.getServerUrl() + "/sdk/errors";
        Map localMap1 = null;
        CrashRequestListener localCrashRequestListener = new CrashRequestListener();
        CrashResponseListener localCrashResponseListener = new CrashResponseListener();
        ReportRequest localReportRequest = new ReportRequest(str1, str2, str8, localHashMap1, localMap1, localCrashRequestListener, localCrashResponseListener);
        localReportRequest.setShouldCache(false);
        localRequestQueue.add(localReportRequest);
      }
      // Give the report time to be sent before the process goes down
      SystemClock.sleep(3000L);
      return true;
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
      return true;
    }
  }

  private static boolean isDebuggable(Context paramContext)
  {
    try
    {
      // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE.
      if ((paramContext.getApplicationInfo().flags & 0x2) != 0)
        return true;
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  /**
   * Installs itself only while it is not the default handler yet. Later calls just swap the
   * context, so this handler never captures itself as the previous one.
   */
  public final void init(PriderexBaseContext paramPriderexBaseContext)
  {
    this.context = paramPriderexBaseContext;
    if (Thread.getDefaultUncaughtExceptionHandler() != this)
    {
      this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
  }

  /**
   * Each line is "millis:text" followed by a newline. The buffer is never trimmed here and is sent
   * whole as error_log.
   */
  public final void log(String paramString)
  {
    if (this.logBuffer == null)
      this.logBuffer = new StringBuffer();
    StringBuffer localStringBuffer = this.logBuffer;
    long l = System.currentTimeMillis();
    localStringBuffer.append(l + ":" + paramString);
    this.logBuffer.append('\n');
  }

  @Override
  public final void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    Log.i(TAG, "catch my uncaughtException");
    // The report is queued before the previous handler runs, since that handler usually ends the
    // process.
    sendCrashReport(paramThrowable);
    if (this.defaultHandler != null)
    {
      this.defaultHandler.uncaughtException(paramThread, paramThrowable);
      // Reached only if the previous handler returns. It puts that handler back as the default.
      Thread.setDefaultUncaughtExceptionHandler(this.defaultHandler);
      return;
    }
    // With no previous handler, the process is ended directly instead of leaving a dead thread
    // behind.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(1);
  }
}
