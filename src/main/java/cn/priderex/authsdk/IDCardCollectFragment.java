/*
 * Lets the user photograph both sides of an ID card and uploads the pair for recognition. Each
 * decoded image is kept as bytes in static PriderexAuthSDK fields. Tapping the front or back area
 * launches CameraActivity for a result. onActivityResult then decodes either a single image path
 * or a map of both paths on a background thread. It posts each bitmap to its view and enables
 * submit once both fields are set. Submitting sends an IdCardUploadRequest through the
 * HttpRequestManager, and a successful response passes the name, number and validity to the
 * hosting BeginAuthenticationActivity.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.http.HttpBaseRequest;
import cn.priderex.authsdk.http.HttpRequestManager;
import cn.priderex.authsdk.http.HttpResponseListener;
import cn.priderex.authsdk.http.request.IdCardUploadRequest;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;
import cn.priderex.authsdk.view.ImageViewPlus;

import com.baidu.ocr.sdk.OCR;
import com.priderex.ocr.ui.util.CaptureFileHelper;
import com.priderex.ocr.ui.camera.CameraActivity;

import java.util.HashMap;

/**
 * Screen that captures both sides of an ID card. It keeps the image bytes in static PriderexAuthSDK
 * fields and uploads them only once both sides are held. Request codes 600 and 601 link each
 * camera launch to its result.
 */
public class IDCardCollectFragment extends BaseFragment implements HttpResponseListener {

