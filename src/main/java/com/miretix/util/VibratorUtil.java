/*
 * Vibrates through the system Vibrator only while an on/off flag is set. init must run first to
 * get the service and load the flag saved under "isEnableVibrator", and toggle saves each change.
 */
package com.miretix.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Description: 震动模块，默认开启
 */
public class VibratorUtil {
    private static Context context;
    private static Vibrator vibrator;
    private static boolean isEnable = true;

    public static boolean init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        VibratorUtil.context = context;
        if (vibrator == null) {
            return false;
        }
        // Uses the current flag as the default when nothing is stored; the flag starts as true.
        isEnable = SPUtil.get(context).getBoolean("isEnableVibrator", isEnable);
        return true;
    }

    public static void toggle() {
        isEnable = !isEnable;
        if (context != null)
            SPUtil.get(context).setSP("isEnableVibrator", isEnable);
        if (!isEnable) {
            vibratorCancel();
        }
    }

    public static boolean isEnable() {
        return isEnable;
    }

    public static void setIsEnable(boolean isEnable) {
        // Unlike toggle, this neither saves the flag nor stops a running vibration.
        VibratorUtil.isEnable = isEnable;
    }

    /**
     * 直接震动milliseconds毫秒
     */
    public static void vibrate(long milliseconds) {
        if (vibrator != null && isEnable) {
            vibrator.vibrate(milliseconds);//执行震动
        }
    }

    /**
     * pattern：交替的等待/震动时长（毫秒），从等待开始。
     * repeat：从pattern的该下标开始重复；设置成-1，不重复。
     */
    public static void vibrate(long[] pattern, int repeat) {
        // For example, pattern {0, 200, 100, 200} with repeat -1 starts at once, vibrates 200 ms,
        // pauses 100 ms, vibrates 200 ms, and then stops.
        if (vibrator != null && isEnable) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void vibratorCancel() {
        if (vibrator != null)
            vibrator.cancel();
    }
}
