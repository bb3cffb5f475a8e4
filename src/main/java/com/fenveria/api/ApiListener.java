package com.fenveria.api;

/**
 * 接口回调，在主线程
 *
 * @param <T> data 的类型
 */
public interface ApiListener<T> {
    void onSuccess(T data);

    /**
     * @param method 接口路径
     * @param error  错误信息；超时为 "timeout"
     */
    void onError(String method, String error);
}
