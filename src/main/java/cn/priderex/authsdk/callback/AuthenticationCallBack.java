/*
 * Tells the host whether the real-name check passed, or why it failed, with a code and message.
 */
package cn.priderex.authsdk.callback;

/**
 * Outcome of the real-name check that ends the flow (LFBankcardActivity).
 */
public interface AuthenticationCallBack {

    void onAuthenticationSuccessful();

    void onAuthenticationFailed(int code, String msg);
}
