/*
 * Read-only card details taken from a reply's data bundle by the keys cardNo, bankName and
 * cardType; an absent key leaves its field null.
 */
package cn.priderex.authsdk.http.bean;

import android.os.Bundle;

/**
 * A bank card: its number, issuing bank and type (借记卡, 信用卡 …).
 */
public class BankCardInfo {

    private final String cardNo;
    private final String bankName;
    private final String cardType;

    public BankCardInfo(Bundle data) {
        cardNo = data.getString("cardNo");
        bankName = data.getString("bankName");
        cardType = data.getString("cardType");
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }
}
