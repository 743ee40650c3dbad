/*
 * Overrides getBankCardInfo to return the subtype BankCardOCRInfo from the same reply data, so the
 * recognition callback gets its own type.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

/**
 * Bank-card recognition for PriderexAuthSDK.recognizeBankCard, answered as a BankCardOCRInfo.
 */
public class RecognizeBankCardRequest extends BankCardOcrRequest {

    public RecognizeBankCardRequest(byte[] image) {
        super(image);
    }

    @Override
    public BankCardOCRInfo getBankCardInfo() {
        return new BankCardOCRInfo(getData());
    }
}
