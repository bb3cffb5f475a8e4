/*
 * Converts dp to pixels and reports the display size in pixels, all from the context's
 * DisplayMetrics.
 */
package com.miretix.util;

import android.content.Context;

/**
 * Description: 屏幕尺寸与单位换算
 */
public class ScreenUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results: 10 dp at density 2.75 is 27.5, plus
        // 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidthPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getHeightPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
