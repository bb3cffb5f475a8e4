/*
 * Layout helpers for views: finding the activity's content root, hiding the soft keyboard, setting
 * layout params and margins, and reading a view's size after layout.
 */
package com.miretix.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Description: 视图布局辅助
 */
public class HolderUtil {

    /**
     * Activity的内容根布局（android.R.id.content），其第0个子View是setContentView的布局
     */
    public static ViewGroup getRootLayout(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any attached view in that window works; flag
        // 0 sets no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 设置宽高（-1 MATCH_PARENT，-2 WRAP_CONTENT）、权重和gravity；
     * 父布局是FrameLayout时用FrameLayout.LayoutParams，否则用LinearLayout.LayoutParams
     */
    public static void setLayoutParams(View view, int width, int height, int weight, int gravity) {
        // The params type follows the current parent, so call this after the view is added; a view
        // with no parent gets LinearLayout params, and under a FrameLayout the weight is not used.
        if (view.getParent() instanceof FrameLayout) {
            view.setLayoutParams(new FrameLayout.LayoutParams(width, height, gravity));
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
            // NO_GRAVITY keeps the default (-1), so the parent's gravity applies
            if (gravity != Gravity.NO_GRAVITY) params.gravity = gravity;
            view.setLayoutParams(params);
        }
    }

    /**
     * 设置外边距（像素），需已有MarginLayoutParams
     */
    public static void setMargin(View view, int left, int top, int right, int bottom) {
        // The cast throws if the params are not MarginLayoutParams, and a NullPointerException
        // follows if none are set yet.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * 布局完成后回调View的宽高
     */
    public static void getWidthAndHeight(final View view, final HolderCallback callback) {
        // post runs after the pending layout pass, so the measured size is available; before the
        // view is attached, the task waits until it attaches.
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onHolderCallback(view.getWidth(), view.getHeight());
            }
        });
    }

    public interface HolderCallback {
        void onHolderCallback(int width, int height);
    }
}
