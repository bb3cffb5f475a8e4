/*
 * Wraps the app's server calls in one method per endpoint, all passing through request().
 * request() builds an OkhttpParam from alternating key/value arguments, sends it with
 * OkhttpManager, converts the reply's data with Gson and reports to an ApiListener. Each endpoint
 * chooses whether the server's msg is toasted on success and whether the error text is toasted on
 * failure. Login-type calls wrap the caller's listener in tokenListener, so the token is stored or
 * cleared before the caller hears of success; a 401 reply also clears it. One shared instance is
 * reached through getInstance().
 */
package com.fenveria.api;

import android.app.Activity;
import android.content.Context;

import com.fenveria.app.JtbApp;
import com.fenveria.bean.InitApiConfigBean;
import com.fenveria.bean.MaterialBean;
import com.fenveria.bean.RechargeDataBean;
import com.fenveria.bean.UserInfoBean;
import com.fenveria.utils.CacheUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miretix.bean.WXPayInfo;
import com.miretix.okhttplib.HttpMethod;
import com.miretix.okhttplib.OkhttpCallback;
import com.miretix.okhttplib.OkhttpManager;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.util.AppUtil;
import com.miretix.util.ToastUtil;
import com.miretix.wx.WechatUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Call;

/**
 * 接口请求。服务器回复 {"code":0,"msg":"...","data":...}，code 0 为成功（JtbApp 的全局监听判断），
 * data 在这里转成各接口的数据类型；token 放在请求头 "token" 里。
 */
public class ApiRequest {
    /**
     * Created on the first getInstance() call and reused after that; the Gson below is shared by
     * all requests through it.
     */
    private static ApiRequest apiRequest;
    private final Gson gson = new Gson();

    private ApiRequest() {
    }

    public static ApiRequest getInstance() {
        if (apiRequest == null) {
            apiRequest = new ApiRequest();
        }
        return apiRequest;
    }

    /**
     * 获取配置，存入 JtbApp.initApiConfigBean
     */
    public void initApiConfig() {
        // Failures are only toasted (toastError true), and JtbApp.initApiConfigBean then keeps its
        // old value, which is null if no earlier call succeeded.
        request(HttpMethod.GET, "api/config", InitApiConfigBean.class, false, true, new ApiListener<InitApiConfigBean>() {
            @Override
            public void onSuccess(InitApiConfigBean data) {
                JtbApp.initApiConfigBean = data;
            }

            @Override
            public void onError(String method, String error) {
            }
        });
    }

    /**
     * 登录，成功后保存 token；data 为 token
     */
    public void login(String phone, String psw, String type, ApiListener<String> listener) {
        // toastMsg is true, so the server's msg is shown on success; the caller gets the token
        // only after tokenListener has saved it.
        request(HttpMethod.POST, "api/user/login", String.class, true, true, tokenListener(true, listener),
                "phone", phone, "password", psw, "type", type);
    }

    /**
     * 注册，成功即登录并保存 token；data 为 token
     */
    public void register(String phone, String psw, String code, String type, ApiListener<String> listener) {
        request(HttpMethod.POST, "api/user/register", String.class, true, true, tokenListener(true, listener),
                "phone", phone, "password", psw, "code", code, "type", type);
    }

