package com.miretix.okhttplib;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpManager {
    final static ConcurrentHashMap<String, Call> callMap = new ConcurrentHashMap<>();
    static OkHttpClient.Builder okHttpClient;
    static OkhttpResponseListener responseListener;
    final static Object o = new Object();
    final static Object clientLock = o;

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
        responseListener = listener;
        try {
            Field field = responseListener.getJsonCls().getDeclaredField(responseListener.getDataField());
            field.setAccessible(true);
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
        String baseUrl = OkhttpParam.getFullUrl(methodName);
        if (callMap.containsKey(baseUrl)) {
            Call call = callMap.get(baseUrl);
            if (call != null) {
                call.cancel();
            }
            callMap.remove(baseUrl);
        }
    }

    /**
     * 添加拦截器
     *
     * @param interceptor 拦截器
     */
    public static void addInterceptor(final Interceptor interceptor) {
        new Thread(() -> {
            synchronized (o) {//加锁 防止线程问题
                try {
                    if (okHttpClient == null) {//注意 防止 主界面在 onCreate中已经不是null了
                        o.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                okHttpClient.addInterceptor(interceptor);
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
            synchronized (o) {//加锁 防止线程问题
                try {
                    if (okHttpClient == null) {//注意 防止 主界面在 onCreate中已经不是null了
                        o.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                okHttpClient.addNetworkInterceptor(interceptor);
            }
        }).start();
    }

    /**
     * 添加拦截器,在onCreate中使用
     */
    public static void usedCookieInterceptor(final Context context) {
        new Thread(() -> {
            synchronized (o) {//加锁 防止线程问题
                try {
                    if (okHttpClient == null) {//注意 防止 主界面在 onCreate中已经不是null了
                        o.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                okHttpClient.addInterceptor(chain -> {//拦截器
                    Response originalResponse = chain.proceed(chain.request());//接受到的cookie
                    List<String> cookieList = originalResponse.headers("Set-Cookie");//获取名称为Set-Cookie的集合
                    if (!cookieList.isEmpty()) {//不为空,就需要保存起来
                        HashSet<String> setCookie = new HashSet<>(cookieList);
                        context.getSharedPreferences(context.getPackageName() + ".OkhttpCookies"
                                , Context.MODE_PRIVATE).edit().putStringSet("cookie", setCookie).apply();
                    }
                    return originalResponse;
                });
                okHttpClient.addInterceptor(chain -> {//拦截器
                    Request.Builder builder = chain.request().newBuilder();//会将保存的cookie set集合添加到header当中

                    Set<String> preferences = context.getSharedPreferences(context.getPackageName() + ".OkhttpCookies"
                            , Context.MODE_PRIVATE).getStringSet("cookie", new HashSet<>());

                    if (preferences != null) {
                        for (String cookie : preferences) {
                            builder.addHeader("Cookie", cookie);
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
        context.getSharedPreferences(context.getPackageName() + ".OkhttpCookies", Context.MODE_PRIVATE)
                .edit().remove("cookie").apply();
    }
}
