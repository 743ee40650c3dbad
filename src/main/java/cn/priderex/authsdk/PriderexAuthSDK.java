/*
 * Central entry point of an identity-verification SDK. A lazily created singleton keeps its
 * configuration in static fields, builds Intents for ID card and bank card camera capture and for
 * face liveness checks, and sends recognition requests over HTTP. The host sets appId, appKey and
 * a context, then calls init(). init() records the app signature and package, creates the HTTP
 * request manager, starts device-risk monitoring and asks the server whether face authorization is
 * allowed, which sets a flag every Intent builder checks. HTTP replies return through the
 * HttpResponseListener methods, which match the request by identity and pass the parsed result to
 * the callback stored with it.
 */
package cn.priderex.authsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.callback.BankCardRecognizeCallBack;
import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.http.HttpBaseRequest;
import cn.priderex.authsdk.http.HttpRequestManager;
import cn.priderex.authsdk.http.HttpResponseListener;
import cn.priderex.authsdk.http.request.FaceAuthorizeRequest;
import cn.priderex.authsdk.http.request.RecognizeBankCardRequest;
import cn.priderex.authsdk.http.request.RecognizeIdCardRequest;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.fingerprint.FingerprintAuth;
import com.priderex.monitor.sdk.MonitorCallback;
import com.priderex.monitor.sdk.MonitorContext;
import com.priderex.monitor.sdk.MonitorMessage;
import com.priderex.monitor.sdk.MonitorSdk;
import com.priderex.ocr.ui.util.CaptureFileHelper;
import com.priderex.ocr.ui.camera.CameraActivity;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Implements HttpResponseListener so the HttpRequestManager built in init() reports every request
 * it sends back to this instance.
 */
public class PriderexAuthSDK implements HttpResponseListener {

    public static final String KEY_IMAGE_PATH = "imagePath";

    public static final String KEY_IMAGE_FULL_PATH = "imagePathFull";

    /**
     * 扫描身份证时把人像面图片信息保存下来
     */
    public static final String KEY_FRONT_PATH = "frontPath";

    /**
     * 扫描身份证时把人像面图片绝对路径信息保存下来
     */
    public static final String KEY_FRONT_FULL_PATH = "frontPathFull";

    /**
     * 扫描身份证时把国徽面图片信息保存下来
     */
    public static final String KEY_BACK_PATH = "backPath";

    public static final String KEY_NEED_BOTHSIDE_IDCARD = "needBoth";

    /**
     * 扫描身份证时把国徽面图片绝对路径信息保存下来
     */
    public static final String KEY_BACK_FULL_PATH = "backPathFull";

    public static final int KEY_TO_DETECT_REQUEST_CODE = 802;

    public static final int LIVE_RESULT_SUCCESS_CODE = 2008;


    /**
     * Map of liveness image bytes keyed by an integer; start() replaces it with a new empty map on
     * each call.
     */
    public static HashMap<Integer, byte[]> liveDatas;

    /**
     * Only 600 and 601 are checked by createIDCardOCRIntent: 601 sets contentType to IDCardBack,
     * 600 to IDCardFront, and any other code leaves contentType unset.
     */
    public static final int LF_SCAN_ID_CARD_FRONT_REQUEST = 600;

    public static final int LF_SCAN_ID_CARD_BACK_REQUEST = 601;

    public static final int LF_SCAN_BANK_CARD_REQUEST = 500;


    /**
     * Backing field for getInstance(); destory() sets it back to null so the next getInstance()
     * call builds a fresh instance.
     */
    private static PriderexAuthSDK priderexAuthSDK;

    /**
     * Static image buffers outlive any single instance; destory() nulls them along with the
     * singleton.
     */
    public static byte[] idCardData;

    public static byte[] idCardFrontData;

    public static byte[] idCardBackData;

    public static byte[] bankCardData;

    public static byte[] bestFaceData;

    public static String videoPath;

    /**
     * Forced to true by start(), so start() always allocates liveDatas.
     */
    public static boolean isLivesPicReturn = true;

    public static final String TAG = "PriderexAuthSDK";

    /**
     * Application context from setContext(); init(), verifyFingerPrint(), start() and the monitor
     * callback all use it, so setContext() must come first.
     */
    private Context context;

    public static AuthenticationCallBack authenticationCallBack;

    private IDCardRecognizeCallBack idCardRecognizeCallBack;

    private BankCardRecognizeCallBack bankCardRecognizeCallBack;

    //是否显示实名认证通知
    private static boolean showLegalNotice = true;

