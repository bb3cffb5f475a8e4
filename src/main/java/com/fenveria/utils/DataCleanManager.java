/*
 * Delegates cache size and clearing to PhoneUtil and passes on any exception from the size lookup.
 */
package com.fenveria.utils;

import android.content.Context;

import com.miretix.util.PhoneUtil;

/**
 * 缓存大小与清除：应用的内部和外部缓存目录
 */
public class DataCleanManager {

    /**
     * 缓存大小，例如 "1.20M"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        return PhoneUtil.getTotalCacheSize(context);
    }

    /**
     * 清除缓存
     */
    public static void clearAllCache(Context context) {
        PhoneUtil.clearAllCache(context);
    }
}
