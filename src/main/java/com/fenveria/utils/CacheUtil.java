/*
 * Keeps the login token, phone number and protocol acceptance flag in one SPUtil store named
 * "userInfo", which every static method shares.
 */
package com.fenveria.utils;

import android.content.Context;

import com.miretix.util.SPUtil;

public class CacheUtil {
    /**
     * 用户信息，SPUtil
     */
    private static SPUtil userInfo;

    @interface Key {
        String token = "token";
        String phone = "phone";
        String protocol_statement = "protocol_statement";
    }


    /**
     * Must run before any other method, because until then userInfo is null and every save or get
     * call throws NullPointerException.
     */
    public static void init(Context context) {
        userInfo = SPUtil.get(context, "userInfo");
    }

    public static void saveToken(String token) {
        userInfo.setSP(Key.token, token);
    }

    public static String getToken() {
        // Falls back to an empty string when no token is stored; getPhone and getProtocolStatement
        // likewise fall back to "" and false.
        return userInfo.getString(Key.token, "");
    }

    public static void savePhone(String phone) {
        userInfo.setSP(Key.phone, phone);
    }

    public static String getPhone() {
        return userInfo.getString(Key.phone, "");
    }

    public static void setProtocolStatement(boolean accept) {
        userInfo.setSP(Key.protocol_statement,accept);
    }

    public static boolean getProtocolStatement() {
        return userInfo.getBoolean(Key.protocol_statement,false);
    }
}
