/*
 * Holder's name and ID number, read from a reply's data under the keys name and idcard; a missing
 * key gives null.
 */
package cn.priderex.authsdk.http.bean;

import android.os.Bundle;

/**
 * The holder of a recognised ID card.
 */
public class IdCardInfo {

    private final String name;
    private final String idCard;

    public IdCardInfo(Bundle data) {
        name = data.getString("name");
        idCard = data.getString("idcard");
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
