/*
 * User profile from the userinfo response. Being Serializable lets ACache.put(String,
 * Serializable) store it and getAsObject restore it.
 */
package com.miretix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微信 userinfo 接口返回的用户信息（可序列化，缓存到ACache）；
 * util.JsonUtil按字段名逐个读取json的key，所以每个字段都必须是返回json中一定有的key
 */
public class WXUserInfoBean implements Serializable {
    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
}
