/*
 * Wraps android.util.Log with a single global tag and an on/off switch, and prefixes each message
 * with the calling file, method and line. Each public level method passes a level string to
 * createLogcat. createLogcat reads the caller from the stack, turns Maps and Collections into
 * comma-joined GsonUtil output, and prints chunks of singleLineCount characters to Logcat or to
 * System.err/out. Output stays off until tag() is called with isDebug true. Caller details sit in
 * static fields, and createLogcat is synchronized, so they are written and read within one call.
 */
package com.miretix.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class LogUtil {

    /**
     * 单行最大字符数, 超出则分段打印
     */
    private static int singleLineCount = 2000;

    /**
     * Defaults to false, so nothing prints before tag() enables it.
     */
    private static boolean isShow;

    /**
     * The tag is set by tag(); the three fields below are overwritten on each log call by
     * getMethodNames.
     */
    private static String  tag;
    private static String  fileName;
    private static String  methodName;
    private static int     lineNumber;

    public static void tag(String TAG, boolean isDebug) {
        tag = TAG;
        isShow = isDebug;
    }

    public static void tag(String TAG, int maxLogcatSingleLineCount, boolean isDebug) {
        tag = TAG;
        isShow = isDebug;
        // Sets the chunk length used by createLogcat.
        singleLineCount = maxLogcatSingleLineCount;
    }

    public static boolean isShow() {
        return isShow;
    }

    public static void e(Object msg) {
        createLogcat("e", msg);
    }

    public static void w(Object msg) {
        createLogcat("w", msg);
    }

    public static void i(Object msg) {
        createLogcat("i", msg);
    }

    public static void d(Object msg) {
        createLogcat("d", msg);
    }

    public static void v(Object msg) {
        createLogcat("v", msg);
    }

    public static void err(Object msg) {
        createLogcat("err", msg);
    }

    public static void out(Object msg) {
        createLogcat("out", msg);
    }

    private static synchronized void createLogcat(String logLv, Object msg) {
        // The stack is read before the isShow check, so this cost is paid even when logging is
        // off.
        getMethodNames();
        if (!isShow) return;
        String finalLogMsg = String.valueOf(msg);
        // Each entry becomes "key:value,". An ArrayList value becomes its elements joined by
        // commas, then the last comma of the whole text is cut, so {a=[x,y], b=1} reads as
        // a:x,y,b:1 in GsonUtil form.
        if (msg instanceof Map) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) msg).entrySet()) {
                builder.append(entry.getKey()).append(":");
                if (entry.getValue() instanceof ArrayList) {
                    ArrayList<?> arrayList = (ArrayList<?>) entry.getValue();
                    StringBuilder listBuilder = new StringBuilder();
                    for (Object o : arrayList) {
                        listBuilder.append(GsonUtil.toJson(o)).append(",");
                    }
                    builder.append(listBuilder.length() > 0 ? listBuilder.subSequence(0, listBuilder.lastIndexOf(",")) : "").append(",");
                } else {
                    builder.append(GsonUtil.toJson(entry.getValue())).append(",");
                }
            }
            finalLogMsg = builder.length() > 0 ? builder.substring(0, builder.lastIndexOf(",")) : "";
        }
        // A Map is not a Collection, so at most one of these two blocks rewrites the message.
        if (msg instanceof Collection) {
            Collection<?> collection = (Collection<?>) msg;
            StringBuilder builder = new StringBuilder();
            for (Object o : collection) {
                builder.append(GsonUtil.toJson(o)).append(",");
            }
            finalLogMsg = builder.length() > 0 ? builder.substring(0, builder.lastIndexOf(",")) : "";
        }
        // Trace with 4500 characters and a chunk length of 2000: characters 0 to 2000 print first,
        // then 2000 to 4000, then 4500 is at most 6000, so 4000 to 4500 prints and the loop stops.
        // After 100 chunks the loop ends, and any text beyond that is not printed.
        for (int i = 0, startIndex = 0, endIndex = finalLogMsg.length(), chunkEnd = singleLineCount; i < 100; i++) {
            if (endIndex <= chunkEnd) {
                String entry = String.format(Locale.getDefault(), "%s > %s(%d) >> %s", fileName, methodName, lineNumber, finalLogMsg.substring(startIndex, endIndex));
                switch (logLv) {
                    case "e":
                        Log.e(tag, entry);
                        break;
                    case "w":
                        Log.w(tag, entry);
                        break;
                    case "i":
                        Log.i(tag, entry);
                        break;
                    case "d":
                        Log.d(tag, entry);
                        break;
                    case "v":
                        Log.v(tag, entry);
                        break;
                    case "err":
                        // Console output has no Log tag, so the tag is written into the text.
                        entry = String.format("%s >>> %s", tag, entry);
                        System.err.println(entry);
                        break;
                    case "out":
                        entry = String.format("%s >>> %s", tag, entry);
                        System.out.println(entry);
                        break;
                }
                break;
            }
            String entry = String.format(Locale.getDefault(), "%s > %s(%d) >> %s", fileName, methodName, lineNumber, finalLogMsg.substring(startIndex, chunkEnd));
            switch (logLv) {
                case "e":
                    Log.e(tag, entry);
                    break;
                case "w":
                    Log.w(tag, entry);
                    break;
                case "i":
                    Log.i(tag, entry);
                    break;
                case "d":
                    Log.d(tag, entry);
                    break;
                case "v":
                    Log.v(tag, entry);
                    break;
                case "err":
                    entry = String.format("%s >>> %s", tag, entry);
                    System.err.println(entry);
                    break;
                case "out":
                    entry = String.format("%s >>> %s", tag, entry);
                    System.out.println(entry);
                    break;
            }
            // The next chunk starts where this one ended.
            startIndex = chunkEnd;
            chunkEnd = chunkEnd + singleLineCount;
        }
    }

    private static void getMethodNames() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        //获取调用Log方法的类名/方法名/行数
        fileName = stackTrace[5].getFileName();
        methodName = stackTrace[5].getMethodName();
        lineNumber = stackTrace[5].getLineNumber();
    }
}
