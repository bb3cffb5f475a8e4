/*
 * Keeps process-wide HTTP state in statics: calls keyed by full URL, a client builder, and the
 * listener describing the response structure, whose data field addResponse checks by reflection.
 * Interceptor registration runs on a new thread that holds clientLock and waits on it while
 * clientBuilder is null, so these methods return at once. Cookies live in a SharedPreferences file
 * named after the package, which usedCookieInterceptor writes and reads and clearCookie empties.
 */
package com.miretix.okhttplib;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpManager {
    /**
     * Keyed by the full URL that OkhttpParam.getFullUrl produces, which is how cancelOkhttp finds
     * a call.
     */
    final static ConcurrentHashMap<String, Call> callMap = new ConcurrentHashMap<>();
    static OkHttpClient.Builder clientBuilder;
    static OkhttpResponseListener responseListener;
    final static Object clientLock = new Object();

    private OkhttpManager() {
    }//1.构造函数私有

    //2.提供①一个静态方法
    public static OkhttpRequest ok() {
        return new OkhttpRequest();
    }

    /**
     * 设置接口返回的数据结构
     *
     * @param listener 接口数据结构
     */
    public static void addResponse(OkhttpResponseListener listener) {
        // Stored before validation, so it stays set even if the checks fail; the checks print a
        // JsonStateException instead of throwing it.
        responseListener = listener;
        try {
            Field field = responseListener.getJsonCls().getDeclaredField(responseListener.getDataField());
            field.setAccessible(true);
            // getDeclaredField sees only fields declared on that class itself, and the lowercased
            // simple name must equal "string".
            String type = field.getType().getSimpleName().toLowerCase();
            if (!type.equals("string")) {
                try {
                    throw new JsonStateException(String.format("%s 请使用String类型", responseListener.getDataField()));
                } catch (JsonStateException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchFieldException e) {
            try {
                throw new JsonStateException(String.format("未找到: %s", responseListener.getDataField()));
            } catch (JsonStateException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 根据方法名取消请求
     *
     * @param methodName 方法名
     */
    public static void cancelOkhttp(String methodName) {
        String url = OkhttpParam.getFullUrl(methodName);
        if (callMap.containsKey(url)) {
            Call call = callMap.get(url);
            if (call != null) {
                call.cancel();
            }
            callMap.remove(url);
        }
    }

    /**
     * 添加拦截器
     *
     * @param interceptor 拦截器
     */
    public static void addInterceptor(final Interceptor interceptor) {
        // Each call starts its own thread, so interceptors from separate calls may be added in any
        // order.
        new Thread(() -> {
            synchronized (clientLock) {//加锁 防止线程问题
                try {
                    if (clientBuilder == null) {//注意 防止 主界面在 onCreate中已经不是null了
                        clientLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clientBuilder.addInterceptor(interceptor);
            }
        }).start();
    }

    /**
     * 添加拦截器
     *
     * @param interceptor 拦截器
     */
    public static void addNetworkInterceptor(final Interceptor interceptor) {
        new Thread(() -> {
            synchronized (clientLock) {//加锁 防止线程问题
                try {
                    if (clientBuilder == null) {//注意 防止 主界面在 onCreate中已经不是null了
                        clientLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clientBuilder.addNetworkInterceptor(interceptor);
            }
        }).start();
    }

    /**
     * 添加拦截器,在onCreate中使用
     */
    public static void usedCookieInterceptor(final Context context) {
        //拦截器存于静态的builder中,只持有Application的SharedPreferences,不持有Activity
        final SharedPreferences cookieSp = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".OkhttpCookies"
                , Context.MODE_PRIVATE);
        // Both cookie interceptors are added in one locked block, so the saving one always
        // precedes the sending one.
        new Thread(() -> {
            synchronized (clientLock) {//加锁 防止线程问题
                try {
                    if (clientBuilder == null) {//注意 防止 主界面在 onCreate中已经不是null了
                        clientLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Added first, so it runs outermost: proceed() passes through the sending
                // interceptor, then Set-Cookie headers of the response are stored.
                clientBuilder.addInterceptor(chain -> {//拦截器
                    Response originalResponse = chain.proceed(chain.request());//接受到的cookie
                    HttpUrl url = originalResponse.request().url();
                    SharedPreferences.Editor editor = cookieSp.edit();
                    for (Cookie cookie : Cookie.parseAll(url, originalResponse.headers())) {//按域名、路径和名称各存一条,只替换同一个cookie
                        // Key is domain, path, a space and name, e.g. "h/ sid"; the value keeps
                        // the request URL ahead of the cookie text.
                        editor.putString(cookie.domain() + cookie.path() + " " + cookie.name(), url + " " + cookie);
                    }
                    editor.apply();
                    return originalResponse;
                });
                clientBuilder.addInterceptor(chain -> {//拦截器
                    Request.Builder builder = chain.request().newBuilder();//会将保存的cookie中属于此地址且未过期的添加到header当中

                    for (Object saved : cookieSp.getAll().values()) {
                        if (saved instanceof String) {//旧版存的"cookie"集合没有来源地址,不再发送
                            String[] urlAndCookie = ((String) saved).split(" ", 2);
                            Cookie cookie = Cookie.parse(HttpUrl.get(urlAndCookie[0]), urlAndCookie[1]);
                            // Cookie.parse returns null for text it rejects; matches applies this
                            // request URL's domain, path and scheme rules.
                            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(chain.request().url())) {
                                builder.addHeader("Cookie", cookie.name() + "=" + cookie.value());
                            }
                        }
                    }
                    return chain.proceed(builder.build());
                });
            }
        }).start();
    }

    /**
     * 清除cookie
     */
    public static void clearCookie(final Context context) {
        // Empties the file the cookie interceptors use; they stay installed and find no cookies on
        // later requests.
        context.getSharedPreferences(context.getPackageName() + ".OkhttpCookies", Context.MODE_PRIVATE)
                .edit().clear().apply();
    }
}
