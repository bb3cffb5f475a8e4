/*
 * Groups int status codes for app install, login authorization, access tokens, user info, sharing
 * and payment. The fields are implicitly public static final and distinct, so they work as switch
 * cases.
 */
package com.miretix.util;

/**
 * <p>Description: 微信状态标识
 */

public @interface WXState {
    int NOT_INSTALL_APP = 1;
    int LOGIN_AUTH_ACT_PULL_FAIL = 2;
    int LOGIN_AUTH_ACT_PULL_SUCCESS = 3;
    int LOGIN_AUTH_SUCCESS = 4;
    int LOGIN_AUTH_CANCEL = 5;
    int LOGIN_AUTH_REJECT = 6;
    int LOGIN_AUTH_GET_ACCESS_TOKEN = 7;
    int LOGIN_AUTH_REFRESH_ACCESS_TOKEN = 8;
    int LOGIN_AUTH_CHECK_ACCESS_TOKEN = 9;
    int LOGIN_AUTH_GET_USER_INFO = 16;
    int SHARE = 17;
    int PAY_ACT_PULL_SUCCESS = 18;
    int PAY_ACT_PULL_FAIL = 19;
    int PAY_SUCCESS = 20;
    int PAY_CANCEL = 21;
}