    /**
     * 发送短信验证码，结果以 Toast 提示
     */
    public void sendSmsCode(Activity activity, String type, String phone) {
        // Both toast flags are false because this listener toasts for itself; with toastError
        // true, a failure would be shown twice.
        request(HttpMethod.POST, "api/sms/send", String.class, false, false, new ApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.Toast(activity, "验证码已发送");
            }

            @Override
            public void onError(String method, String error) {
                ToastUtil.Toast(activity, error);
            }
        }, "type", type, "phone", phone);
    }

    /**
     * 修改密码（短信验证码验证）
     */
    public void updatePsw(String type, String phone, String psw, String code, ApiListener<String> listener) {
        request(HttpMethod.POST, "api/user/password", String.class, true, true, listener,
                "type", type, "phone", phone, "password", psw, "code", code);
    }

    /**
     * 获取商品链接的素材；超时的 error 为 "timeout"，提示由调用者显示
     */
    public void getMaterial(String link, ApiListener<MaterialBean> listener) {
        request(HttpMethod.POST, "api/material", MaterialBean.class, false, false, listener, "link", link);
    }

    /**
     * 充值套餐列表
     */
    public void chargeData(ApiListener<List<RechargeDataBean>> listener) {
        // A TypeToken keeps the List<RechargeDataBean> element type, which a plain class literal
        // would lose to erasure; request() sees a type other than String.class and hands it to
        // Gson.
        Type type = new TypeToken<List<RechargeDataBean>>() {
        }.getType();
        request(HttpMethod.GET, "api/recharge/plans", type, false, true, listener);
    }

    /**
     * 生成充值订单并调起微信支付，支付结果由 WechatUtil 的支付监听返回；data 为订单号
     */
    public void getRechargeOrder(String type, int id, ApiListener<String> listener) {
        request(HttpMethod.POST, "api/recharge/order", String.class, false, true, new ApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The same data string is read twice: whole as WXPayInfo to start the payment,
                // then for its orderNo field. Payment starts before the caller is told, and a
                // missing orderNo gives the caller an empty string.
                WechatUtil.gotoPay(gson.fromJson(data, WXPayInfo.class));
                listener.onSuccess(parse(data).optString("orderNo"));
            }

            @Override
            public void onError(String method, String error) {
                listener.onError(method, error);
            }
        }, "type", type, "id", id);
    }

    /**
     * 用户信息；未登录时 onError，由调用者显示未登录状态
     */
    public void userInfo(ApiListener<UserInfoBean> listener) {
        request(HttpMethod.GET, "api/user/info", UserInfoBean.class, false, false, listener);
    }

    /**
     * 退出登录，清除 token
     */
    public void logout(ApiListener<String> listener) {
        // No parameters are sent. The token is cleared only when logout succeeds or the reply
        // carries code 401.
        request(HttpMethod.POST, "api/user/logout", String.class, true, true, tokenListener(false, listener));
    }

    /**
     * 注销账号（需密码），清除 token
     */
    public void logoutAccount(String psw, ApiListener<String> listener) {
        request(HttpMethod.POST, "api/user/cancel", String.class, true, true, tokenListener(false, listener), "password", psw);
    }

    /**
     * 成功时保存（keep）或清除 token，再交给 listener
     */
    private ApiListener<String> tokenListener(boolean keep, ApiListener<String> listener) {
        return new ApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                // keep true stores data as the new token; false discards the token, for logout and
                // account cancellation. Either way this runs before listener.onSuccess, so the
                // caller already sees the new login state.
                if (keep) {
                    saveToken(data);
                } else {
                    clearToken();
                }
                listener.onSuccess(data);
            }

            @Override
            public void onError(String method, String error) {
                listener.onError(method, error);
            }
        };
    }

    private void saveToken(String token) {
        // Persisted for the next launch, when JtbApp reads it back in onCreate, and set as the
        // "token" header for the requests that follow.
        CacheUtil.saveToken(token);
        OkhttpParam.setToken("token", token, true);
    }

    private void clearToken() {
        // An empty string counts as no token: JtbApp skips restoring it because BaseUtil.isEmpty
        // is true.
        CacheUtil.saveToken("");
        OkhttpParam.clearToken();
    }

    /**
     * @param path       接口路径，接在 OkhttpParam 的 host 后
     * @param type       data 转成的类型，String.class 原样返回
     * @param toastMsg   成功时提示服务器的 msg
     * @param toastError 失败时提示错误信息
     * @param params     参数，键值交替
     */
    @SuppressWarnings("unchecked")
    private <T> void request(int way, String path, Type type, boolean toastMsg, boolean toastError, ApiListener<T> listener, Object... params) {
        OkhttpParam param = new OkhttpParam(path);
        // Arguments are read two at a time, so ("link", url) gives one parameter. Keys must be
        // Strings, and a trailing key with no value is skipped by the i + 1 bound.
        for (int i = 0; i + 1 < params.length; i += 2) {
            param.addParams((String) params[i], params[i + 1]);
        }
        OkhttpManager.ok().request(way, param, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String jsonStr, String data) {
                // msg is read from the full reply jsonStr, while data holds only the part
                // converted below.
                if (toastMsg) {
                    toast(parse(jsonStr).optString("msg"));
                }
                T t;
                try {
                    // String.class is compared by identity, so the raw data text is passed on as
                    // it is; any other Type, including the List TypeToken, goes through Gson. A
                    // conversion error is routed to onError with no Call, and the return keeps the
                    // listener's onSuccess from running.
                    t = type == String.class ? (T) data : (T) gson.fromJson(data, type);
                } catch (RuntimeException e) {
                    onError(null, e);
                    return;
                }
                listener.onSuccess(t);
            }

            @Override
            public void onError(Call call, Exception e) {
                String error;
                // Timeouts are checked before IOException because SocketTimeoutException is a
                // subclass of it; callers can test for the fixed "timeout" text.
                if (e instanceof SocketTimeoutException) {
                    error = "timeout";
                } else if (e instanceof IOException) {
                    error = "网络连接失败";
                } else {
                    // Any other exception's message is read as a server reply. A null or non-JSON
                    // message gives an empty object, so the code reads 0 and the error falls back
                    // to 获取失败; a Gson failure whose message isn't JSON ends up the same way.
                    JSONObject reply = parse(e.getMessage());
                    // 401: the saved token is no longer valid
                    if (reply.optInt("code") == 401) {
                        clearToken();
                    }
                    error = reply.optString("msg", "获取失败");
                }
                if (toastError) {
                    toast(error);
                }
                // The listener gets the request path, not a full URL, as its method argument.
                listener.onError(path, error);
            }
        });
    }

    /**
     * Never throws: any parse failure, including a null string, yields an empty JSONObject, so the
     * opt* calls return their defaults.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void toast(String msg) {
        // Uses the current activity, not the application context. The toast is skipped when no
        // activity is available, or when the message is null or empty, as for a reply without msg.
        Context context = AppUtil.getActivity();
        if (context != null && msg != null && !msg.isEmpty()) {
            ToastUtil.Toast(context, msg);
        }
    }
}
