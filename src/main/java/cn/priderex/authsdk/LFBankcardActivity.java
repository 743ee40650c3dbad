/*
 * Runs the bank card stage of an identity check. The holder's name and ID number arrive in the
 * launching intent, and the user types or photographs a card number, which the screen then
 * verifies with the server. A first press of the button fetches card details. That response locks
 * the number, shows the bank name and logo, and picks authStep from needCheckPhone and fingerprint
 * availability. Later presses, or a successful fingerprint, call authenticate; its response is
 * reported through the SDK callback when one is set, sets the result and closes the screen. All
 * four request kinds go through one HttpRequestManager and come back to onHttpRequestSuccess or
 * onHttpRequestError, which tell them apart by object identity against the request fields.
 */
package cn.priderex.authsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.http.HttpBaseRequest;
import cn.priderex.authsdk.http.HttpRequestManager;
import cn.priderex.authsdk.http.HttpResponseListener;
import cn.priderex.authsdk.http.request.BankCardAuthRequest;
import cn.priderex.authsdk.http.request.BankCardInfoRequest;
import cn.priderex.authsdk.http.request.BankCardOcrRequest;
import cn.priderex.authsdk.http.request.PhoneBankCardAuthRequest;
import cn.priderex.authsdk.http.bean.BankCardInfo;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

import com.baidu.ocr.sdk.OCR;
import com.priderex.fingerprint.FingerprintAuth;
import com.priderex.ocr.ui.util.CaptureFileHelper;
import com.priderex.ocr.ui.camera.CameraActivity;

/**
 * Implements HttpResponseListener so that httpManager, built with this activity as its listener,
 * reports every response here; processDialog, mTitle and mActionLayout come from
 * TemplatedActivity.
 */
public class LFBankcardActivity extends TemplatedActivity implements HttpResponseListener {

    private String idCardNo;
    private String idCardName;
    private String phoneNum;
    private HttpRequestManager httpManager;
    private BankCardAuthRequest bankCardAuthRequest;
    private PhoneBankCardAuthRequest phoneBankCardAuthRequest;
    private BankCardInfoRequest bankCardInfoRequest;
    private BankCardOcrRequest bankCardOcrRequest;
    private TextView idCardNameView;
    private TextView idCardNoView;
    private EditText bankCardNoEdit;
    private TextView bankTypeView;
    private TextView bankNameView;
    private TextView rzButton;
    private TextView tipTxt;
    private TextView tipTxt2;
    private ImageView bankOcrImg;
    private LinearLayout layoutRz;
    /**
     * Becomes true only after a successful card info response; until then btnRz fetches card info
     * instead of authenticating.
     */
    private boolean cardInfoLoaded;
    /**
     * Holds the number sent to the server. getCardInfo takes it from the edit text, spaces
     * included; an OCR result can also set it.
     */
    private String bankCardNo;
    private View viewLine;
    private FingerprintAuth fingerPrintManager;
    private ImageView fpImg;
    private ImageView takePicImg;
    private ImageView bankImg;
    private LinearLayout rzLinear;
    private LinearLayout phoneLinear;
    private EditText phoneEdit;

