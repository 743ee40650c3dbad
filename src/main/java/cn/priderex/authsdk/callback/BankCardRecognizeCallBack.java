/*
 * Single callback that delivers the recognised bank card together with a result code and message.
 */
package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

/**
 * Answer of PriderexAuthSDK.recognizeBankCard: code 0 with the card, else the error code and message.
 */
public interface BankCardRecognizeCallBack {

    void onBankCardRecognize(BankCardOCRInfo info, int code, String msg);
}
