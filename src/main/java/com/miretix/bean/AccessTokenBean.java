/*
 * Holds the parsed authorization token response and exposes the access token and the user's openid
 * to callers through getters.
 */
package com.miretix.bean;

/**
 * 微信授权 access_token 接口返回的数据；
 * util.JsonUtil按字段名逐个读取json的key，所以每个字段都必须是返回json中一定有的key
 */
public class AccessTokenBean {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
