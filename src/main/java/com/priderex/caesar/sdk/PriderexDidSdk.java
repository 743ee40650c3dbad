package com.priderex.caesar.sdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebView;

import com.priderex.caesar.sdk.receiver.ConnectivityReceiver;
import com.priderex.caesar.sdk.util.log.DebugLog;
import com.priderex.caesar.sdk.common.DeviceIdManager;
import com.priderex.caesar.sdk.common.IdentityHelper;
import com.priderex.caesar.sdk.common.SdkConfig;
import com.priderex.caesar.sdk.common.SdkInitListener;
import com.priderex.caesar.sdk.crash.CrashHandler;
import com.priderex.caesar.sdk.service.DefendService;
import com.priderex.caesar.sdk.service.DynamicSdkService;

import org.json.JSONObject;

/**
 * Process-wide entry point. init validates its input and starts device-ID generation.
 * handleMessage decides whether the connectivity receiver keeps running.
 */
public class PriderexDidSdk
  implements Handler.Callback
{
  public static final String SDK_VERSION = "5.5.0";
  private static PriderexDidSdk instance;
  static SdkInitListener initListener;
  PriderexBaseContext context;
  boolean enabled;
  PriderexDidCallback callback;
  boolean receiverRegistered = false;
  boolean initStarted;
  ConnectivityReceiver connectivityReceiver = null;
  boolean isNewDevice;

  private PriderexDidSdk()
  {
  }

  /**
   * paramBoolean is true only when a stored device ID exists but is not verified.
   */
  private void startSdk(PriderexDidCallback paramPriderexDidCallback, boolean paramBoolean)
  {
    this.callback = paramPriderexDidCallback;
    this.initStarted = true;
    this.isNewDevice = paramBoolean;
    SdkConfig localSdkConfig = SdkConfig.getInstance();
    String str = this.context.getServerUrl();
    if (str != null)
      SdkConfig.serverUrl = str;
    // A new device adds two pending units and any other start adds one. init refuses to start
    // again while pendingCount is above zero.
    if (this.isNewDevice)
      DeviceIdManager.pendingCount = 2 + DeviceIdManager.pendingCount;
    else
      DeviceIdManager.pendingCount = 1 + DeviceIdManager.pendingCount;
    // The listener is static and is built only when none exists. It reads this instance's callback
    // field, and both outcomes clear it so the next start builds a fresh one.
    if (initListener == null)
      initListener = new SdkInitListener()
      {
        @Override
        public void onStart()
        {
          if (PriderexDidSdk.this.callback != null)
            PriderexDidSdk.this.callback.onStart();
        }

        // The receiver is registered only here, so connectivity is watched only after an ID was
        // obtained.
        @Override
        public void onSuccess(String paramAnonymousString)
        {
          PriderexDidSdk.this.initStarted = false;
          PriderexDidSdk.this.registerReceiver();
          if (PriderexDidSdk.this.callback != null)
            PriderexDidSdk.this.callback.onSuccess(paramAnonymousString);
          PriderexDidSdk.this.callback = null;
          initListener = null;
        }

        @Override
        public void onFailure(String paramAnonymousString)
        {
          // Every start failure reaches the caller as code -3, with the reason carried in the
          // message.
          PriderexDidMessage localPriderexDidMessage = new PriderexDidMessage();
          localPriderexDidMessage.setCode(-3);
          // Appending "" turns a null reason into the text "null" instead of passing null on.
          localPriderexDidMessage.setMessage(paramAnonymousString + "");
          if (PriderexDidSdk.this.callback != null)
            PriderexDidSdk.this.callback.onFailed(localPriderexDidMessage);
          PriderexDidSdk.this.callback = null;
          initListener = null;
        }
      };
    SdkConfig.getInstance();
    SdkConfig.prepare();
    localSdkConfig.init(this.context, this.isNewDevice, initListener);
    SdkConfig.getInstance().start();
  }

  public static PriderexDidSdk getInstance()
  {
    if (instance == null)
      instance = new PriderexDidSdk();
    return instance;
  }

  /**
   * Does nothing unless a receiver is registered. The flags are cleared before unregistering, so a
   * failing unregister still leaves the SDK disabled and marked unregistered.
   */
  private void stopReceiver()
  {
    if (this.receiverRegistered)
    {
      this.enabled = false;
      this.receiverRegistered = false;
      try
      {
        getClass().getCanonicalName();
        DebugLog.logReceiver();
        this.context.getContext().unregisterReceiver(this.connectivityReceiver);
        this.connectivityReceiver = null;
      }
      catch (Exception localException)
      {
      }
    }
  }

  /**
   * The guard keeps repeat calls from registering a second receiver. Any failure leaves
   * receiverRegistered false.
   */
  private void registerReceiver()
  {
    try
    {
      if (!this.receiverRegistered)
      {
        getClass().getCanonicalName();
        DebugLog.logReceiver();
        this.connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.getContext().registerReceiver(this.connectivityReceiver, localIntentFilter);
        this.receiverRegistered = true;
      }
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Same appId/appKey check as init: a null value or one containing a space returns without any
   * callback.
   */
  public void setWebView(PriderexBaseContext paramPriderexBaseContext, WebView paramWebView)
  {
    if ((paramPriderexBaseContext.getAppId() == null) || (paramPriderexBaseContext.getAppKey() == null) || (paramPriderexBaseContext.getAppId().contains(" ")) || (paramPriderexBaseContext.getAppKey().contains(" ")))
    {
      DebugLog.logState();
      return;
    }
    CrashHandler localCrashHandler = CrashHandler.getInstance();
    localCrashHandler.init(paramPriderexBaseContext);
    localCrashHandler.log("sdk start setWebview");
    DeviceIdManager.getInstance(paramPriderexBaseContext.getContext());
    DeviceIdManager.bindWebView(paramPriderexBaseContext, paramWebView);
  }

  /**
   * The order of checks decides the error code: 104 for appId/appKey, -306 for session id, 107 for
   * URL, 103 for tag, 101 for a repeat init. With a null callback every rejection is silent.
   */
  public void init(PriderexBaseContext paramPriderexBaseContext, String paramString, PriderexDidCallback paramPriderexDidCallback)
  {
    DebugLog.logStart();
    if ((paramPriderexBaseContext.getAppId() == null) || (paramPriderexBaseContext.getAppKey() == null) || (paramPriderexBaseContext.getAppId().contains(" ")) || (paramPriderexBaseContext.getAppKey().contains(" ")))
    {
      if (paramPriderexDidCallback == null)
        return;
      PriderexDidMessage localPriderexDidMessage1 = new PriderexDidMessage();
      localPriderexDidMessage1.setCode(104);
      localPriderexDidMessage1.setMessage("APPID\u6216\u8005APPKEY\u683C\u5F0F\u4E0D\u6B63\u786E");
      paramPriderexDidCallback.onFailed(localPriderexDidMessage1);
      return;
    }
    // appId and appKey are persisted before the remaining checks, so they stay stored even if init
    // then fails.
    IdentityHelper.saveAppId(paramPriderexBaseContext.getContext(), paramPriderexBaseContext.getAppId());
    IdentityHelper.saveAppKey(paramPriderexBaseContext.getContext(), paramPriderexBaseContext.getAppKey());
    // The session id must be 1 to 127 characters long, so a length of 128 is rejected.
    if ((TextUtils.isEmpty(paramString)) || (paramString.length() >= 128))
    {
      if (paramPriderexDidCallback == null)
        return;
      PriderexDidMessage localPriderexDidMessage1 = new PriderexDidMessage();
      localPriderexDidMessage1.setCode(-306);
      localPriderexDidMessage1.setMessage("SessionId is blank or too long");
      paramPriderexDidCallback.onFailed(localPriderexDidMessage1);
      return;
    }
    String str1 = paramPriderexBaseContext.getServerUrl();
    // An empty server URL keeps SdkConfig.serverUrl unchanged, and that value is saved either way.
    if (!TextUtils.isEmpty(str1))
    {
      if (!Patterns.WEB_URL.matcher(str1).matches())
      {
        if (paramPriderexDidCallback != null)
        {
          PriderexDidMessage localPriderexDidMessage1 = new PriderexDidMessage();
          localPriderexDidMessage1.setCode(107);
          localPriderexDidMessage1.setMessage("The URL is invalid");
          paramPriderexDidCallback.onFailed(localPriderexDidMessage1);
        }
        return;
      }
      SdkConfig.serverUrl = str1;
    }
    IdentityHelper.saveServerUrl(paramPriderexBaseContext.getContext(), SdkConfig.serverUrl);
    // The tag must equal the toString of some EnumTag. A missing tag becomes OTHERS instead of
    // failing.
    if (!TextUtils.isEmpty(paramPriderexBaseContext.getTag()))
    {
      int j = 0;
      String str2 = paramPriderexBaseContext.getTag();
      EnumTag[] arrayOfEnumTag = EnumTag.values();
      int k = arrayOfEnumTag.length;
      for (int m = 0; m < k; ++m)
      {
        if (str2.equals(arrayOfEnumTag[m].toString()))
        {
          j = 1;
          break;
        }
      }
      if (j == 0)
      {
        if (paramPriderexDidCallback != null)
        {
          PriderexDidMessage localPriderexDidMessage1 = new PriderexDidMessage();
          localPriderexDidMessage1.setCode(103);
          localPriderexDidMessage1.setMessage("Tag is error");
          paramPriderexDidCallback.onFailed(localPriderexDidMessage1);
        }
        return;
      }
    }
    else
    {
      paramPriderexBaseContext.setTag(EnumTag.OTHERS.toString());
    }
    // Context and session id are set before the repeat check below, so even a call rejected with
    // 101 replaces them.
    this.context = paramPriderexBaseContext;
    this.context.setSessionId(paramString);
    CrashHandler localCrashHandler = CrashHandler.getInstance();
    localCrashHandler.init(paramPriderexBaseContext);
    localCrashHandler.log("sdk start generateDeviceid");
    DeviceIdManager localDeviceIdManager = DeviceIdManager.getInstance(paramPriderexBaseContext.getContext());
    String str3 = localDeviceIdManager.readDeviceId(paramPriderexBaseContext.getContext(), 1);
    // Either flag blocks another init. startSdk raises pendingCount before returning.
    if ((DeviceIdManager.started) || (DeviceIdManager.pendingCount > 0))
    {
      if (paramPriderexDidCallback == null)
        return;
      PriderexDidMessage localPriderexDidMessage1 = new PriderexDidMessage();
      localPriderexDidMessage1.setCode(101);
      localPriderexDidMessage1.setMessage("sdk is initializing, please don't init repeatedly");
      localCrashHandler.log("Sdk is initializing, please don't init repeatedly");
      paramPriderexDidCallback.onFailed(localPriderexDidMessage1);
      return;
    }
    // A stored but unverified ID starts as a new device. A verified ID, or no stored ID, starts
    // with false.
    if (!TextUtils.isEmpty(str3))
    {
      DebugLog.logState();
      if (!localDeviceIdManager.isVerified())
        startSdk(paramPriderexDidCallback, true);
      else
        startSdk(paramPriderexDidCallback, false);
    }
    else
    {
      DebugLog.logState();
      startSdk(paramPriderexDidCallback, false);
    }
    DeviceIdManager.started = true;
    IdentityHelper.saveSessionId(paramPriderexBaseContext.getContext(), paramPriderexBaseContext.getSessionId());
    // The background services only run for the default server or one on this host
    if ((!TextUtils.isEmpty(str1)) && (str1.indexOf("203.0.113.6") == -1))
      return;
    // DynamicSdkService is started before DefendService, on every init that passes the URL check
    // above.
    Intent localIntent = new Intent(this.context.getContext(), DynamicSdkService.class);
    this.context.getContext().startService(localIntent);
    Intent localIntent1 = new Intent(this.context.getContext(), DefendService.class);
    this.context.getContext().startService(localIntent1);
  }

  /**
   * Enabling only sets the flag and does not register the receiver again.
   */
  public void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
    if (!paramBoolean)
      stopReceiver();
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void stop()
  {
    SdkConfig.getInstance().stop();
  }

  public PriderexBaseContext getContext()
  {
    return this.context;
  }

  @Override
  public boolean handleMessage(Message paramMessage)
  {
    // Only what == 10 is handled: a JSON reply under "responseStr". Parse errors are swallowed.
    int i = paramMessage.what;
    try
    {
      if (i == 10)
      {
        String str = String.valueOf(paramMessage.getData().get("responseStr"));
        int j = new JSONObject(str).getInt("code");
        // Keep watching connectivity only for these codes and fewer than five receiver counts
        if (((j != 105) && (j != 105) && (j != 108) && (j != 109) && (j != 107)) || ((this.connectivityReceiver != null) && (this.connectivityReceiver.getRetryCount() >= 5)))
          stopReceiver();
      }
    }
    catch (Exception localException)
    {
    }
    // Returning false lets the Handler still run its own handleMessage.
    return false;
  }
}
