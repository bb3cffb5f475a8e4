/*
 * Interprets raw input timing for screens: a double back press to exit, long-press stages from key
 * repeats, a fast-click filter, and telling a single click from a double click. build hands out
 * one shared instance per tag, and that instance keeps the click count, timestamps and Handler
 * used by these checks. Delayed resets and single-click callbacks are posted to the Handler, so a
 * later call can cancel a pending single click.
 */
package com.miretix.util;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

/**
 * <p>这是一个快速点击检测工具</p>
 */

public class ClickUtil {

    /**
     * The shared instance belongs to whichever tag called build last.
     */
    private static ClickUtil mInstance;
    private static int lastUniqueTag;
    private boolean isExit, isLongClickFinish;
    private long lastClickTime;
    /**
     * The Handler is tied to the looper of the thread that first builds the instance.
     */
    private Handler mHandler = new Handler();
    private ClickSumListener listener;
    public static final int LONG_CLICK_START = 0;
    public static final int LONG_CLICK_ING = -1;
    public static final int LONG_CLICK_FINISH = 1;
    private int clickSum = 0;

    private ClickUtil() {
    }

    /**
     * 构建
     */
    public static ClickUtil build(int uniqueTag) {
        // A new instance is made when there is none yet or the tag differs from the last one.
        // Switching tags drops the previous instance's state for all callers.
        if (mInstance == null || lastUniqueTag != uniqueTag) {
            mInstance = new ClickUtil();
            lastUniqueTag = uniqueTag;
        }
        return mInstance;
    }

    /**
     * 检查是否退出
     */
    public boolean isExit(Activity activity, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press shows a toast and opens a 2 s window. A second press inside it
            // finishes the activity and kills the process 1 s later.
            if (!isExit) {
                isExit = true;
                ToastUtil.Toast(activity, "再次点击退出");
                mHandler.postDelayed(() -> isExit = false, 2000);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.finishAndRemoveTask();
                } else {
                    activity.finish();
                }
                mHandler.postDelayed(() -> System.exit(0), 1000);
            }
            // Returning true for back tells the caller the key is consumed; other keys return
            // false.
            return true;
        }
        return false;
    }

    /**
     * 检查是否退出
     */
    public boolean isExit(int keyCode, ClickSumListener listener) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same 2 s window as above, but the caller decides what the single and double press
            // mean.
            if (!isExit) {
                isExit = true;
                if (listener != null) listener.onSingleClick();
                mHandler.postDelayed(() -> isExit = false, 2000);
            } else {
                if (listener != null) listener.onDoubleClick();
            }
            return true;
        }
        return false;
    }

    /**
     * 长按监听抬起与按下
     */
    public int longClick(KeyEvent event, int longTime) {
        // Return values: a fresh down gives START, the repeat whose count equals longTime gives
        // FINISH, and after that every event, including the up, gives -999 until the next fresh
        // down. Everything else gives ING. With longTime 20, repeats 1 to 19 give ING and repeat
        // 20 gives FINISH.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            isLongClickFinish = false;
            return LONG_CLICK_START;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == longTime) {
            isLongClickFinish = true;
            return LONG_CLICK_FINISH;
        } else if (isLongClickFinish) {
            return -999;
        }

        return LONG_CLICK_ING;
    }

    /**
     * 连续点击判断
     */
    public boolean isFastClick(int time) {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        // lastClickTime moves only on accepted clicks. With time 500 and clicks at 0, 300 and 600
        // ms, 300 is fast and 600 is accepted because it is measured from 0.
        if ((currentClickTime - lastClickTime) < time) {
            flag = true;
        } else {
            lastClickTime = currentClickTime;
        }
        return flag;
    }

    /**
     * 单击或者双击
     *
     * @param listener 监听事件
     */
    public void clickOneOrTwo(View view, ClickSumListener listener) {
        // Removing all pending callbacks cancels a waiting single click, so a second click inside
        // 300 ms becomes a double click.
        mHandler.removeCallbacksAndMessages(null);

        // 只用注册一次
        if (this.listener == null) {
            this.listener = listener;
            if (view != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ++clickSum;
                        clickOneOrTwo(view, ClickUtil.this.listener);
                    }
                });
        }

        // With a null view each direct call counts as one click; the view's click handler counts
        // its own clicks before calling back in.
        if (view == null) ++clickSum;

        // The first click waits 300 ms for a second; if none comes, the count resets and
        // onSingleClick fires.
        if(clickSum == 1){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 单击事件
                    clickSum = 0;
                    if (ClickUtil.this.listener != null)
                        ClickUtil.this.listener.onSingleClick();
                }
            }, 300);
        } else if(clickSum == 2){
            // 双击事件
            clickSum = 0;
            if (ClickUtil.this.listener != null)
                ClickUtil.this.listener.onDoubleClick();
        }
    }

    public interface ClickSumListener {
        void onSingleClick();
        void onDoubleClick();
    }
}
