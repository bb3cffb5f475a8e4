/*
 * Wraps one SharedPreferences file, chosen by name or by the package name, behind boolean and
 * string getters and setters.
 */
package com.miretix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: SharedPreferences存取
 */
public class SPUtil {
    private final SharedPreferences sp;

    private SPUtil(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * 以包名为文件名的默认存储
     */
    public static SPUtil get(Context context) {
        // The package name is the file name, so all callers of this overload share one file.
        return get(context, context.getPackageName());
    }

    /**
     * 指定文件名的存储
     */
    public static SPUtil get(Context context, String name) {
        // MODE_PRIVATE limits the file to this app; each get call makes a new wrapper.
        return new SPUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setSP(String key, boolean value) {
        // apply writes to disk in the background, while later reads through sp already see the
        // value; each setter opens its own editor.
        sp.edit().putBoolean(key, value).apply();
    }

    public void setSP(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
