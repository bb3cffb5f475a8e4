/*
 * Maps the five envelope fields (id, send time, sender, receiver and content) to and from a JSON
 * object. parseJson needs every field present, because getString and getLong throw JSONException
 * for a missing key.
 */
package com.miretix.ipc.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json处理模块
 */
public class JsonUtil {

    public static MessageBodyBean parseJson(String value) throws JSONException {
        JSONObject jsonObject = new JSONObject(value);

        String id = jsonObject.getString("");
        // The value must be a number or a string that converts to one, otherwise getLong throws
        // JSONException.
        long timeSend = jsonObject.getLong("timeSend");
        String from = jsonObject.getString("from");
        String to = jsonObject.getString("");
        String content = jsonObject.getString("content");

        return new MessageBodyBean(id, timeSend, from, to, content);
    }

    public static String toJson(String id, long timeSend, String from, String to, String content) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("", id);
        jsonObject.put("timeSend", timeSend);
        jsonObject.put("from", from);
        jsonObject.put("", to);
        jsonObject.put("content", content);

        return jsonObject.toString();
    }
}
