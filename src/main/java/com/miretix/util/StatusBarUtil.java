/*
 * Colours the status bar and measures, in pixels, both the status bar and the gap between it and
 * the window's content area.
 */
package com.miretix.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Description: 状态栏
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarTint(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with the translucent flag cleared and the
        // bar-background flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 状态栏高度（像素），取系统的status_bar_height
     */
    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, and the height is then 0.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 标题栏高度（像素）：内容区顶部与状态栏底部之间的距离
     */
    public static int getTitleBarHeight(Activity activity) {
        View content = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int[] location = new int[2];
        // The screen position is known only after layout; before it, the top is 0 and the clamp
        // below returns 0.
        content.getLocationOnScreen(location);
        return Math.max(0, location[1] - getStatusBarHeight(activity));
    }
}
