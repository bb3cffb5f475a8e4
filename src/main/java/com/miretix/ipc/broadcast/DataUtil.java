/*
 * Builds and opens the same two-layer encrypted envelope through a singleton. packaging encrypts
 * the text, wraps it in a MessageBodyBean sent from "phone" and encrypts the JSON. parse reverses
 * both layers and stores the envelope's sender in from.
 */
package com.miretix.ipc.broadcast;

import android.text.TextUtils;

import org.json.JSONException;

/**
 * 数据处理模块
 */
public class DataUtil {
    private static DataUtil instance;

    /**
     * Holds "android" until the first parse, after which it holds the sender of the last parsed
     * message.
     */
    private String from = "android";

    private DataUtil() {
    }

    public static DataUtil getInstance() {
        if (instance == null) {
            synchronized (DataUtil.class) {
                if (instance == null) {
                    instance = new DataUtil();
                }
            }
        }

        return instance;
    }

    public String packaging(String msg) throws JSONException {
        return packaging("game", msg);
    }

    private String packaging(String to, String msg) throws JSONException {
        // An empty or null target falls back to the from field.
        String receiver = TextUtils.isEmpty(to) ? this.from : to;
        MessageBodyBean messageBodyBean = new MessageBodyBean("phone", receiver, CipherUtil.encryptData2DES(msg));

        return CipherUtil.encryptData2DES(messageBodyBean.toJson());
    }

    public String parse(String originalData) throws JSONException {
        String content = CipherUtil.decryptData2DES(originalData);
        MessageBodyBean messageBodyBean = JsonUtil.parseJson(content);
        // This overwrites the fallback receiver that packaging reads when its target is empty.
        from = messageBodyBean.getFrom();

        return CipherUtil.decryptData2DES(messageBodyBean.getContent());
    }

}
