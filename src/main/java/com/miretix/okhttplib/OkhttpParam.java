/*
 * Builds the URL and parameter set for one request, with process-wide defaults kept in statics: a
 * host joined onto relative paths, public params copied into each new instance, shared headers,
 * and a token key, value and placement flag. Instances are filled through chained addParams and
 * removeParams calls, and getParams returns a typed copy. getSign signs a parameter map by sorting
 * it by key, joining entries with "&", appending "#" and a secret, and taking the uppercase hex
 * MD5.
 */
package com.miretix.okhttplib;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 参数
 */
public class OkhttpParam {
    /**
     * Filled from publicParamMap in the constructor, so public params added later do not reach
     * existing instances.
     */
    private final HashMap<String, Object> paramMap = new HashMap<>();
    private static final HashMap<String, Object> publicParamMap = new HashMap<>();
    /**
     * Static, so every instance shares these headers and getHeaderMap returns this same map.
     */
    private static final HashMap<String, Object> headerMap = new HashMap<>();
    private String url;
    private static OkhttpParam okhttpParam;
    private static String host;


    static String tokenKey = null;
    static String tokenValue = null;
    static boolean isHeaderForToken = false;

    public OkhttpParam(String interfaceUrl) {//参数 保证有值
        // Each construction replaces the static okhttpParam with the newest instance.
        okhttpParam = this;
        this.interfaceUrl = interfaceUrl;
        paramMap.clear();
        this.url = getFullUrl(interfaceUrl);
        paramMap.putAll(publicParamMap);//重新添加公用的参数
    }

    String interfaceUrl;


    public OkhttpParam(String method, Object... args) {//参数 保证有值
        okhttpParam = this;
        // For example ("user/%d", 5) gives "user/5".
        String interfaceUrl = String.format(Locale.US, method, args);//地址中的数字不随系统语言变成非ASCII数字
        this.url = getFullUrl(interfaceUrl);
        // Unlike the one-argument constructor, interfaceUrl here holds the full URL, not the path
        // as given.
        this.interfaceUrl = this.url;
        paramMap.clear();
        paramMap.putAll(publicParamMap);//重新添加公用的参数
    }

    public static String getFullUrl(String url) {
        if (!(url.startsWith("https://") || url.startsWith("http://") || url.startsWith("www")) && (host != null && !TextUtils.isEmpty(host))) {
            boolean hostEnd = host.endsWith("/");
            boolean urlStart = url.startsWith("/");
            // The static host itself is rewritten so exactly one slash separates it from the path,
            // for this and later calls.
            if (hostEnd && urlStart) {
                host = host.substring(0, host.length() - 1);
            } else if (!hostEnd && !urlStart) {
                host += "/";
            }
            url = host + url;
        }
        return url.trim();
    }

    /**
     * 图片地址直连
     *
     * @param url 拼接
     * @return url
     */
    public static String getImgSpliceUrl(String url) {
        return getFullUrl(url);
    }

    public static void setHost(String host) {
        OkhttpParam.host = host;
    }


    public static void addPublicParam(String key, Object value) {
        publicParamMap.put(key, value);
    }

    public static void addHeader(String key, Object value) {
        headerMap.put(key, value);
    }

    public static void setToken(String key, String value, boolean isHeader) {
        tokenKey = key;
        tokenValue = value;
        isHeaderForToken = isHeader;
    }

    public static void clearToken() {
        tokenKey = null;
        tokenValue = null;
    }

    public OkhttpParam addParams(String key, Object value) {
        paramMap.put(key, value);
        return this;
    }

    public OkhttpParam removeParams(String key) {
        if (!TextUtils.isEmpty(key)) {
            paramMap.remove(key);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> HashMap<String, T> getParams(Class<T> tClass) {
        HashMap<String, Object> params = paramMap;
        HashMap<String, T> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            // For String, values pass through String.valueOf, so null becomes "null"; otherwise
            // the cast is unchecked and a wrong type fails only when read.
            if (tClass.getSimpleName().equals("String")) {
                hashMap.put(key, (T) String.valueOf(entry.getValue()));
            } else {
                hashMap.put(key, (T) entry.getValue());
            }
        }
        return hashMap;
    }

    /**
     * 签名
     * 1、先lsit化
     * 2、调用sort方法，它会根据Comparator进行排序
     * 3、 键值对按照键的字典进行排序
     *
     * @param secretKey 秘钥
     * @param hashMap   请求参数
     * @return 签名结果
     */
    public static String getSign(String secretKey, HashMap<String, Object> hashMap) {
        List<Map.Entry<String, Object>> list = new ArrayList<>(hashMap.entrySet());
        // Sorting by key makes insertion order irrelevant: {b=2, a=1} with secret k hashes
        // "a=1&b=2#k".
        Collections.sort(list, (o1, o2) -> (o1.getKey()).compareTo(o2.getKey()));
        StringBuilder temp = new StringBuilder();//记录整个参数
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<String, Object> stringEntry = list.get(i);
            if (i != 0) {
                temp.append("&");
            }
            // HashMap entries print as key=value.
            temp.append(stringEntry.toString());
        }
        temp.append("#").append(secretKey);
        //md5
        return getMd5(temp.toString()).toUpperCase();
    }

    HashMap<String, Object> getHeaderMap() {
        return headerMap;
    }

    String getUrl() {
        return url;
    }

    HashMap<String, Object> getParamMap() {
        return paramMap;
    }

    static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    // MD5 摘要, 以小写十六进制返回
    private static String getMd5(String str) {
        String md5 = "";
        try {
            byte[] btInput = str.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] hexChars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // High nibble first, masked after the unsigned shift; byte 0xAB gives 'A' then
                // 'B', lowercased at return.
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            md5 = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5.toLowerCase();
    }

}
