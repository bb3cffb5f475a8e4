/*
 * Wraps the WeChat open SDK and WeChat's OAuth web API behind static helpers for login, web-page
 * and mini-program sharing, mini-program launch and payment. init stores the context, app id and
 * secret and creates the shared IWXAPI, so it must run before any other method, because each entry
 * point uses wxApi or the stored credentials. Login is a chain: gotoWechatAuth opens WeChat,
 * authResult receives the code, then getAccessToken, checkAccessTokenAndGetUserInfo and
 * getUserInfo each issue an asynchronous GET whose success callback starts the next step. Progress
 * and results reach the caller only through the static listener fields, one per feature.
 */
package com.miretix.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.miretix.bean.AccessTokenBean;
import com.miretix.bean.WXPayInfo;
import com.miretix.bean.WXUserInfoBean;
import com.miretix.okhttplib.OkhttpCallback;
import com.miretix.okhttplib.OkhttpManager;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.util.BitmapUtil;
import com.miretix.util.CodeUtil;
import com.miretix.util.JsonUtil;
import com.miretix.util.ThirdLoginCacheUtil;
import com.miretix.util.WXState;

import okhttp3.Call;

/**
 * Every member is static, so a process holds one WeChat configuration and one listener per
 * feature; a later init or setter call replaces the earlier one.
 */
public class WechatUtil {

    /**
     * Endpoints of the WeChat OAuth web API; each request method adds its own query parameters
     * through OkhttpParam.
     */
    private static final String URL_WX_GET_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?";//获取微信用户信息
    private static final String URL_WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";//获取微信授权码
    private static final String URL_WX_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";//刷新微信授权码
    private static final String URL_WX_AUTH_CHECK = "https://api.weixin.qq.com/sns/auth?";//检查授权码是否有效

    /**
     * Null until init runs registerToWechat; protected, so code in the same package or a subclass
     * can reach the SDK instance.
     */
    protected static IWXAPI wxApi;
    /**
     * Each listener is replaced by its setter; while a field is null, the events for that feature
     * are dropped without error.
     */
    private static OnWeChatLoginListener weChatLoginListener;
    private static OnWeChatShareListener weChatShareListener;
    private static OnWeChatOpenMiniProgramListener weChatMiniProgramListener;
    private static OnWeChatPayListener weChatPayListener;
    /**
     * Used to register the refresh receiver, read share thumbnails and cache the token and user
     * info.
     */
    private static Context context;

    /**
     * Both are sent to the token and check endpoints; the refresh and user-info requests use only
     * the app id or none.
     */
    private static String wxAppId;
    private static String wxAppSecret;

    public static void init(Context ctx, String appId, String appSecret) {
        WechatUtil.context = ctx;
        wxAppId = appId;
        wxAppSecret = appSecret;
        registerToWechat();
    }

    public static void setOnWeChatListener(OnWeChatLoginListener listener) {
        weChatLoginListener = listener;
    }

    public static void setOnWeChatShareListener(OnWeChatShareListener listener) {
        weChatShareListener = listener;
    }

    public static void setOnWeChatOpenMiniProgramListener(OnWeChatOpenMiniProgramListener listener) {
        weChatMiniProgramListener = listener;
    }

    public static void setOnWeChatPayListener(OnWeChatPayListener listener) {
        weChatPayListener = listener;
    }

