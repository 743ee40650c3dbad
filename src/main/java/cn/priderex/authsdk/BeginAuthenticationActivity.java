/*
 * Runs the ID-card part of the flow as fragments placed one at a time in the window content, then
 * hands over to the bank-card screen. showIdCardInfo must run before btnNext, because it stores
 * the holder's name and number that btnNext passes on. retakeIdCard clears the captured images and
 * returns to capture. Only a bank-card result of 501 or 502 closes this screen.
 */
package cn.priderex.authsdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The real-name flow that PriderexAuthSDK.start() opens: both sides of the ID card
 * (IDCardCollectFragment), the recognised holder (IDCardInfoFragment), then the bank-card check
 * (LFBankcardActivity), whose result (501 passed, 502 failed) ends the flow.
 */
public class BeginAuthenticationActivity extends FragmentActivity {

    /**
     * Matched in onActivityResult so that results of other screens started from here are ignored.
     */
    private static final int BANKCARD_REQUEST = 700;

    private String idCardName;

    private String idCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the current fragment, so only a first start
        // shows capture; otherwise a rotation would reset the flow to it.
        if (savedInstanceState == null) {
            showFragment(new IDCardCollectFragment());
        }
    }

    public void showIdCardInfo(String name, String idNo, String validity) {
        idCardName = name;
        idCardNo = idNo;
        Bundle args = new Bundle();
        args.putString("idName", name);
        args.putString("idNo", idNo);
        args.putString("idDate", validity);
        Fragment fragment = new IDCardInfoFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /** Drops both captured sides and starts the capture again. */
    public void retakeIdCard() {
        PriderexAuthSDK.idCardFrontData = null;
        PriderexAuthSDK.idCardBackData = null;
        showFragment(new IDCardCollectFragment());
    }

    /**
     * Public with a View parameter, so a layout can bind it as a click handler; name and number
     * are null if showIdCardInfo has not run.
     */
    public void btnNext(View view) {
        Intent intent = new Intent(this, LFBankcardActivity.class);
        intent.putExtra("idcardname", idCardName);
        intent.putExtra("idcardno", idCardNo);
        startActivityForResult(intent, BANKCARD_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, such as backing out of the bank-card screen (RESULT_CANCELED), leave this
        // screen on the info step.
        if (requestCode == BANKCARD_REQUEST && (resultCode == 501 || resultCode == 502)) {
            finish();
        }
    }

    private void showFragment(Fragment fragment) {
        // replace keeps exactly one step fragment in the content view.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
