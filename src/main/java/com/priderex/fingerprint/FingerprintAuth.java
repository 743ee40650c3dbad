/*
 * Drives fingerprint sign-in in two stages: a local match through FingerprintManager, then a key
 * exchange with a server through HttpRequestManager. verifyFingerprint stops after the local
 * match. startAuth continues into generateKeys, which either sends a check request for a stored
 * key, or creates an RSA key pair, encrypts the private key, keeps one part locally and binds the
 * other with the server. httpListener receives every response, chains check into auth, and turns
 * each final outcome into a FingerPrintCallBack call. Every callback call is guarded, so with no
 * callback set all results are silently dropped.
 */
package com.priderex.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.http.request.AuthRequest;
import cn.priderex.authsdk.http.request.BindRequest;
import cn.priderex.authsdk.http.request.CheckRequest;
import cn.priderex.authsdk.http.HttpBaseRequest;
import cn.priderex.authsdk.http.HttpResponseListener;
import cn.priderex.authsdk.http.HttpRequestManager;
import cn.priderex.authsdk.util.AuthPinUtils;
import cn.priderex.authsdk.util.AuthRSA;
import cn.priderex.authsdk.util.AuthSo;
import cn.priderex.authsdk.util.MELog;

public class FingerprintAuth
{
  /**
   * These hold the latest request of each kind. httpListener matches responses to them by
   * reference, so a response for a request that was since replaced matches none of them.
   */
  private CheckRequest checkRequest;
  private AuthRequest authRequest;
  private BindRequest bindRequest;
  /**
   * Created only in startAuth, so requestBind and requestLogin, and generateKeys through them,
   * rely on startAuth having run first.
   */
  private HttpRequestManager requestSender;
  private Context context;
  /**
   * Kept and reused by later authenticate calls until cancelAuth cancels it and clears it.
   */
  private CancellationSignal cancelSignal;
  private FingerprintManager fingerprintManager;
  private FingerPrintCallBack callBack;
  private String appId;
  private String userKey;
  /**
   * startAuth sets this to the same value as userKey. It feeds both the key derivation in
   * generateKeys and the challenge hash in httpListener.
   */
  private String keyPassword;
  private String sdkAppId;
  /**
   * Holds the locally kept part of the encrypted private key from generateKeys until the bind
   * response. It is saved and cleared only when the bind succeeds.
   */
  private String privateKeyPrefix;
  private String token;
  
  public FingerprintAuth(Context context)
  {
    this.context = context;
  }
  
  public void setCallBack(FingerPrintCallBack callBack)
  {
    this.callBack = callBack;
  }
  
  public boolean hasHardware()
  {
    // Fetched lazily, so this may be the first call that looks up the service.
    if (this.fingerprintManager == null) {
      this.fingerprintManager = ((FingerprintManager)this.context.getSystemService(Context.FINGERPRINT_SERVICE));
    }
    // A system without fingerprint hardware may have no fingerprint service at all.
    if (Build.VERSION.SDK_INT >= 23) {
      return this.fingerprintManager != null && this.fingerprintManager.isHardwareDetected();
    }
    // Below API 23 there is no fingerprint API, so the method reports no hardware.
    return false;
  }
  
  public boolean hasEnrolledFingerprint()
  {
    if (this.fingerprintManager == null) {
      this.fingerprintManager = ((FingerprintManager)this.context.getSystemService(Context.FINGERPRINT_SERVICE));
    }
    if (Build.VERSION.SDK_INT >= 23) {
      return this.fingerprintManager.hasEnrolledFingerprints();
    }
    return false;
  }
  
  public void cancelAuth()
  {
    if ((this.fingerprintManager != null) && (this.cancelSignal != null)) {
      // A cancelled signal stays cancelled, so it is dropped here and the next authenticate call
      // builds a fresh one.
      this.cancelSignal.cancel();
      this.cancelSignal = null;
    }
  }
  
