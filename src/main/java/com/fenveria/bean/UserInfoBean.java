/*
 * User profile that Gson builds for ApiRequest.userInfo; isVip and vipEnddate are raw strings from
 * the server, null when absent.
 */
package com.fenveria.bean;

/**
 * 用户信息
 */
public class UserInfoBean {
    private String nickname;
    private String isVip; // "Y" 会员
    private String vipEnddate;
    private String portrait;

    public String getNickname() {
        return nickname;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getVipEnddate() {
        return vipEnddate;
    }

    public String getPortrait() {
        return portrait;
    }
}
