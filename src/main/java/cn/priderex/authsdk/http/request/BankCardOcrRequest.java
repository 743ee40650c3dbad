/*
 * Sends the picture as Base64 to bankcard/ocr; getBankCardInfo wraps the reply data, so it is only
 * meaningful after the reply has been parsed.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;
import cn.priderex.authsdk.http.bean.BankCardInfo;

/**
 * Reads the card number (and its bank and type) from a bank-card picture.
 */
public class BankCardOcrRequest extends HttpBaseRequest {

    public BankCardOcrRequest(byte[] image) {
        super("bankcard/ocr");
        params.put("image", encodeImage(image));
    }

    public BankCardInfo getBankCardInfo() {
        return new BankCardInfo(getData());
    }
}