    //设置开启或客服端设备风险监控，默认：true
    private static boolean isDeviceRiskOpen = true;
    //设置开启或客服端监控开启时进入页面监控回调，默认：false
    private static boolean isMonitorActivityOpen = false;
    //是否设置活体随机动作，默认：false
    private static boolean isLivesRandom = false;
    //设置活体个数的值
    private static int execLiveCount;

    /**
     * 相册数据源；
     */
    private boolean isShowAlbum = true;
    //开始采集最佳人脸图片的延时时间
    public static long mBestFacedelayTime = 3000;

    /**
     *token
     */
    private static String token = "";

    /**
     *商户id
     */
    private static String appId = "";

    /**
     *商户密钥
     */
    private static String appKey = "";

    /**
     * Filled by init() from SDKUtil.getApplicationSignature; stays empty if the package lookup or
     * the hash algorithm fails.
     */
    private static String applicationSignature = "";

    private static String applicationPackage = "";

    private FingerprintAuth fingerPrintUtil;

    /**
     * Theme colors are ARGB ints, so 0xff34b476 has alpha ff and is fully opaque. They are static,
     * so a setter called on any instance changes them everywhere they are read.
     */
    public static int buttonBackgroundColor = 0xff34b476;//按钮背景颜色

    public static int actionBarBackgroundColor = 0xff217be3;//标题背景颜色

    public static int buttonTextColor = 0xffffffff;//按钮字体颜色

    public static int actionBarTextColor = 0xffffffff;//标头字体颜色


    /**
     * The last request of each kind is kept so the response callbacks can tell which handler a
     * finished request belongs to by reference equality.
     */
    private RecognizeIdCardRequest recognizeIdCardRequest;

    private RecognizeBankCardRequest recognizeBankCardRequest;

    private HttpRequestManager requestManager;

    private FaceAuthorizeRequest checkFaceAuthorizeRequest;

    /**
     * Starts true, so the Intent builders work before the authorization reply arrives or if it
     * never arrives with HTTP 200; dealWithVerifyFaceResponse updates it.
     */
    private boolean isFaceAuthorizationPassed = true;

    /**
     * Server message kept when authorization is refused; when it is empty the builders return null
     * without any toast.
     */
    private String isFaceAuthorizationMsg;

    private PriderexAuthSDK() {
    }

    /**
     * Creates the instance on first call and returns the same one until destory() clears it.
     */
    public static PriderexAuthSDK getInstance() {
        if (priderexAuthSDK == null) {
            priderexAuthSDK = new PriderexAuthSDK();
        }
        return priderexAuthSDK;
    }

    public static String getVersion() {
        return SDKConfig.version;
    }


    /**
     * Builds a MonitorContext from appId, appKey and the application context; the final call with
     * monitorCallback is made only while isDeviceRiskOpen is true, so setIsDeviceRiskOpen(false)
     * must come before init() to have any effect.
     */
    public static void initMonitorSDK(Context appContext, String appId, String appKey, MonitorCallback monitorCallback) {
        MonitorSdk monitor = MonitorSdk.a();
        MonitorContext monitorContext = new MonitorContext();
        MonitorContext.a(appId);
        MonitorContext.b(appKey);
        monitorContext.a(appContext.getApplicationContext());

        if(isDeviceRiskOpen){
            monitor.a(monitorContext, monitorCallback);
        }

    }

