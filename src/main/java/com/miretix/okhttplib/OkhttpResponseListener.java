package com.miretix.okhttplib;

/**
 * Global response handler: it decides whether a parsed response counts as success and which field
 * becomes the data.
 */
public abstract class OkhttpResponseListener<T> {
    private final Class<?> jsonCls;
    private final String dataField;

    /**
     * 接口响应数据的格式
     *
     * @param clz       例如：Student.class
     * @param dataField clz中的字段名,该字段的值作为onSuccess()的data返回
     */
    public OkhttpResponseListener(Class<?> clz, String dataField) {
        this.jsonCls = clz;
        this.dataField = dataField;
    }

    /**
     * 请求成功回调方法
     *
     * @param responseResult 接口响应数据原始字符串
     * @return 返回true就成功, 返回false则回调onError()
     */
    public abstract boolean onResponse(String interfaceUrl, String responseResult, T responseData);

    /**
     * 请求错误回调方法
     *
     * @param responseResult 接口响应数据原始字符串
     * @return json解析异常时, 返回true则调用onSuccess()且data为null, 返回false则回调onError()
     */
    public abstract boolean onError(String interfaceUrl, String responseResult, String errorMessage);

    public Class<?> getJsonCls() {
        return jsonCls;
    }

    public String getDataField() {
        return dataField;
    }
}
