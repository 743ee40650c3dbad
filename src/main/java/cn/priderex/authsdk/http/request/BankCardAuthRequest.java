/*
 * Sends idcard, name and cardNo to bankcard/auth; the outcome is only the reply's code, so no data
 * getter is needed.
 */
package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpBaseRequest;

/**
 * Real-name check: does the bank card belong to the holder of this ID card? Code 0 when it does.
 */
public class BankCardAuthRequest extends HttpBaseRequest {

    public BankCardAuthRequest(String idNo, String name, String cardNo) {
        super("bankcard/auth");
        params.put("idcard", idNo);
        params.put("name", name);
        params.put("cardNo", cardNo);
    }
}