    /**
     * Creates the API object with signature checking enabled and registers the app id once,
     * keeping that first result for the receiver below.
     */
    private static void registerToWechat() {
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        final boolean registerApp = wxApi.registerApp(wxAppId);
        // The receiver listens for WeChat's refresh broadcast so the app id can be registered
        // again if the first attempt returned false.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A successful first registration makes every later broadcast a no-op, since the
                // captured flag never changes.
                if (registerApp) {
                    return;
                }
                wxApi.registerApp(wxAppId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 调用微信登录.
     */
    public static void gotoWechatAuth() {
        // Without WeChat installed, no request is sent and only NOT_INSTALL_APP is reported.
        if (!wxApi.isWXAppInstalled()) {
            if (weChatLoginListener != null) {
                weChatLoginListener.onWeChatStatus(WXState.NOT_INSTALL_APP);
            }
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what lets getUserInfo later call the userinfo endpoint with
        // the resulting token.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq only says whether the request was handed to WeChat; the outcome arrives later as
        // a code passed to authResult.
        boolean isOk = wxApi.sendReq(req);
        if (weChatLoginListener == null) {
            return;
        }
        if (!isOk) {
            weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_ACT_PULL_FAIL);
        } else {
            weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_ACT_PULL_SUCCESS);
        }
    }

    /**
     * 微信授权返回的code.
     */
    protected static void authResult(String code) {
        // The reject and cancel values end the chain only when a login listener is set; with no
        // listener, those checks are skipped and any code, including those two values, goes on to
        // the token request.
        if (weChatLoginListener != null) {
            if ("reject".equals(code)) {//用户拒绝确认
                weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_REJECT);
                return;
            } else if ("cancel".equals(code)) {//微信取消登录
                weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_CANCEL);
                return;
            } else {
                weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_SUCCESS);
            }
        }
        getAccessToken(code);//获取token
    }

    /**
     * ①通过code获取access_token
     */
    private static void getAccessToken(String code) {
        // Trades the authorization code for a token using the app id, secret and the
        // authorization_code grant type.
        OkhttpParam okhttpParam = new OkhttpParam(URL_WX_ACCESS_TOKEN);
        okhttpParam.addParams("appid", wxAppId);
        okhttpParam.addParams("secret", wxAppSecret);
        okhttpParam.addParams("code", code);
        okhttpParam.addParams("grant_type", "authorization_code");
        // onError is empty, so a network failure here ends the login chain with no listener call;
        // only success continues.
        OkhttpManager.ok().get(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String fullResponse, String pageResponse) {
                if (weChatLoginListener != null) {
                    weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_GET_ACCESS_TOKEN);
                }
                try {
                    // A parse failure or a null bean is caught below and printed, so the chain
                    // stops after the GET_ACCESS_TOKEN status.
                    AccessTokenBean accessToken = JsonUtil.parseJson(fullResponse, AccessTokenBean.class);
                    if (weChatLoginListener != null) {
                        weChatLoginListener.onWeChatToken(accessToken);
                    }
                    //将微信的AccessToken本地化保存
                    ThirdLoginCacheUtil.setWXAccessToken(context, accessToken.getAccess_token());
                    //②检查授权是否有效
                    checkAccessTokenAndGetUserInfo(accessToken.getAccess_token(), accessToken.getOpenid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * ②刷新 access_token
     */
    public static void refreshAccessToken(String refreshToken) {
        // Unlike getAccessToken, this sends no secret and does not cache the new token; its result
        // feeds the same check and user-info steps.
        OkhttpParam okhttpParam = new OkhttpParam(URL_WX_REFRESH_TOKEN);
        okhttpParam.addParams("appid", wxAppId);
        okhttpParam.addParams("grant_type", "refresh_token");
        okhttpParam.addParams("refresh_token", refreshToken);
        OkhttpManager.ok().get(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String fullResponse, String pageResponse) {
                if (weChatLoginListener != null) {
                    weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_REFRESH_ACCESS_TOKEN);
                }
                try {
                    AccessTokenBean accessToken = JsonUtil.parseJson(fullResponse, AccessTokenBean.class);
                    if (weChatLoginListener != null) {
                        weChatLoginListener.onWeChatToken(accessToken);
                    }
                    //③检查授权是否有效
                    checkAccessTokenAndGetUserInfo(accessToken.getAccess_token(), accessToken.getOpenid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors are swallowed here as in the other requests, leaving the listener
            // without a final callback.
            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    //③检查授权码是否有效
    public static void checkAccessTokenAndGetUserInfo(final String accessToken, final String openId) {
        // Validates the token for this openid; the check step is also public, so a caller holding
        // a cached token and openid can start the chain here.
        OkhttpParam okhttpParam = new OkhttpParam(URL_WX_AUTH_CHECK);
        okhttpParam.addParams("appid", wxAppId);
        okhttpParam.addParams("secret", wxAppSecret);
        okhttpParam.addParams("access_token", accessToken);
        okhttpParam.addParams("openid", openId);
        OkhttpManager.ok().get(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String fullResponse, String pageResponse) {
                if (weChatLoginListener != null) {
                    weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_CHECK_ACCESS_TOKEN);
                }
                //授权有效
                if ("0".equals(JsonUtil.parseJson(fullResponse).get("errcode"))) {
                    getUserInfo(accessToken, openId);
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * ④获取微信用户信息并保存在缓存里
     */
    private static void getUserInfo(String accessToken, String openId) {
        // Last step of the chain; needs the token and openid from the earlier response.
        OkhttpParam okhttpParam = new OkhttpParam(URL_WX_GET_USER_INFO);
        okhttpParam.addParams("access_token", accessToken);
        okhttpParam.addParams("openid", openId);
        OkhttpManager.ok().get(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String fullResponse, String pageResponse) {
                if (weChatLoginListener != null) {
                    weChatLoginListener.onWeChatStatus(WXState.LOGIN_AUTH_GET_USER_INFO);
                }
                try {
                    WXUserInfoBean userInfoBean = JsonUtil.parseJson(fullResponse, WXUserInfoBean.class);
                    // User info is cached before the listener hears of it, so the cache is already
                    // set when onWeChatUserInfo runs.
                    ThirdLoginCacheUtil.setWXUserInfo(context, userInfoBean);//缓存用户信息
                    if (weChatLoginListener != null) {
                        weChatLoginListener.onWeChatUserInfo(userInfoBean);//⑤回调返回
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 分享网址.
     */
    public static void shareUrl(String title, String content, int imagePng, boolean toFriend, String webUrl) {
        // Shares a web page; only the not-installed case is reported here, and any later share
        // result is passed to shareCallback elsewhere.
        if (!wxApi.isWXAppInstalled()) {
            shareCallback(WXState.NOT_INSTALL_APP);
            return;
        }
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webUrl;
        WXMediaMessage mediaMessage = new WXMediaMessage(webPage);
        mediaMessage.title = title;
        mediaMessage.description = content;
        // The thumbnail comes from the resource id imagePng, is passed to compressBitmap with
        // 32.0, then converted to bytes for thumbData.
        mediaMessage.thumbData = CodeUtil.bmp2Byte(BitmapUtil.compressBitmap(BitmapUtil.readBitmap(context, imagePng), 32.0));
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The URL is used as the transaction, so two shares of the same URL carry the same
        // transaction value.
        request.transaction = webUrl;
        request.message = mediaMessage;
        // true targets a chat with one friend; false posts to Moments (the timeline).
        if (toFriend) {
            request.scene = SendMessageToWX.Req.WXSceneSession;//分享到微信好友聊天
        } else {
            request.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到微信朋友圈
        }
        wxApi.sendReq(request);
    }

    /**
     * 分享微信小程序.
     */
    public static void shareMiniProgram(String title, String originId, String path, String miniProgramWebUrl, Bitmap shareBitmap) {
        // Same installed check as shareUrl, reported through the share listener.
        if (!wxApi.isWXAppInstalled()) {
            shareCallback(WXState.NOT_INSTALL_APP);
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = miniProgramWebUrl; // 兼容低版本的⽹⻚链接
        // Shares the preview build type, while gotoMiniProgram launches the release build.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = originId;     // 小程序原始id
        miniProgramObj.path = path;            // ⼩程序⻚⾯路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // ⼩程序消息title
        msg.thumbData = CodeUtil.bmp2Byte(shareBitmap);      // ⼩程序消息封⾯图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each share its own transaction value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Mini-program shares always go to a chat session; there is no timeline option here.
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享给好友
        wxApi.sendReq(req);
    }

    /**
     * Opens a mini program by its original id and page path; the not-installed case is reported
     * with an empty result string, and other results come through miniProgramCallback.
     */
    public static void gotoMiniProgram(String originId, String path) {
        if (!wxApi.isWXAppInstalled()) {
            miniProgramCallback(WXState.NOT_INSTALL_APP, "");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId; // 小程序原始id
        req.path = path;    // 小程序页面路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
        wxApi.sendReq(req);
    }

    /**
     * Builds the payment request from a WXPayInfo prepared by the caller, but takes the app id
     * from init rather than from that object.
     */
    public static void gotoPay(WXPayInfo wxPayInfo) {
        if (!wxApi.isWXAppInstalled()) {
            payCallback(1);
            return;
        }
        PayReq payReq = new PayReq();
        payReq.appId = wxAppId;
        payReq.partnerId = wxPayInfo.getPartnerId();
        payReq.prepayId = wxPayInfo.getPrepayId();
        payReq.packageValue = wxPayInfo.getPackageValue();
        payReq.nonceStr = wxPayInfo.getNonceStr();
        payReq.timeStamp = wxPayInfo.getTimeStamp();
        payReq.sign = wxPayInfo.getSign();
        boolean isPayOk = wxApi.sendReq(payReq);
        // Reports 18 when sendReq accepts the request and 19 when it does not; 1 is used above for
        // a missing WeChat app.
        payCallback(isPayOk ? 18 : 19);
    }


    /**
     * Protected so code in the package or a subclass can forward share responses; a null listener
     * makes the call a no-op.
     */
    protected static void shareCallback(int state) {
        if (weChatShareListener != null) {
            weChatShareListener.onWeChatStatus(state);
        }
    }

    /**
     * Forwards a mini-program state and result string to the listener when one is set.
     */
    protected static void miniProgramCallback(int state, String result) {
        if (weChatMiniProgramListener != null) {
            weChatMiniProgramListener.onWeChatMiniProgram(state, result);
        }
    }

    /**
     * Passes the payment state codes through unchanged to the pay listener.
     */
    protected static void payCallback(int state) {
        if (weChatPayListener != null) {
            weChatPayListener.onWeChatPay(state);
        }
    }

    /**
     * During login, onWeChatStatus fires at each step, then onWeChatToken after the token is
     * parsed and onWeChatUserInfo last.
     */
    public interface OnWeChatLoginListener {
        void onWeChatStatus(int state);

        void onWeChatToken(AccessTokenBean accessToken);

        void onWeChatUserInfo(WXUserInfoBean wxUserInfoBean);
    }

    public interface OnWeChatShareListener {
        void onWeChatStatus(int state);
    }

    public interface OnWeChatOpenMiniProgramListener {
        void onWeChatMiniProgram(int state, String result);
    }

    public interface OnWeChatPayListener {
        void onWeChatPay(int state);
    }

}
