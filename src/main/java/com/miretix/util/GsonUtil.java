/*
 * Turns any object into JSON text through one shared Gson instance.
 */
package com.miretix.util;

import com.google.gson.Gson;

/**
 * Description: Gson转换
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