    /**
     * Draws count characters with SecureRandom from a pool of 69 fixed letters and digits followed
     * by the current millisecond time. With a 13-digit timestamp the pool has 82 characters, so
     * digits come up more often than letters. A count of zero or less gives an empty string.
     */
    public static String getTradeNO(final int count) {

        final String BASESTRING = "android0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + System.currentTimeMillis();
        SecureRandom ra = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(BASESTRING.charAt(ra.nextInt(BASESTRING.length())));
        }
        return sb.toString();
    }

    /**
     * 获取 OCR  --- IDCard 初始化  启动扫描界面
     */
    public Intent createIDCardOCRIntent(Context context, final int requestCode) {
        // The camera check comes first, so an unusable camera shows a toast and yields null before
        // the authorization gate is reached.
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        // Null is returned whenever the server refused face authorization; the toast appears only
        // when the server sent a reason.
        if(!isFaceAuthorizationPassed){
            if(TextUtils.isEmpty(isFaceAuthorizationMsg)){
                return null;
            }else {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        // initOCRSDK starts an asynchronous token request and does not wait, so the Intent is
        // built and returned before the token result is known.
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        // Capture output goes to a file from CaptureFileHelper, resolved against the application
        // context.
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        if (requestCode == LF_SCAN_ID_CARD_BACK_REQUEST) {
            intent.putExtra("contentType", "IDCardBack");
        } else if (requestCode == LF_SCAN_ID_CARD_FRONT_REQUEST) {
            intent.putExtra("contentType", "IDCardFront");
        }
        // The license string from the OCR library goes to the camera screen together with
        // nativeEnable set to true.
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        return intent;
    }

    /**
     * 获取 OCR  --- IDCard 初始化  启动扫描界面
     */
    public Intent createIDCardOCRIntent(Context context, final int requestCode, boolean iS_NEED_IDCARD_FRONT_CAPTURE, boolean iS_NEED_IDCARD_BACK_CAPTURE) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }

        if(!isFaceAuthorizationPassed){
            if(TextUtils.isEmpty(isFaceAuthorizationMsg)){
                return null;
            }else {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        if (requestCode == LF_SCAN_ID_CARD_BACK_REQUEST) {
            intent.putExtra("contentType", "IDCardBack");
        } else if (requestCode == LF_SCAN_ID_CARD_FRONT_REQUEST) {
            intent.putExtra("contentType", "IDCardFront");
        }
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        // Extras the two-argument overload omits: needBoth is always true here, and frontImage and
        // backImage carry the caller's choice of which sides to capture.
        intent.putExtra("needBoth", true);
        intent.putExtra("frontImage", iS_NEED_IDCARD_FRONT_CAPTURE);
        intent.putExtra("backImage", iS_NEED_IDCARD_BACK_CAPTURE);
        return intent;
    }


    /**
     * 获取  OCR  --- BANK card  初始化  启动扫描界面
     */
    public Intent createBankCardOCRIntent(Context context) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if(!isFaceAuthorizationPassed){
            if(TextUtils.isEmpty(isFaceAuthorizationMsg)){
                return null;
            }else {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        // Bank cards use a single contentType, with no request code involved, unlike the ID card
        // builders.
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        return intent;
    }

    /**
     * Builds a liveness Intent from an explicit action list wrapped in a FaceLivenessTypeHelper
     * and passed as the data extra. It applies the same camera and authorization gates as the OCR
     * builders. An empty array returns null without a toast.
     */
    public Intent createLivenessIntent(Context context,int[] faceLiveness){

        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if(!isFaceAuthorizationPassed){
            if(TextUtils.isEmpty(isFaceAuthorizationMsg)){
                return null;
            }else {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        if(faceLiveness.length>0){
            FaceLivenessTypeHelper helper = new FaceLivenessTypeHelper();
            helper.setFaceLiveness(faceLiveness);
            Intent intent = new Intent(context, OfflineFaceLivenessActivity.class);
            intent.putExtra("data", helper);
            return intent;
        }else {
            return null;
        }
    }

    /**
     * Accepts 1 to 6 actions: 2 asks FaceLivenessTypeHelper.getRandomLiveness for two actions,
     * while 0 or 7 returns null with no message. The parameter shadows the static execLiveCount
     * field and leaves it unchanged.
     */
    public Intent createRandomLivenessIntent(Context context,int execLiveCount){
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if(!isFaceAuthorizationPassed){
            if(TextUtils.isEmpty(isFaceAuthorizationMsg)){
                return null;
            }else {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        if(execLiveCount>0&&execLiveCount<=6){
            FaceLivenessTypeHelper helper = new FaceLivenessTypeHelper();
            helper.setFaceLiveness(FaceLivenessTypeHelper.getRandomLiveness(execLiveCount));
            Intent intent = new Intent(context, OfflineFaceLivenessActivity.class);
            intent.putExtra("data", helper);
            return intent;
        }else {
            return null;
        }

    }


    /**
     * @param idCardFrontData 身份证人像面数据
     * @param idCardBackData  身份证国徽面数据
     */
    public void recognizeIdCard(byte[] idCardFrontData, byte[] idCardBackData, IDCardRecognizeCallBack callBack) {
        // requestManager exists only after init(), so this must follow init(). A second call
        // replaces both the stored request and the callback, so a reply to the earlier request
        // matches nothing in onHttpRequestSuccess and is dropped.
        this.idCardRecognizeCallBack = callBack;
        recognizeIdCardRequest = new RecognizeIdCardRequest(idCardFrontData, idCardBackData);
        requestManager.sendRequest(recognizeIdCardRequest);
    }

    /**
     * @param bankCardData bankCard数据
     */
    public void recognizeBankCard(byte[] bankCardData, BankCardRecognizeCallBack callBack) {
        // Same pattern as recognizeIdCard: the stored request identifies the reply, and a newer
        // call supersedes an older one.
        this.bankCardRecognizeCallBack = callBack;
        recognizeBankCardRequest = new RecognizeBankCardRequest(bankCardData);
        requestManager.sendRequest(recognizeBankCardRequest);
    }

    /**
     * 取消指纹识别
     */
    public void cancelFingerPrint() {
        // Does nothing if no fingerprint check was ever started on this instance.
        if (fingerPrintUtil != null) {
            fingerPrintUtil.cancelAuth();
        }
    }


    /**
     * 身份认证初始化方法
     */
    public void init(){
        // Fails with only a log line: appId, appKey and context must be set through their setters
        // before init(), and no state changes if any is missing.
        if(TextUtils.isEmpty(appId)){
            Log.e(TAG,"appId不能为空，初始化失败");
            return;
        }

        if(TextUtils.isEmpty(appKey)){
            Log.e(TAG,"appKey不能为空，初始化失败");
            return;
        }

        if(context==null){
            Log.e(TAG, "context不能为空，初始化失败");
            return;
        }

        // A failed signature lookup does not stop init: the signature falls back to an empty
        // string and the remaining steps still run.
        try {
            applicationSignature = SDKUtil.getApplicationSignature(context);
        } catch (PackageManager.NameNotFoundException e) {
            applicationSignature = "";
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            applicationSignature = "";
            e.printStackTrace();
        }

        // Must be created before verifyFaceAuthorization(), which sends through it; it reports
        // back to this instance.
        requestManager = new HttpRequestManager(context,this);

        applicationPackage = context.getPackageName();

        //初始化设备风险监控
        initMonitorSDK(context,appId,appKey, monitorCallback);

        //初始化人脸认证功能
        verifyFaceAuthorization();

    }

    /**
     * A FingerprintAuth is created once and reused until destory(). The check starts only when
     * appId is exactly 16 characters; otherwise a long toast is shown and the callback is never
     * invoked.
     */
    public void verifyFingerPrint(final String tradeNo, String token, final FingerPrintCallBack fingerPrintCallBack) {
        if (fingerPrintUtil == null) {
            fingerPrintUtil = new FingerprintAuth(context);
        }

        if (!TextUtils.isEmpty(appId) && appId.length() == 16) {
            fingerPrintUtil.setCallBack(fingerPrintCallBack);
            fingerPrintUtil.startAuth(tradeNo, token);
        } else {
            Toast.makeText(context, "appId格式错误！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created with the instance, so it already exists when init() passes it to initMonitorSDK; its
     * toast uses the stored application context.
     */
    private MonitorCallback monitorCallback = new MonitorCallback() {
        @Override
        public void a(MonitorMessage monitorMessage) {

            if(monitorMessage!=null){
                if(monitorMessage.b > 1){
                    Toast.makeText(context,monitorMessage.c,Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        public void b(MonitorMessage monitorMessage) {

        }
    };

    /**
     * 设置参数；
     *
     * @param callBack 授权回调接口；在客户端成功或者失败时会回调；
     * @return 客户端实例对象；
     */
    public PriderexAuthSDK setAuthenticationCallBack(AuthenticationCallBack callBack) {
        // Stored in a static field, so destory() does not clear it.
        authenticationCallBack = callBack;
        return this;
    }

    /**
     * 设置主题样式；
     *
     * @param buttonBackgroundColor 按钮背景颜; eg:0xff1688d6
     * @return 客户端实例对象；
     */
    public PriderexAuthSDK setButtonBackgroundColor(int buttonBackgroundColor) {
        // Writes the static field through the instance and returns this so setters can be chained.
        this.buttonBackgroundColor = buttonBackgroundColor;
        return this;
    }

    /**
     * 设置主题样式；
     *
     * @param buttonTextColor 按钮字体颜色; eg:0xffffffff
     * @return 客户端实例对象；
     */
    public PriderexAuthSDK setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    /**
     * 设置主题样式；
     *
     * @param actionBarTextColor 标头字体颜色; eg:0xffffffff;
     * @return 客户端实例对象；
     */
    public PriderexAuthSDK setActionTextColor(int actionBarTextColor) {
        this.actionBarTextColor = actionBarTextColor;
        return this;
    }

    /**
     * 设置主题样式；
     *
     * @param actionBarBackgroundColor 标头背景颜色; eg:0xff21a3e3;
     * @return 客户端实例对象；
     */
    public PriderexAuthSDK setActionBarBackgroundColor(int actionBarBackgroundColor) {
        this.actionBarBackgroundColor = actionBarBackgroundColor;
        return this;
    }

    /**
     * 设置token；为null时不修改
     *
     * @param token token；
     * @return 客户端实例对象；
     */
    public PriderexAuthSDK setToken(String token) {

        // A null token is ignored and the previous value kept, but an empty string does replace
        // it.
        if(token==null){
            return this;
        }

        this.token = token;
        return this;
    }


    public static  String getToken(){
        return token;
    }

    /**
     * 获取签名
     */
    public static String getApplicationSignature() {
        return applicationSignature;
    }

    /**
     * 获取包名
     */
    public static String getApplicationPackage() {
        return applicationPackage;
    }

    /**
     * 获取APP ID
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * 获取APP key
     */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * 开始调用客户端
     */
    public void start() {

        // Liveness settings are reset here on every call to two actions, random order and pictures
        // returned, overwriting any earlier values.
        execLiveCount = 2;
        isLivesRandom = true;
        isLivesPicReturn = true;

        // isLivesPicReturn was just set to true, so each start replaces liveDatas with a new empty
        // map.
        if(isLivesPicReturn){
            liveDatas = new HashMap<>();
        }

        Intent intent = new Intent(context, BeginAuthenticationActivity.class);
        // The stored context is an application context, and starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 销毁客户端
     */
    public void destory() {

        // Clears the static image buffers and the singleton, while appId, appKey, token, colors
        // and the static callback remain. The next getInstance() returns an object with no context
        // or requestManager, so setContext() and init() must run again.
        if (priderexAuthSDK != null) {
            idCardData=null;
            idCardFrontData = null;
            idCardBackData = null;
            bankCardData = null;
            bestFaceData = null;
            priderexAuthSDK = null;
            fingerPrintUtil = null;
        }
    }


    /**
     * Each call requests a fresh access token through the OCR library's singleton. Success needs
     * no action and errors are only logged, so the capture Intents are returned either way.
     */
    private void initOCRSDK(Context context) {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // 授权成功，无需处理
            }

            @Override
            public void onError(OCRError ocrError) {
                Log.e("priderexAuthSDK", ocrError.getMessage());
            }
        }, context.getApplicationContext());
    }


    /**
     * The reply reaches dealWithVerifyFaceResponse because this stored reference is what
     * onHttpRequestSuccess compares against.
     */
    private void verifyFaceAuthorization(){
        checkFaceAuthorizeRequest = new FaceAuthorizeRequest();
        requestManager.sendRequest(checkFaceAuthorizeRequest);
    }

    /**
     * Routes by identity against the three stored requests; a request that matches none, such as
     * one replaced by a newer call, is ignored.
     */
    @Override
    public void onHttpRequestSuccess(HttpBaseRequest request, int httpCode) {
        if(recognizeIdCardRequest == request){
            dealWithRecognizeIdCardResponse(request,httpCode);
        }else if(recognizeBankCardRequest == request){
            dealWithRecognizeBankCardResponse(request,httpCode);
        }else if(checkFaceAuthorizeRequest == request){
            dealWithVerifyFaceResponse(request,httpCode);
        }
    }

    /**
     * Errors go to the same handlers as successes, which branch on httpCode themselves; the
     * request class is logged afterwards.
     */
    @Override
    public void onHttpRequestError(HttpBaseRequest request, int httpCode) {
        if(recognizeIdCardRequest == request){
            dealWithRecognizeIdCardResponse(request,httpCode);
        }else if(recognizeBankCardRequest == request){
            dealWithRecognizeBankCardResponse(request,httpCode);
        }else if(checkFaceAuthorizeRequest == request){
            dealWithVerifyFaceResponse(request,httpCode);
        }
        Log.i("onHttpRequestError","code is "+httpCode+"request is "+request.getClass().getCanonicalName());
    }

    /**
     * HTTP 200 with code 0 and both name and ID number present gives the info, code 0 and an empty
     * message. Either field empty gives null info, code -1 and a failure message, and no callback
     * or null info gives nothing. HTTP 200 with a nonzero code passes that code and the server
     * message; any other status passes the status and the request manager's text for it.
     */
    private void dealWithRecognizeIdCardResponse(HttpBaseRequest request, int httpCode) {
        if (httpCode == HttpURLConnection.HTTP_OK) {
            IDCardRecognizeCallBack callBack;
            String msg;
            int resultCode = request.getCode();
            if (resultCode == 0) {
                IdCardInfo info = recognizeIdCardRequest.getIdCardInfo();
                if (idCardRecognizeCallBack != null && info != null) {
                    if (!TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(info.getIdCard())) {
                        idCardRecognizeCallBack.onIDCardRecognize(info, resultCode, "");
                        return;
                    } else {
                        resultCode = -1;
                        callBack = idCardRecognizeCallBack;
                        msg = "身份证信息识别失败";
                    }
                } else {
                    return;
                }
            } else {
                if (idCardRecognizeCallBack == null) {
                    return;
                }
                callBack = idCardRecognizeCallBack;
                msg = request.getMessage();
            }
            callBack.onIDCardRecognize(null, resultCode, msg);
        } else {
            if (idCardRecognizeCallBack != null) {
                idCardRecognizeCallBack.onIDCardRecognize(null, httpCode, requestManager.getErrorMessage(httpCode));
            } else {
                return;
            }
        }
    }

    /**
     * Unlike the ID card path, a missing card number still passes the parsed info, with code -1,
     * and success passes a fixed success message. Server and HTTP failures are reported with null
     * info, as in the ID card handler.
     */
    private void dealWithRecognizeBankCardResponse(HttpBaseRequest request, int httpCode) {
        if (httpCode == HttpURLConnection.HTTP_OK) {
            int resultCode = request.getCode();
            if (resultCode == 0) {
                BankCardOCRInfo info = recognizeBankCardRequest.getBankCardInfo();
                if (bankCardRecognizeCallBack != null && info != null) {
                    if (!TextUtils.isEmpty(info.getCardNo())) {
                        bankCardRecognizeCallBack.onBankCardRecognize(info, resultCode, "银行卡识别成功");
                    } else {
                        bankCardRecognizeCallBack.onBankCardRecognize(info, -1, "银行卡信息识别失败");
                    }
                } else {
                    return;
                }
            }else{
                if (bankCardRecognizeCallBack != null) {
                    bankCardRecognizeCallBack.onBankCardRecognize(null, resultCode, request.getMessage());
                }
            }
        } else {
            if (bankCardRecognizeCallBack != null) {
                bankCardRecognizeCallBack.onBankCardRecognize(null, httpCode, requestManager.getErrorMessage(httpCode));
            } else {
                return;
            }
        }
    }

    /**
     * A non-200 reply leaves the flag as it was, so a network failure does not block capture. Code
     * 0 sets it true; any other code sets it false and keeps the server message for the builders'
     * toast.
     */
    private void dealWithVerifyFaceResponse(HttpBaseRequest request, int httpcode) {
        if(httpcode != 200){
            return;
        }else {
            int resultCode = request.getCode();
            if(resultCode == 0){
                isFaceAuthorizationPassed = true;
            }else {
                isFaceAuthorizationPassed = false;
                isFaceAuthorizationMsg = request.getMessage();
            }
        }
    }

    /**
     * appId and appKey are static, so they persist across destory() and are read by init() and the
     * static getters.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Only the application context is kept, so the long-lived singleton does not hold an activity.
     */
    public void setContext(Context context){
        this.context = context.getApplicationContext();
    }


    /**
     * Read by initMonitorSDK during init(); changing it afterwards neither stops nor starts
     * monitoring.
     */
    public void setIsDeviceRiskOpen(boolean isDeviceRiskOpen) {
        this.isDeviceRiskOpen = isDeviceRiskOpen;
    }

    public void setIsMonitorActivityOpen(boolean isMonitorActivityOpen) {
        this.isMonitorActivityOpen = isMonitorActivityOpen;
    }

    public  boolean getIsDeviceRiskOpen(){
       return isDeviceRiskOpen;
    }

    public boolean getIsMonitorActivityOpen(){
        return isMonitorActivityOpen;
    }

    /**
     * isShowAlbum is an instance field, unlike the other flags, so it is back to true on the
     * instance created after destory().
     */
    public boolean isShowAlbum() {
        return isShowAlbum;
    }

    public void setShowAlbum(boolean isShowAlbum) {
        this.isShowAlbum = isShowAlbum;
    }

    public boolean isShowLegalNotice() {
        return showLegalNotice;
    }

    /**
     * Writes a static field, so the setting survives destory().
     */
    public void setShowLegalNotice(boolean showLegalNotice) {
        this.showLegalNotice = showLegalNotice;
    }
}