    /**
     * Holds the most recent upload; the success callback compares against it by identity, so
     * responses to any other request are ignored.
     */
    private IdCardUploadRequest request;
    /**
     * Filled only from a successful recognition response in onHttpRequestSuccess.
     */
    private String name;
    private String idNumber;
    private TextView titleText;
    private RelativeLayout frontLayout;
    private ImageViewPlus frontImage;
    private RelativeLayout backLayout;
    private ImageViewPlus backImage;
    private Button submitButton;
    private ImageView backCamera;
    private ImageView frontCamera;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout_* attributes from the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.idcard_collect_fragment, null);
        // This fragment is registered as the listener, so upload outcomes arrive at
        // onHttpRequestSuccess or onHttpRequestError.
        requestManager = new HttpRequestManager(getActivity(), this);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_top);
        frontLayout = (RelativeLayout) view.findViewById(R.id.front_layout);
        frontImage = (ImageViewPlus) view.findViewById(R.id.img_id_front);
        backLayout = (RelativeLayout) view.findViewById(R.id.back_layout);
        backImage = (ImageViewPlus) view.findViewById(R.id.img_id_back);
        submitButton = (Button) view.findViewById(R.id.submit_btn);
        frontCamera = (ImageView) view.findViewById(R.id.camera_front);
        backCamera = (ImageView) view.findViewById(R.id.camera_back);
        // Only the text color is themed here; the background color is applied later, once both
        // sides are held.
        submitButton.setTextColor(PriderexAuthSDK.buttonTextColor);

        // The camera icons get no listener of their own; taps anywhere in the front or back layout
        // start a capture.
        frontLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * One listener dispatches by view id; clicks from any other id do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.front_layout) {
                onFrontClick(v);
            } else if (id == R.id.back_layout) {
                onBackClick(v);
            } else if (id == R.id.submit_btn) {
                onSubmitClick(v);
            }
        }
    };

    public void onFrontClick(View view) {
        // If the camera cannot be used, a message from string resources is shown and nothing is
        // launched.
        if (CameraUtil.cameraCanUse()) {
            startCamera(PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST);
        } else {
            showMessage(this.getResources().getString(R.string.priderex_openCamera));
        }
    }

    // request code 600 captures the front side, 601 the back side
    public void startCamera(int code) {
        // Whether each side is already held is computed at launch time and sent to the camera
        // screen as the frontImage and backImage flags.
        boolean hasFront = PriderexAuthSDK.idCardFrontData != null;
        boolean hasBack = PriderexAuthSDK.idCardBackData != null;
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        // The capture is written to the file chosen by CaptureFileHelper, whose absolute path
        // travels as outputFilePath.
        intent.putExtra("outputFilePath", CaptureFileHelper.getOutputFile(getActivity().getApplicationContext()).getAbsolutePath());
        // Any code other than the back request selects the front content type.
        String contentType = "IDCardFront";
        if(code == PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST) {
            contentType = "IDCardBack";
        }
        intent.putExtra("contentType", contentType);
        intent.putExtra("nativeToken", OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        // needBoth is always sent as true; the result's own needBoth extra then tells
        // onActivityResult whether one path or a map of paths came back.
        intent.putExtra("needBoth", true);
        intent.putExtra("frontImage", hasFront);
        intent.putExtra("backImage", hasBack);
        // The request code comes back in onActivityResult and is how the result is matched to the
        // side that was requested.
        startActivityForResult(intent, code);
    }

    public void onBackClick(View view) {
        if (CameraUtil.cameraCanUse()) {
            startCamera(PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST);
        } else {
            //手机相机不可用
            showMessage(this.getResources().getString(R.string.priderex_openCamera));
        }
    }

    public void onSubmitClick(View view) {
        // Reads the static fields directly, so images decoded earlier, even by another instance,
        // count as held.
        byte[] frontData = PriderexAuthSDK.idCardFrontData;
        byte[] backData = PriderexAuthSDK.idCardBackData;
        if (frontData != null && backData != null) {
            submitIdCard(frontData, backData);
        } else {
            // Submission needs both sides; otherwise the user is told to capture the front and
            // back photos first.
            showMessage("请先获取身份证正反面照片");
        }
    }

    private void submitIdCard(byte[] imageFront, byte[] imageBack) {
        // The label is set and the dialog shown only when it isn't already showing, but the
        // request is sent on every call.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setLabel("获取身份信息中…");
            progressDialog.show();
        }
        // Replacing the field means a reply to any earlier upload no longer matches in
        // onHttpRequestSuccess.
        request = new IdCardUploadRequest(imageFront, imageBack);
        requestManager.sendRequest(request);
    }

    /**
     * Decodes one side's file on a worker thread, stores its bytes in the matching static field,
     * then posts to the image view to show the bitmap.
     */
    private void loadImage(int requestCode, final String imagePath) {
        try {
            switch (requestCode) {
                case PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmapByPath = ImgUtil.getBitmapByPath(imagePath);
                            // The bytes are stored before the post, so the main-thread check below
                            // already sees this side as set.
                            PriderexAuthSDK.idCardFrontData = SDKUtil.Bitmap2Bytes(bitmapByPath);
                            frontImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    frontImage.setImageBitmap(bitmapByPath);
                                    // Submit is enabled only when both fields are non-null; after
                                    // a front capture with no back yet, the button is left as it
                                    // was.
                                    if (PriderexAuthSDK.idCardBackData != null && PriderexAuthSDK.idCardFrontData != null) {
                                        submitButton.setEnabled(true);
                                        submitButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                                    }
                                }
                            });
                        }
                    }).start();
                    break;
                case PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmapByPath = ImgUtil.getBitmapByPath(imagePath);
                            PriderexAuthSDK.idCardBackData = SDKUtil.Bitmap2Bytes(bitmapByPath);
                            backImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    backImage.setImageBitmap(bitmapByPath);
                                    if (PriderexAuthSDK.idCardBackData != null && PriderexAuthSDK.idCardFrontData != null) {
                                        submitButton.setEnabled(true);
                                        submitButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                                    }
                                }
                            });
                        }
                    }).start();
                    break;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a result carrying a map with "frontPath" and "backPath". A missing or empty entry
     * leaves that side unchanged. Both files are decoded on one worker thread, front first.
     */
    private void loadImagesFromPaths(final HashMap map) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String frontPath = (String) map.get("frontPath");
                    if (!TextUtils.isEmpty(frontPath)) {
                        final Bitmap frontPathBitmap = ImgUtil.getBitmapByPath(frontPath);
                        PriderexAuthSDK.idCardFrontData = SDKUtil.Bitmap2Bytes(frontPathBitmap);
                        frontImage.post(new Runnable() {
                            @Override
                            public void run() {
                                frontCamera.setVisibility(View.GONE);
                                frontImage.setImageBitmap(frontPathBitmap);
                            }
                        });
                    }

                    String backPath = (String) map.get("backPath");
                    if (!TextUtils.isEmpty(backPath)) {
                        final Bitmap backPathBitmap = ImgUtil.getBitmapByPath(backPath);
                        PriderexAuthSDK.idCardBackData = SDKUtil.Bitmap2Bytes(backPathBitmap);
                        backImage.post(new Runnable() {
                            @Override
                            public void run() {
                                backCamera.setVisibility(View.GONE);
                                backImage.setImageBitmap(backPathBitmap);
                            }
                        });
                    }

                    // Posted after both decodes so the check sees the final state of both fields.
                    submitButton.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PriderexAuthSDK.idCardBackData != null && PriderexAuthSDK.idCardFrontData != null) {
                                submitButton.setEnabled(true);
                                submitButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                            }
                        }
                    });
                }
            }).start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpRequestSuccess(HttpBaseRequest baseRequest, int httpCode) {
        // The dialog is dismissed before the identity check, so it closes even for a response that
        // doesn't match.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (request == baseRequest) {
            int statusCode = request.getCode();
            // Status 0 counts as success only if both name and idcard are non-empty; otherwise a
            // retake dialog is shown.
            if (statusCode == 0) {
                name = request.getData().getString("name");
                idNumber = request.getData().getString("idcard");
                // The two validity values are joined with a hyphen, e.g. values A and B give
                // "A-B".
                String idValidity = request.getData().getString("validateFrom") + "-" + request.getData().getString("validateTo");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNumber)) {
                    submitButton.setVisibility(View.VISIBLE);
                    Activity activity = getActivity();
                    if (activity instanceof BeginAuthenticationActivity) {
                        ((BeginAuthenticationActivity) activity).showIdCardInfo(name, idNumber, idValidity);
                    }
                } else {
                    showDialog("身份证信息识别失败，请重拍");
                }
            } else if (statusCode == 10023) {
                Toast.makeText(getActivity(), request.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                showDialog(request.getMessage());
            }
            // Cleared after every matching response whatever the status; the front and back bytes
            // are kept.
            PriderexAuthSDK.idCardData = null;
        }
    }

    @Override
    public void onHttpRequestError(HttpBaseRequest baseRequest, int httpCode) {
        // An error only closes the progress dialog; the held images remain, so submit can be
        // tapped again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays false when no data intent is returned.
        boolean needBoth = false;
        if (data != null) {
            needBoth = data.getBooleanExtra("needBoth", false);
        }
        switch (requestCode) {
            case PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST:
                // A cancelled capture leaves everything as it was.
                if (resultCode == Activity.RESULT_OK) {
                    if (!needBoth) {
                        loadImage(requestCode, data.getStringExtra("imagePath"));
                        frontCamera.setVisibility(View.GONE);
                    } else {
                        loadImagesFromPaths((HashMap) data.getSerializableExtra("imagePath"));
                    }
                }
                break;
            case PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    if (!needBoth) {
                        loadImage(requestCode, data.getStringExtra("imagePath"));
                        backCamera.setVisibility(View.GONE);
                    } else {
                        loadImagesFromPaths((HashMap) data.getSerializableExtra("imagePath"));
                    }
                }
                break;
        }
    }

    /**
     * Builds a modal message dialog from a custom layout; touching outside does not dismiss it,
     * while its OK button does.
     */
    private void showDialog(String message) {
        final Activity activity = getActivity();
        DisplayMetrics dm = new DisplayMetrics();
        // Relies on getActivity() being non-null, i.e. the fragment still attached when the
        // response arrives.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_timeout, null);
        final Dialog dialog = new Dialog(activity, R.style.AlertDialogStyle);

        View ok = dialogView.findViewById(R.id.submit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tipText = (TextView) dialogView.findViewById(R.id.tip_txt);
        tipText.setText(message);

        LinearLayout layoutParent = (LinearLayout) dialogView.findViewById(R.id.parent);

        dialog.setContentView(dialogView);
        // The content is sized from the display, e.g. on 1080x1920 pixels it is 864 wide and 345
        // high (1920 × 0.18 = 345.6, truncated by the int cast).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.18));
        layoutParent.setLayoutParams(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
