/*
 * Same fields as BankCardInfo, kept as a separate type for the recognition callback.
 */
package cn.priderex.authsdk.http.bean;

import android.os.Bundle;

/**
 * A bank card read from its picture (PriderexAuthSDK.recognizeBankCard).
 */
public class BankCardOCRInfo extends BankCardInfo {

    public BankCardOCRInfo(Bundle data) {
        super(data);
    }
}
