/*
 * Listener for one fingerprint check; the device check and the key steps report failures through
 * their own methods, while the other three mirror the sensor's outcome.
 */
package cn.priderex.authsdk.callback;

/**
 * Events of a fingerprint check (FingerprintAuth): the sensor's own events, and errors of the device
 * check (onCheckServiceFailed) or of the server-bound key (onAuthenticationError).
 */
public interface FingerPrintCallBack {

    void onCheckServiceFailed(int code, String msg);

    void onAuthenticationError(int code, CharSequence msg);

    void onAuthenticationHelp(int code, CharSequence msg);

    void onAuthenticationSucceeded();

    void onAuthenticationFailed();
}
