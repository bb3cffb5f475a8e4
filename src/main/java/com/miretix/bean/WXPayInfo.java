/*
 * Holds six payment parameters, all strings, returned by a server-side order. Each has only a
 * getter, so the object offers no way to change them once filled.
 */
package com.miretix.bean;

/**
 * 微信支付参数（由服务端下单返回）
 */
public class WXPayInfo {
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    /**
     * The timestamp is kept as a String, so it is passed on without number conversion.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
