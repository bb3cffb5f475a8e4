/*
 * Stores and reads a WeChat access token and a WXUserInfoBean under fixed keys in the ACache
 * obtained for the name "thirdLogin", with each method fetching that cache anew.
 */
package com.miretix.util;

import android.content.Context;

import com.miretix.bean.WXUserInfoBean;

/**
 * 第三方登录 存储工具类
 */
public class ThirdLoginCacheUtil {

    /**
     * An annotation type used only to hold the key constants, which are implicitly public, static
     * and final.
     */
    public @interface Key {
        String WX_ACCESS_TOKEN = "wx_access_token";
        String WX_USER_INFO = "wx_user_info";
    }

    public static void setWXAccessToken(Context context, String weChatToken) {
        ACache cache = ACache.get(context, "thirdLogin");
        cache.put(Key.WX_ACCESS_TOKEN, weChatToken);
    }

    public static String getWXAccessToken(Context context) {
        ACache cache = ACache.get(context, "thirdLogin");
        String access_token = cache.getAsString(Key.WX_ACCESS_TOKEN);
        // A missing token comes back as "" rather than null.
        return access_token == null ? "" : access_token;
    }

    public static void setWXUserInfo(Context context, WXUserInfoBean wxUserInfo) {
        ACache cache = ACache.get(context, "thirdLogin");
        cache.put(Key.WX_USER_INFO, wxUserInfo);
    }

    public static WXUserInfoBean getWXUserInfo(Context context) {
        ACache cache = ACache.get(context, "thirdLogin");
        Object object = cache.getAsObject(Key.WX_USER_INFO);
        if (object == null) {
            return null;
        }
        // Any object stored under this key that is not a WXUserInfoBean makes this cast throw
        // ClassCastException.
        return (WXUserInfoBean) object;
    }

}
