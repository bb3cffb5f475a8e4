/*
 * Sets up the process once at startup. Utilities and WeChat come first, then the API host and a
 * global reply check, then the saved token, and last a lifecycle counter that flags when the app
 * comes to the front. Its static fields are app-wide state that other pages read and write, such
 * as the fetched config and the protocol agreement flag.
 */
package com.fenveria.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenveria.R;
import com.fenveria.bean.InitApiConfigBean;
import com.fenveria.utils.CacheUtil;
import com.miretix.okhttplib.OkhttpManager;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.okhttplib.OkhttpResponseListener;
import com.miretix.util.AppUtil;
import com.miretix.util.BaseUtil;
import com.miretix.wx.WechatUtil;

/**
 * Application：缓存、微信、接口地址、全局响应监听和已保存的 token
 */
public class JtbApp extends Application {

    /**
     * 视频、图片的保存目录（MainActivity 创建）
     */
    public static String videoDownPath;
    public static String imgDownPath;
    /**
     * 启动时从服务器获取的配置，获取前为 null
     */
    public static InitApiConfigBean initApiConfigBean;
    /**
     * 是否同意用户协议和隐私声明（登录、注册页勾选）
     */
    public static boolean isAgreeProtocolStatement;
    /**
     * Set when the app comes to the front (its first activity starts); JtbBaseActivity clears it
     * when it looks at the clipboard.
     */
    public static boolean isComeToFront;
    /**
     * Number of activities started and not yet stopped. It goes from 0 to 1 only when the app
     * comes to the front. Opening page B from A starts B (1 to 2) before A stops (back to 1);
     * going home stops the last page (0), and returning starts one (0 to 1, flag set).
     */
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init(this);
        // CacheUtil must be set up before getToken is read further down.
        CacheUtil.init(this);
        WechatUtil.init(this, getString(R.string.wx_app_id), getString(R.string.wx_app_secret));

        //接口地址和响应格式 {"code":0,"msg":"...","data":...}
        OkhttpParam.setHost(getString(R.string.api_host));
        // Maps each reply into Response and lets it through as a success only when code is 0; the
        // "data" argument names the reply field that is passed on.
        OkhttpManager.addResponse(new OkhttpResponseListener<Response>(Response.class, "data") {
            @Override
            public boolean onResponse(String interfaceUrl, String responseResult, Response responseData) {
                return responseData.code == 0;
            }

            @Override
            public boolean onError(String interfaceUrl, String responseResult, String errorMessage) {
                // Replies of other servers (WeChat) are not in this format: passed on whole.
                return interfaceUrl.startsWith("http");
            }
        });

        //已登录则带上 token
        String token = CacheUtil.getToken();
        // An empty saved token, as clearToken leaves it, is skipped, so requests go out without a
        // token header.
        if (!BaseUtil.isEmpty(token)) {
            OkhttpParam.setToken("token", token, true);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the start that lifts it from
                // 0 sets the flag.
                if (startedCount++ == 0) {
                    isComeToFront = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 服务器回复的格式
     */
    public static class Response {
        int code;
        String msg;
        String data;

        public Response() {
        }
    }
}
