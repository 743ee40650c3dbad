/*
 * Posts a card number to bankcard/info; after a parsed reply, getBankCardInfo reads the bank and
 * type from its data, otherwise all fields are null.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;
import cn.priderex.authsdk.http.bean.BankCardInfo;

/**
 * Looks up the bank and the card type of a card number.
 */
public class BankCardInfoRequest extends HttpBaseRequest {

    public BankCardInfoRequest(String cardNo) {
        super("bankcard/info");
        params.put("cardNo", cardNo);
    }

    public BankCardInfo getBankCardInfo() {
        return new BankCardInfo(getData());
    }
}
