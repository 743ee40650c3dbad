/*
 * Singleton entry point that checks the app ID, key, session ID, server URL and tag, then gives
 * the context to SdkConfig to obtain a device ID. The result reaches the caller's
 * PriderexDidCallback through a static SdkInitListener. init must run first, because the receiver
 * methods and startSdk read the context it stores. On success a connectivity receiver is
 * registered; handleMessage unregisters it for most response codes, and setEnabled(false) also
 * unregisters it. The static DeviceIdManager.started and pendingCount flags make init refuse
 * another start while either is set.
 */
package com.priderex.caesar.sdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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

public class PriderexDidSdk
  implements Handler.Callback
{
  public static final String SDK_VERSION = "5.5.0";
  /**
   * Created on the first getInstance call and then shared.
   */
  private static PriderexDidSdk instance;
  /**
   * Static so it survives between calls: startSdk builds a new listener only when this is null,
   * and both onSuccess and onFailure clear it, so a listener left by a start that has not finished
   * is reused.
   */
  static SdkInitListener initListener;
  PriderexBaseContext context;
  /**
   * Set by setEnabled and cleared when stopReceiver unregisters the connectivity receiver.
   */
  boolean enabled;
  PriderexDidCallback callback;
  /**
   * Guards registerReceiver and stopReceiver so each runs its body only once per
   * register/unregister cycle.
   */
  boolean receiverRegistered = false;
  /**
   * Set when startSdk runs and cleared in onSuccess; the failure path leaves it set.
   */
  boolean initStarted;
  ConnectivityReceiver connectivityReceiver = null;
  boolean isNewDevice;

  private PriderexDidSdk()
  {
  }

  /**
   * isNewDevice is true only when a stored device ID exists but is not verified.
   */
  private void startSdk(PriderexDidCallback callback, boolean isNewDevice)
  {
    this.callback = callback;
    this.initStarted = true;
    this.isNewDevice = isNewDevice;
    SdkConfig sdkConfig = SdkConfig.getInstance();
    String serverUrl = this.context.getServerUrl();
    if (serverUrl != null)
      SdkConfig.serverUrl = serverUrl;
    // An unverified stored ID adds two to the static pending count, anything else adds one; from
    // zero that gives 2 or 1, and init rejects new calls while the count is above zero.
    if (this.isNewDevice)
      DeviceIdManager.pendingCount = 2 + DeviceIdManager.pendingCount;
    else
      DeviceIdManager.pendingCount = 1 + DeviceIdManager.pendingCount;
    // When a listener is reused, its methods still read this.callback, so the callback assigned
    // above is the one notified.
    if (initListener == null)
      initListener = new SdkInitListener()
      {
        @Override
        public void onStart()
        {
          if (PriderexDidSdk.this.callback != null)
            PriderexDidSdk.this.callback.onStart();
        }

        @Override
        public void onSuccess(String deviceId)
        {
          // Success registers the connectivity receiver, then drops the callback and the listener
          // so the next start builds fresh ones.
          PriderexDidSdk.this.initStarted = false;
          PriderexDidSdk.this.registerReceiver();
          if (PriderexDidSdk.this.callback != null)
            PriderexDidSdk.this.callback.onSuccess(deviceId);
          PriderexDidSdk.this.callback = null;
          initListener = null;
        }

        @Override
        public void onFailure(String reason)
        {
          // SdkConfig failures reach the caller as code -3; the empty-string concatenation turns a
          // null reason into the text "null".
          PriderexDidMessage message = new PriderexDidMessage();
          message.setCode(-3);
          message.setMessage(reason + "");
          if (PriderexDidSdk.this.callback != null)
            PriderexDidSdk.this.callback.onFailed(message);
          PriderexDidSdk.this.callback = null;
          initListener = null;
        }
      };
    SdkConfig.getInstance();
    // SdkConfig is prepared and initialised with the context, new-device flag and listener before
    // start begins the work.
    SdkConfig.prepare();
    sdkConfig.init(this.context, this.isNewDevice, initListener);
    SdkConfig.getInstance().start();
  }

  public static PriderexDidSdk getInstance()
  {
    if (instance == null)
      instance = new PriderexDidSdk();
    return instance;
  }

  private void stopReceiver()
  {
    // The flags are cleared before unregistering, so if unregisterReceiver throws, the exception
    // is ignored and the SDK still treats the receiver as gone.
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
      catch (Exception e)
      {
      }
    }
  }

  private void registerReceiver()
  {
    try
    {
      if (!this.receiverRegistered)
      {
        getClass().getCanonicalName();
        DebugLog.logReceiver();
        // The receiver is given this instance and listens only for CONNECTIVITY_ACTION broadcasts.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.getContext().registerReceiver(this.connectivityReceiver, filter);
        // Set only after registration returns, so a failed registration leaves the flag false and
        // a later call tries again.
        this.receiverRegistered = true;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Uses the same credential check as init, but on failure it only logs, with no callback; valid
   * input installs the crash handler and hands the WebView to DeviceIdManager.
   */
  public void setWebView(PriderexBaseContext baseContext, WebView webView)
  {
    if ((baseContext.getAppId() == null) || (baseContext.getAppKey() == null) || (baseContext.getAppId().contains(" ")) || (baseContext.getAppKey().contains(" ")))
    {
      DebugLog.logState();
      return;
    }
    CrashHandler crashHandler = CrashHandler.getInstance();
    crashHandler.init(baseContext);
    crashHandler.log("sdk start setWebview");
    // Makes sure the DeviceIdManager singleton exists for this context before the static
    // bindWebView call.
    DeviceIdManager.getInstance(baseContext.getContext());
    DeviceIdManager.bindWebView(baseContext, webView);
  }

  /**
   * Checks run in a fixed order, each with its own failure code: 104 for a null or
   * space-containing app ID or key, -306 for the session ID, 107 for a URL rejected by
   * Patterns.WEB_URL, 103 for an unknown tag and 101 while a start is pending. With a null
   * callback, each failure is a silent return.
   */
  public void init(PriderexBaseContext baseContext, String sessionId, PriderexDidCallback callback)
  {
    DebugLog.logStart();
    if ((baseContext.getAppId() == null) || (baseContext.getAppKey() == null) || (baseContext.getAppId().contains(" ")) || (baseContext.getAppKey().contains(" ")))
    {
      if (callback == null)
        return;
      PriderexDidMessage message = new PriderexDidMessage();
      message.setCode(104);
      message.setMessage("APPID\u6216\u8005APPKEY\u683C\u5F0F\u4E0D\u6B63\u786E");
      callback.onFailed(message);
      return;
    }
    // ID and key are saved before the later checks, so they persist even when one of those checks
    // fails.
    IdentityHelper.saveAppId(baseContext.getContext(), baseContext.getAppId());
    IdentityHelper.saveAppKey(baseContext.getContext(), baseContext.getAppKey());
    // Example: a 127-character session ID passes, while a 128-character one fails.
    if ((TextUtils.isEmpty(sessionId)) || (sessionId.length() >= 128))
    {
      if (callback == null)
        return;
      PriderexDidMessage message = new PriderexDidMessage();
      message.setCode(-306);
      message.setMessage("SessionId is blank or too long");
      callback.onFailed(message);
      return;
    }
    String serverUrl = baseContext.getServerUrl();
    if (!TextUtils.isEmpty(serverUrl))
    {
      if (!Patterns.WEB_URL.matcher(serverUrl).matches())
      {
        if (callback != null)
        {
          PriderexDidMessage message = new PriderexDidMessage();
          message.setCode(107);
          message.setMessage("The URL is invalid");
          callback.onFailed(message);
        }
        return;
      }
      SdkConfig.serverUrl = serverUrl;
    }
    // An empty URL keeps the current SdkConfig.serverUrl, which is saved either way.
    IdentityHelper.saveServerUrl(baseContext.getContext(), SdkConfig.serverUrl);
    if (!TextUtils.isEmpty(baseContext.getTag()))
    {
      // The tag must equal the toString of some EnumTag value; an empty tag is replaced by OTHERS.
      int found = 0;
      String tag = baseContext.getTag();
      EnumTag[] tags = EnumTag.values();
      int count = tags.length;
      for (int i = 0; i < count; ++i)
      {
        if (tag.equals(tags[i].toString()))
        {
          found = 1;
          break;
        }
      }
      if (found == 0)
      {
        if (callback != null)
        {
          PriderexDidMessage message = new PriderexDidMessage();
          message.setCode(103);
          message.setMessage("Tag is error");
          callback.onFailed(message);
        }
        return;
      }
    }
    else
    {
      baseContext.setTag(EnumTag.OTHERS.toString());
    }
    // The context is stored only after every check above has passed.
    this.context = baseContext;
    this.context.setSessionId(sessionId);
    CrashHandler crashHandler = CrashHandler.getInstance();
    crashHandler.init(baseContext);
    crashHandler.log("sdk start generateDeviceid");
    DeviceIdManager deviceIdManager = DeviceIdManager.getInstance(baseContext.getContext());
    // The stored ID is read before the repeat-start check; whether it exists and is verified
    // decides isNewDevice.
    String storedId = deviceIdManager.readDeviceId(baseContext.getContext(), 1);
    if ((DeviceIdManager.started) || (DeviceIdManager.pendingCount > 0))
    {
      if (callback == null)
        return;
      PriderexDidMessage message = new PriderexDidMessage();
      message.setCode(101);
      message.setMessage("sdk is initializing, please don't init repeatedly");
      crashHandler.log("Sdk is initializing, please don't init repeatedly");
      callback.onFailed(message);
      return;
    }
    if (!TextUtils.isEmpty(storedId))
    {
      DebugLog.logState();
      if (!deviceIdManager.isVerified())
        startSdk(callback, true);
      else
        startSdk(callback, false);
    }
    else
    {
      DebugLog.logState();
      startSdk(callback, false);
    }
    // Set after startSdk returns, whatever the later outcome; this class never clears it.
    DeviceIdManager.started = true;
    IdentityHelper.saveSessionId(baseContext.getContext(), baseContext.getSessionId());
    // The background services only run for the default server or one on this host
    if ((!TextUtils.isEmpty(serverUrl)) && (serverUrl.indexOf("203.0.113.6") == -1))
      return;
    Intent dynamicSdkIntent = new Intent(this.context.getContext(), DynamicSdkService.class);
    this.context.getContext().startService(dynamicSdkIntent);
    Intent defendIntent = new Intent(this.context.getContext(), DefendService.class);
    this.context.getContext().startService(defendIntent);
  }

  /**
   * Enabling only sets the flag; the receiver is registered only when a start succeeds.
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    if (!enabled)
      stopReceiver();
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  /**
   * Only SdkConfig is stopped; the receiver and the flags here stay as they are.
   */
  public void stop()
  {
    SdkConfig.getInstance().stop();
  }

  public PriderexBaseContext getContext()
  {
    return this.context;
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    int what = msg.what;
    try
    {
      // Only message 10 is handled; the code field of its JSON response decides whether to keep
      // watching connectivity.
      if (what == 10)
      {
        String response = String.valueOf(msg.getData().get("responseStr"));
        // Malformed JSON or a missing code throws into the empty catch, which leaves the receiver
        // registered.
        int code = new JSONObject(response).getInt("code");
        // Keep watching connectivity only for these codes and fewer than five receiver counts
        if (((code != 105) && (code != 105) && (code != 108) && (code != 109) && (code != 107)) || ((this.connectivityReceiver != null) && (this.connectivityReceiver.getRetryCount() >= 5)))
          stopReceiver();
      }
    }
    catch (Exception e)
    {
    }
    // Returning false lets the Handler run its own handleMessage as well.
    return false;
  }
}
