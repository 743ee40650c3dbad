/*
 * Same path as BankCardAuthRequest, with phone added to the parameters and so also covered by the
 * sign.
 */
package cn.priderex.authsdk.http.request;

/**
 * Real-name check that also needs the phone number the card was opened with.
 */
public class PhoneBankCardAuthRequest extends BankCardAuthRequest {

    public PhoneBankCardAuthRequest(String idNo, String name, String cardNo, String phone) {
        super(idNo, name, cardNo);
        params.put("phone", phone);
    }
}