  public boolean isFingerprintApiAvailable()
  {
    try
    {
      // Looking the class up by name avoids linking against it. Where it is absent the lookup
      // throws and the method returns false.
      Class.forName("android.hardware.fingerprint.FingerprintManager");
      return true;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return false;
  }
  
  /**
   * Checks only the local fingerprint and passes each outcome straight to callBack. The checks run
   * in order: API presence, hardware, enrollment. A failure reports 11100, 11100 or 11102
   * respectively.
   */
  public void verifyFingerprint()
  {
    if (isFingerprintApiAvailable())
    {
      if (this.fingerprintManager == null) {
        this.fingerprintManager = ((FingerprintManager)this.context.getSystemService(Context.FINGERPRINT_SERVICE));
      }
      if (hasHardware())
      {
        // Reached only after hasHardware returned true, so fingerprintManager is non-null here.
        if (hasEnrolledFingerprint())
        {
          if (this.cancelSignal == null) {
            this.cancelSignal = new CancellationSignal();
          }
          if (Build.VERSION.SDK_INT >= 23) {
            // No CryptoObject is passed, so a match unlocks no key. Flag 0 and a null handler are
            // passed as well.
            this.fingerprintManager.authenticate(null, this.cancelSignal, 0, new FingerprintManager.AuthenticationCallback()
            {
              @Override
              public void onAuthenticationError(int errorCode, CharSequence errString)
              {
                super.onAuthenticationError(errorCode, errString);
                MELog.e("FingerPrintUtil", "onAuthenticationError");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationError(errorCode, errString);
                }
              }
              
              @Override
              public void onAuthenticationHelp(int helpCode, CharSequence helpString)
              {
                super.onAuthenticationHelp(helpCode, helpString);
                MELog.e("FingerPrintUtil", "onAuthenticationHelp");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationHelp(helpCode, helpString);
                }
              }
              
              @Override
              public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
              {
                super.onAuthenticationSucceeded(result);
                MELog.e("FingerPrintUtil", "onAuthenticationSucceeded");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationSucceeded();
                }
              }
              
              @Override
              public void onAuthenticationFailed()
              {
                super.onAuthenticationFailed();
                MELog.e("FingerPrintUtil", "onAuthenticationFailed");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationFailed();
                }
              }
            }, null);
          }
        }
        else
        {
          if (this.callBack == null) {
            return;
          }
          this.callBack.onCheckServiceFailed(11102, "没有录入可用指纹");
          return;
        }
      }
      else
      {
        if (this.callBack == null) {
          return;
        }
        this.callBack.onCheckServiceFailed(11100, "没有指纹识别模块或设备不兼容");
        return;
      }
    }
    else
    {
      if (this.callBack == null) {
        return;
      }
      this.callBack.onCheckServiceFailed(11100, "没有指纹识别模块或设备不兼容");
    }
  }
  
  /**
   * Stores the user and token for the server exchange, then runs the same local checks as
   * verifyFingerprint. A successful match continues into generateKeys instead of notifying
   * callBack.
   */
  public void startAuth(String userKey, String token)
  {
    if (this.requestSender == null) {
      // httpListener is already set by the field initializer here, so every request sent through
      // this manager reports back to it.
      this.requestSender = new HttpRequestManager(this.context, this.httpListener);
    }
    this.userKey = userKey;
    this.keyPassword = userKey;
    // sdkAppId and appId get the same value. One feeds the key derivation and saving, the other
    // the key lookup and challenge hash.
    this.sdkAppId = PriderexAuthSDK.getAppId();
    this.appId = PriderexAuthSDK.getAppId();
    this.token = token;
    if (isFingerprintApiAvailable())
    {
      if (this.fingerprintManager == null) {
        this.fingerprintManager = ((FingerprintManager)this.context.getSystemService(Context.FINGERPRINT_SERVICE));
      }
      if (hasHardware())
      {
        if (hasEnrolledFingerprint())
        {
          if (this.cancelSignal == null) {
            this.cancelSignal = new CancellationSignal();
          }
          if (Build.VERSION.SDK_INT >= 23) {
            this.fingerprintManager.authenticate(null, this.cancelSignal, 0, new FingerprintManager.AuthenticationCallback()
            {
              @Override
              public void onAuthenticationError(int errorCode, CharSequence errString)
              {
                super.onAuthenticationError(errorCode, errString);
                MELog.e("FingerPrintUtil", "onAuthenticationError");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationError(errorCode, errString);
                }
              }
              
              @Override
              public void onAuthenticationHelp(int helpCode, CharSequence helpString)
              {
                super.onAuthenticationHelp(helpCode, helpString);
                MELog.e("FingerPrintUtil", "onAuthenticationHelp");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationHelp(helpCode, helpString);
                }
              }
              
              @Override
              public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
              {
                super.onAuthenticationSucceeded(result);
                MELog.e("FingerPrintUtil", "onAuthenticationSucceeded");
                // No callBack call here. Success is reported only when the later bind or auth
                // request succeeds in httpListener.
                FingerprintAuth.this.generateKeys();
              }
              
              @Override
              public void onAuthenticationFailed()
              {
                super.onAuthenticationFailed();
                MELog.e("FingerPrintUtil", "onAuthenticationFailed");
                if (FingerprintAuth.this.callBack != null) {
                  FingerprintAuth.this.callBack.onAuthenticationFailed();
                }
              }
            }, null);
          }
        }
        else
        {
          if (this.callBack == null) {
            return;
          }
          this.callBack.onCheckServiceFailed(11102, "没有录入可用指纹");
          return;
        }
      }
      else
      {
        if (this.callBack == null) {
          return;
        }
        this.callBack.onCheckServiceFailed(11100, "没有指纹识别模块或设备不兼容");
        return;
      }
    }
    else
    {
      if (this.callBack == null) {
        return;
      }
      this.callBack.onCheckServiceFailed(11100, "没有指纹识别模块或设备不兼容");
    }
  }
  
  /**
   * Logs in with a stored key if one exists, otherwise creates and binds a new one. Any exception
   * while creating the key reports onAuthenticationError with -1 and sends no request.
   */
  public void generateKeys()
  {
    // Looked up by appId and userKey, so each user of each app keeps a separate key.
    if (AuthPinUtils.hasThisPrivateKey(this.appId, this.userKey))
    {
      requestLogin();
    }
    else
    {
      try
      {
        String[] keyPair = AuthRSA.genKeyPairCpp();
        String publicKey = keyPair[0];
        String privateKey = keyPair[1];
        // The value derived from keyPassword and sdkAppId is the key passed to AESCrypt in ENCRYPT
        // mode over the private key.
        String encryptedKey = AuthSo.keyDeriveFunc(this.keyPassword, this.sdkAppId, 1000, 32);
        encryptedKey = AuthSo.AESCrypt(AuthSo.ENCRYPT, encryptedKey, privateKey);
        // The encrypted key is split: the prefix stays here, the rest goes to the server
        int splitIndex = AuthPinUtils.getScopeRandom(200, encryptedKey.length() - 100);
        // Example: a 1000-character ciphertext gives getScopeRandom the bounds 200 and 900. A
        // split at 400 keeps characters 0 to 399 here and sends the other 600 to the server.
        this.privateKeyPrefix = encryptedKey.substring(0, splitIndex);
        String keySuffix = encryptedKey.substring(splitIndex, encryptedKey.length());
        // Sent to the server with the public key; it comes from encryptByPrivateKeyCpp over the
        // public and private keys.
        String signature = AuthRSA.encryptByPrivateKeyCpp(publicKey, privateKey);
        requestBind(publicKey, keySuffix, this.userKey, signature);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        if (this.callBack != null) {
          this.callBack.onAuthenticationError(-1, "秘钥生成失败");
        }
      }
    }
  }
  
  /**
   * Initialised with the instance, before the constructor body runs, so it exists by the time
   * startAuth hands it to the request manager.
   */
  HttpResponseListener httpListener = new HttpResponseListener()
  {
    @Override
    public void onHttpRequestSuccess(HttpBaseRequest request, int code)
    {
      if (FingerprintAuth.this.checkRequest == request) {
        if (FingerprintAuth.this.checkRequest.getCode() == 0)
        {
          String challenge = FingerprintAuth.this.checkRequest.getChallenge();
          String keyPart = FingerprintAuth.this.checkRequest.getKeyPart();
          String sessionId = FingerprintAuth.this.checkRequest.getSessionId();
          // Combines the server's challenge and keyPart with the locally held keyPassword, appId
          // and userKey. The result goes back with the token and sessionId as the auth request.
          String signedHash = AuthPinUtils.getHashPKSCSWithRSAEncodeCppWithPart(FingerprintAuth.this.keyPassword, FingerprintAuth.this.appId, FingerprintAuth.this.userKey, keyPart, challenge);
          FingerprintAuth.this.authRequest = new AuthRequest(signedHash, FingerprintAuth.this.token, sessionId);
          FingerprintAuth.this.requestSender.sendRequest(FingerprintAuth.this.authRequest);
          return;
        }
        else
        {
          // A non-zero check code is reported as a failed attempt, not as an error, and no auth
          // request is sent.
          if (FingerprintAuth.this.callBack != null) {
            FingerprintAuth.this.callBack.onAuthenticationFailed();
          }
          return;
        }
      }
      if (FingerprintAuth.this.authRequest == request)
      {
        if (FingerprintAuth.this.authRequest.getCode() != 0)
        {
          if (FingerprintAuth.this.callBack == null) {
            return;
          }
          // The server's message goes to the callback with the fixed code -1.
          FingerprintAuth.this.callBack.onAuthenticationError(-1, FingerprintAuth.this.authRequest.getMessage());
          return;
        }
        if (FingerprintAuth.this.callBack == null) {
          return;
        }
        FingerprintAuth.this.callBack.onAuthenticationSucceeded();
        return;
      }
      if (FingerprintAuth.this.bindRequest == request)
      {
        if (FingerprintAuth.this.bindRequest.getCode() != 0)
        {
          if (FingerprintAuth.this.callBack == null) {
            return;
          }
          FingerprintAuth.this.callBack.onAuthenticationError(-1, FingerprintAuth.this.bindRequest.getMessage());
          return;
        }
        // The prefix is stored only after the server accepted the other part. A failed bind leaves
        // nothing saved, so the next run generates a fresh key pair.
        AuthPinUtils.savePrivateKey(FingerprintAuth.this.privateKeyPrefix, FingerprintAuth.this.sdkAppId, FingerprintAuth.this.appId, FingerprintAuth.this.userKey, FingerprintAuth.this.keyPassword);
        FingerprintAuth.this.privateKeyPrefix = null;
        if (FingerprintAuth.this.callBack == null) {
          return;
        }
        FingerprintAuth.this.callBack.onAuthenticationSucceeded();
      }
    }
    
    @Override
    public void onHttpRequestError(HttpBaseRequest request, int code)
    {
      // Fires for any of the three requests alike, passing the transport code through with a fixed
      // network-error message.
      if (FingerprintAuth.this.callBack != null) {
        FingerprintAuth.this.callBack.onAuthenticationError(code, "网络异常！");
      }
    }
  };
  
  public void requestBind(String publicKey, String keySuffix, String userKey, String signature)
  {
    // The app ID is read from the SDK at call time, not taken from the appId field.
    this.bindRequest = new BindRequest(publicKey, keySuffix, userKey, PriderexAuthSDK.getAppId(), signature);
    this.requestSender.sendRequest(this.bindRequest);
  }
  
  public void requestLogin()
  {
    // Starts the login chain: its response carries the challenge, keyPart and sessionId used to
    // build the auth request.
    this.checkRequest = new CheckRequest(this.userKey, PriderexAuthSDK.getAppId());
    this.requestSender.sendRequest(this.checkRequest);
  }
}