    /**
     * Being final with constant initializers, these count as constant expressions, which is what
     * lets btnRz use them as switch case labels.
     */
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;
    private int authStep;          //authStep == 1: 没有指纹验证,无手机号 ;  authStep == 2:有指纹验证; authStep == 3:验证手机号，无指纹验证：authStep == 4:验证手机号且有指纹验证 ;
    /**
     * Read from the "needCheckPhone" intent extra, false when absent; when true, the phone field
     * is shown and PhoneBankCardAuthRequest is used.
     */
    private boolean needCheckPhone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("远程身份银行卡认证");
        setContentView(R.layout.priderex_lf_bankcard);
        // initViews must run before applyThemeColors, because it assigns rzLinear and rzButton,
        // which applyThemeColors colours.
        initViews();
        applyThemeColors();
        httpManager = new HttpRequestManager(this, this);
        fingerPrintManager = new FingerprintAuth(LFBankcardActivity.this);
    }

    /**
     * True only when the fingerprint API is available, hardware is present and at least one
     * fingerprint is enrolled; if any check fails, the flow uses the plain button steps.
     */
    private boolean isFingerPrintReady() {
        if (fingerPrintManager.isFingerprintApiAvailable()
                && fingerPrintManager.hasHardware()
                && fingerPrintManager.hasEnrolledFingerprint()) {
            return true;
        }
        return false;
    }

    private void applyThemeColors() {
        mTitle.setTextColor(PriderexAuthSDK.actionBarTextColor);
        mActionLayout.setBackgroundColor(PriderexAuthSDK.actionBarBackgroundColor);
        // The button starts in the unclickable colour; the card number watcher and the OCR
        // response switch it to buttonBackgroundColor once a usable number is present.
        rzLinear.setBackgroundColor(getResources().getColor(R.color.priderex_default_btn_bg_color_unclickable));
        rzButton.setTextColor(PriderexAuthSDK.buttonTextColor);
    }

    private void initViews() {
        layoutRz = (LinearLayout) findViewById(R.id.layout_rz);
        layoutRz.setVisibility(View.GONE);
        idCardNameView = (TextView) findViewById(R.id.idcard_name);
        idCardNoView = (TextView) findViewById(R.id.idcard_no);
        bankCardNoEdit = (EditText) findViewById(R.id.bankcard_no);
        bankOcrImg = (ImageView) findViewById(R.id.img_bank_ocr);
        rzButton = (TextView) findViewById(R.id.btn_rz);
        tipTxt = (TextView) findViewById(R.id.tip_txt);
        tipTxt2 = (TextView) findViewById(R.id.tip_txt2);
        viewLine = findViewById(R.id.view_line);
        takePicImg = (ImageView) findViewById(R.id.take_pic_img);
        bankImg = (ImageView) findViewById(R.id.bank_img);
        rzLinear = (LinearLayout) findViewById(R.id.rz_linear);
        fpImg = (ImageView) findViewById(R.id.fp_img);
        phoneLinear = (LinearLayout) findViewById(R.id.phone_linear);
        phoneEdit = (EditText) findViewById(R.id.phone_num_edt);

        // Both the name and the ID number extras are required; a missing or empty one shows a
        // toast and finishes the screen.
        Intent intent = getIntent();
        if (null == intent || TextUtils.isEmpty(intent.getStringExtra("idcardname"))
                || TextUtils.isEmpty(intent.getStringExtra("idcardno"))) {
            Toast.makeText(getApplicationContext(), "请先进行身份证认证", Toast.LENGTH_SHORT).show();
            finish();
        }

        idCardName = intent.getStringExtra("idcardname");
        idCardNo = intent.getStringExtra("idcardno");
        needCheckPhone = intent.getBooleanExtra("needCheckPhone", false);
        idCardNameView.setText(idCardName);
        idCardNoView.setText(idCardNo);
        tipTxt.setText("（注：请输入" + idCardName + "的任意一张银行卡卡号）");

        bankTypeView = (TextView) findViewById(R.id.bankcard_type);
        bankNameView = (TextView) findViewById(R.id.bankcard_bank);
        // Groups the card number into blocks of four digits separated by spaces
        bankCardNoEdit.addTextChangedListener(new TextWatcher() {
            private char[] chars;
            int previousLength = 0;
            int currentLength = 0;
            boolean shouldFormat = false;
            int cursorPos = 0;
            // buffer collects the text after the change, while spaceCount counts spaces before it,
            // so afterTextChanged can tell how many spaces the regrouping adds.
            private StringBuffer buffer = new StringBuffer();
            int spaceCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        spaceCount++;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentLength = s.length();
                buffer.append(s.toString());
                // Reformat only when the length changed and exceeds three. The !shouldFormat term
                // stops recursion: setText in afterTextChanged re-enters this watcher while
                // shouldFormat is still true, so the nested pass gets false. Example: typing a
                // fifth digit after "1234" gives length 5 against 4, so true; the nested
                // setText("1234 5") gives false.
                shouldFormat = currentLength != previousLength && currentLength > 3 && !shouldFormat;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (shouldFormat) {
                    cursorPos = bankCardNoEdit.getSelectionEnd();
                    // Spaces are stripped first so grouping always starts from bare digits,
                    // whatever spaces the user typed or deleted.
                    for (int i = 0; i < buffer.length(); ) {
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    int tempSpaceCount = 0;
                    // Each insert shifts later characters, so slots 4, 9, 14 and 19 fall after
                    // every four digits plus the spaces already added; "123456789" becomes "1234
                    // 5678 9". The loop runs over the growing buffer and inserts at most four
                    // spaces.
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            buffer.insert(i, ' ');
                            tempSpaceCount++;
                        }
                    }
                    // When regrouping adds spaces the old text lacked, the cursor moves right by
                    // that many. A fifth digit moves it from 5 to 6, past the new space; on a
                    // deletion that adds no space, it stays put.
                    if (tempSpaceCount > spaceCount) {
                        cursorPos = cursorPos + (tempSpaceCount - spaceCount);
                    }
                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);

                    String str = buffer.toString();
                    // Clamped to the text bounds so setSelection always gets a valid index.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    // This re-enters the watcher and clears buffer, but str was captured first and
                    // is unaffected.
                    bankCardNoEdit.setText(str);

                    // The length counts spaces: 8 digits give "1234 5678", nine characters, which
                    // enables the button; 7 digits give eight characters and leave it disabled.
                    if (str.length() > 8) {
                        rzLinear.setEnabled(true);
                        rzLinear.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                    } else {
                        rzLinear.setEnabled(false);
                        rzLinear.setBackgroundColor(getResources().getColor(R.color.priderex_default_btn_bg_color_unclickable));
                    }

                    Selection.setSelection(bankCardNoEdit.getText(), cursorPos);
                    // Reset so the next user edit is evaluated afresh rather than blocked by the
                    // guard.
                    shouldFormat = false;
                }
            }
        });

    }

    /**
     * Opens the camera screen to photograph a card, passing the output file path, content type,
     * OCR license and native flag. The result returns to onActivityResult under
     * LF_SCAN_BANK_CARD_REQUEST.
     */
    public void banckCarOcr(View view) {
        Intent intent = new Intent(LFBankcardActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                CaptureFileHelper.getOutputFile(getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        startActivityForResult(intent, PriderexAuthSDK.LF_SCAN_BANK_CARD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PriderexAuthSDK.LF_SCAN_BANK_CARD_REQUEST == requestCode && resultCode == RESULT_OK) {
            // The photo path is looked up again the same way it was passed to the camera.
            final String imagePath = CaptureFileHelper.getOutputFile(getApplicationContext()).getAbsolutePath();
            // Decoding and converting the bitmap happen off the UI thread; only the view updates
            // and the request start are posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmapByPath = ImgUtil.getBitmapByPath(imagePath);
                    // Kept in the static bankCardData until authentication finishes or the
                    // fingerprint prompt errors, when it is set back to null.
                    PriderexAuthSDK.bankCardData = SDKUtil.Bitmap2Bytes(bitmapByPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bankOcrImg.setVisibility(View.VISIBLE);
                            tipTxt2.setVisibility(View.VISIBLE);
                            bankOcrImg.setImageBitmap(bitmapByPath);
                            recognizeBankCard(PriderexAuthSDK.bankCardData);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Shows the progress dialog unless it is already showing, then sends the image bytes; the
     * field keeps the request so onHttpRequestSuccess can recognise its response.
     */
    private void recognizeBankCard(byte[] data) {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("银行卡识别中...");
            processDialog.show();
        }
        bankCardOcrRequest = new BankCardOcrRequest(data);
        httpManager.sendRequest(bankCardOcrRequest);
    }

    /**
     * Sends the number exactly as shown in the edit; an empty field stops with a toast and no
     * request.
     */
    public void getCardInfo(View view) {
        bankCardNo = bankCardNoEdit.getText().toString();
        if (TextUtils.isEmpty(bankCardNo)) {
            Toast.makeText(getApplicationContext(), "请先识别卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("获取银行卡信息");
            processDialog.show();
        }
        bankCardInfoRequest = new BankCardInfoRequest(bankCardNo);
        httpManager.sendRequest(bankCardInfoRequest);
    }

    /**
     * Any press before a successful info response fetches card info. After that, steps one and
     * three authenticate at once, step four locks the phone field and starts the fingerprint
     * prompt, and step two does nothing because the info response already started its prompt.
     */
    public void btnRz(View view) {
        if (!cardInfoLoaded) {
            getCardInfo(view);
            return;
        }

        switch (authStep) {
            case stepOne:
                authenticate();
                break;
            case stepTwo:
                break;
            case stepThree:
                authenticate();
                break;
            case stepFour:
                // Locking the phone field keeps the number from changing between the fingerprint
                // prompt and authenticate, which reads it.
                phoneEdit.setEnabled(false);
                startFingerPrintAuth();
                break;
        }

    }

    /**
     * Picks the request type from needCheckPhone, reading the phone number from the edit at call
     * time; reached from btnRz or from a fingerprint success.
     */
    public void authenticate() {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setLabel("实名认证中…");
            processDialog.show();
        }
        if (needCheckPhone) {
            phoneNum = phoneEdit.getText().toString();
            phoneBankCardAuthRequest = new PhoneBankCardAuthRequest(idCardNo, idCardName, bankCardNo, phoneNum);
            httpManager.sendRequest(phoneBankCardAuthRequest);
        } else {
            bankCardAuthRequest = new BankCardAuthRequest(idCardNo, idCardName, bankCardNo);
            httpManager.sendRequest(bankCardAuthRequest);
        }
    }

    @Override
    public void onHttpRequestSuccess(HttpBaseRequest httpRequest, int httpCode) {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        // Responses are matched by identity against the latest request of each kind, since each
        // send replaces the field.
        if (bankCardAuthRequest == httpRequest) {
            int resultCode = bankCardAuthRequest.getCode();
            // Code 0 means success, with result 501; any other code gives 502 and a failure
            // callback with -1. Either way the stored card image is cleared and the screen closes.
            if (0 == resultCode) {
                if (PriderexAuthSDK.authenticationCallBack != null) {
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationSuccessful();
                }
                setResult(501);
            } else {
                // Only code 10023 also shows the server message as a toast; other failures reach
                // the caller only through the callback and the result.
                if (resultCode == 10023) {
                    Toast.makeText(this, bankCardAuthRequest.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (PriderexAuthSDK.authenticationCallBack != null) {
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationFailed(-1, bankCardAuthRequest.getMessage());
                }
                setResult(502);
            }
            PriderexAuthSDK.bankCardData = null;
            finish();
        } else if (phoneBankCardAuthRequest == httpRequest) {
            int resultCode = phoneBankCardAuthRequest.getCode();
            if (0 == resultCode) {
                if (PriderexAuthSDK.authenticationCallBack != null) {
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationSuccessful();
                }
                setResult(501);
            } else {
                if (resultCode == 10023) {
                    Toast.makeText(this, phoneBankCardAuthRequest.getMessage(), Toast.LENGTH_SHORT).show();

                }
                if (PriderexAuthSDK.authenticationCallBack != null) {
                    PriderexAuthSDK.authenticationCallBack.onAuthenticationFailed(-1, phoneBankCardAuthRequest.getMessage());
                }
                setResult(502);
            }
            PriderexAuthSDK.bankCardData = null;
            finish();
        } else if (bankCardInfoRequest == httpRequest) {
            // Success locks the card number and camera button, shows type, bank name and logo, and
            // sets cardInfoLoaded so the next btnRz press authenticates.
            if (bankCardInfoRequest.getCode() == 0) {
                layoutRz.setVisibility(View.VISIBLE);
                bankCardNoEdit.setEnabled(false);
                bankTypeView.setText(bankCardInfoRequest.getBankCardInfo().getCardType());
                bankNameView.setText(bankCardInfoRequest.getBankCardInfo().getBankName());
                Drawable bankLogo = getBankLogo(bankCardInfoRequest.getBankCardInfo().getBankName());
                if (bankLogo != null) {
                    bankImg.setVisibility(View.VISIBLE);
                    bankImg.setImageDrawable(bankLogo);
                } else {
                    bankImg.setVisibility(View.GONE);
                }
                cardInfoLoaded = true;
                tipTxt.setVisibility(View.GONE);
                tipTxt2.setVisibility(View.GONE);
                takePicImg.setEnabled(false);

                // With a phone check, the button stays disabled until the phone field is valid,
                // and fingerprint availability picks step four or three.
                if (needCheckPhone) {
                    rzLinear.setEnabled(false);
                    rzLinear.setBackgroundColor(getResources().getColor(R.color.priderex_default_btn_bg_color_unclickable));
                    phoneLinear.setVisibility(View.VISIBLE);
                    phoneEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Exactly 11 characters enables the button; 10 or 12 leave it
                            // disabled.
                            if (s.toString().length() == 11) {
                                rzLinear.setEnabled(true);
                                rzLinear.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                            } else {
                                rzLinear.setEnabled(false);
                                rzLinear.setBackgroundColor(getResources().getColor(R.color.priderex_default_btn_bg_color_unclickable));
                            }
                        }
                    });
                    if (isFingerPrintReady()) {
                        authStep = stepFour;
                        rzButton.setText("认证");
                    } else {
                        authStep = stepThree;
                        rzButton.setText("认证");
                    }
                } else {
                    // Without a phone check but with fingerprint ready, the prompt starts at once
                    // and the button stays disabled, which is why stepTwo's case in btnRz is
                    // empty.
                    if (isFingerPrintReady()) {
                        authStep = stepTwo;
                        startFingerPrintAuth();
                    } else {
                        authStep = stepOne;
                        rzButton.setText("认证");
                    }
                }
            } else {
                // A failed info response leaves cardInfoLoaded false, so the next press retries
                // the lookup.
                showToast(bankCardInfoRequest.getMessage());
            }
        } else if (bankCardOcrRequest == httpRequest) {
            int status = bankCardOcrRequest.getCode();
            if (status == 0) {
                BankCardInfo bankCardInfo = bankCardOcrRequest.getBankCardInfo();
                if (bankCardInfo != null) {
                    // The button is enabled here whatever the length; setText on the edit then
                    // runs the grouping watcher. getCardInfo later reloads bankCardNo from the
                    // edit.
                    bankCardNo = bankCardInfo.getCardNo();
                    rzLinear.setEnabled(true);
                    rzLinear.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);

                    bankCardNoEdit.setText(bankCardNo);
                }
            } else if (status == 10023) {
                Toast.makeText(this, bankCardOcrRequest.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, bankCardOcrRequest.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The progress dialog is dismissed for every failed request. A toast appears only for the
     * two auth requests and the info request; a failed auth request enables the button again,
     * which the fingerprint step disabled.
     */
    @Override
    public void onHttpRequestError(HttpBaseRequest httpRequest, int httpCode) {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        if (bankCardAuthRequest == httpRequest || phoneBankCardAuthRequest == httpRequest) {
            showToast("网络异常！");
            rzLinear.setEnabled(true);
        } else if (bankCardInfoRequest == httpRequest) {
            showToast("网络异常！");
        }
    }

    /**
     * Posts the toast to the UI thread, so callers on other threads can use it.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LFBankcardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A prompt still listening is cancelled with the screen.
     */
    @Override
    protected void onDestroy() {
        fingerPrintManager.cancelAuth();
        super.onDestroy();
    }

    /**
     * Disables the button and shows the fingerprint icon while the prompt is active; the callback
     * must be set before verifyFingerprint starts listening.
     */
    public void startFingerPrintAuth() {
        rzButton.setText("请验证指纹进行认证");
        fpImg.setVisibility(View.VISIBLE);
        rzLinear.setEnabled(false);

        fingerPrintManager.setCallBack(new FingerPrintCallBack() {
            @Override
            public void onCheckServiceFailed(int errorCode, String errorMsg) {
                // A service check failure only shows its message on the button, which stays
                // disabled.
                rzButton.setText(errorMsg);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // An error is terminal: cancel, result 502, clear the image and close, without
                // calling the SDK authentication callback.
                Toast.makeText(LFBankcardActivity.this, "指纹验证失败！", Toast.LENGTH_LONG).show();
                if (!TextUtils.isEmpty(errString)) {
                    rzButton.setText(errString);
                }
                fingerPrintManager.cancelAuth();
                setResult(502);
                PriderexAuthSDK.bankCardData = null;
                finish();
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help text and single failed matches only update the button label; the prompt
                // keeps listening.
                if (!TextUtils.isEmpty(helpString)) {
                    rzButton.setText(helpString);
                }
            }

            @Override
            public void onAuthenticationSucceeded() {
                rzButton.setText("指纹认证成功！");
                // Hands over to authenticate, whose response closes the screen.
                authenticate();
            }

            @Override
            public void onAuthenticationFailed() {
                rzButton.setText("验证失败，请重试");
            }
        });
        fingerPrintManager.verifyFingerprint();
    }

    /**
     * Returns the logo of the first bank in this order whose name appears as a substring of
     * bankName; null when none matches, and the caller then hides the image.
     */
    public Drawable getBankLogo(String bankName) {
        Drawable drawable;
        if (bankName.contains("渤海银行")) {
            drawable = getResources().getDrawable(R.drawable.bh_bank);
        } else if (bankName.contains("工商银行")) {
            drawable = getResources().getDrawable(R.drawable.gs_bank);
        } else if (bankName.contains("光大银行")) {
            drawable = getResources().getDrawable(R.drawable.gd_bank);
        } else if (bankName.contains("广发银行")) {
            drawable = getResources().getDrawable(R.drawable.gf_bank);
        } else if (bankName.contains("恒丰银行")) {
            drawable = getResources().getDrawable(R.drawable.hf_bank);
        } else if (bankName.contains("华夏银行")) {
            drawable = getResources().getDrawable(R.drawable.hx_bank);
        } else if (bankName.contains("建设银行")) {
            drawable = getResources().getDrawable(R.drawable.js_bank);
        } else if (bankName.contains("交通银行")) {
            drawable = getResources().getDrawable(R.drawable.jt_bank);
        } else if (bankName.contains("民生银行")) {
            drawable = getResources().getDrawable(R.drawable.ms_bank);
        } else if (bankName.contains("农业银行")) {
            drawable = getResources().getDrawable(R.drawable.ny_bank);
        } else if (bankName.contains("平安银行")) {
            drawable = getResources().getDrawable(R.drawable.pa_bank);
        } else if (bankName.contains("浦发银行")) {
            drawable = getResources().getDrawable(R.drawable.pf_bank);
        } else if (bankName.contains("网商银行")) {
            drawable = getResources().getDrawable(R.drawable.ws_bank);
        } else if (bankName.contains("微众银行")) {
            drawable = getResources().getDrawable(R.drawable.wz_bank);
        } else if (bankName.contains("兴业银行")) {
            drawable = getResources().getDrawable(R.drawable.xy_bank);
        } else if (bankName.contains("邮政银行")) {
            drawable = getResources().getDrawable(R.drawable.yz_bank);
        } else if (bankName.contains("招商银行")) {
            drawable = getResources().getDrawable(R.drawable.zs_bank);
        } else if (bankName.contains("浙商银行")) {
            drawable = getResources().getDrawable(R.drawable.zheshang_bank);
        } else if (bankName.contains("中国银行")) {
            drawable = getResources().getDrawable(R.drawable.zg_bank);
        } else if (bankName.contains("中信银行")) {
            drawable = getResources().getDrawable(R.drawable.zx_bank);
        } else {
            return null;
        }
        return drawable;
    }
}
