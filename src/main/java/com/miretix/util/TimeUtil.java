/*
 * Formats the current time with a given pattern, and a count of seconds as hours, minutes and
 * seconds.
 */
package com.miretix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 时间工具
 */
public class TimeUtil {

    /**
     * 按格式返回当前时间，例如 "yyyyMMddHHmmssSSS"
     */
    public static String getCurrTime(String pattern) {
        // A new formatter is made per call, so no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 秒数转成 "HH:mm:ss"，每段两位，例如 3725 -> "01:02:05"
     */
    public static String showTimeMode(long seconds) {
        // Hours do not wrap at 24 and may exceed two digits: 90000 gives "25:00:00".
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }
}
