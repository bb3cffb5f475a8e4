/*
 * Shows a countdown on a text view, driven by android.os.CountDownTimer, after a fixed label,
 * either as plain seconds or as an H:MM:SS string with optional days. setTime stores the total and
 * renders it, and start runs the timer from that total. Each tick records the remaining
 * milliseconds, so pause can cancel the timer and resume can restart it from there. The listener
 * receives every tick and the finish; on finish the view shows zero and calls stop, so a later
 * start can create a new timer.
 */
package com.miretix.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Description:
 * 倒计时控件
 *
 */

public class CountdownTextView extends AppCompatTextView {
    /**
     * Non-null only while a countdown runs; startTimerTask refuses to start while it is set, and
     * both stop and pause clear it.
     */
    private CountDownTimer countDownTimer;
    private String label;
    /**
     * isShowDay only affects formatTime, and within this class formatTime is used only when
     * isShowDateFormat is true.
     */
    private boolean isShowDay;
    private boolean isShowDateFormat;
    /**
     * 是否暂停
     */
    private boolean isPause;
    /**
     * 剩余毫秒数
     */
    private long remainingMs;
    /**
     * 总毫秒数
     */
    private long sumTimeMs;
    /**
     * 倒计时监听器
     */
    private OnCountdownListener listener;

    public CountdownTextView(Context context) {
        this(context, null);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes are read by plain name with a null namespace rather than through a
            // styleable; with no attrs, as from the one-argument constructor, no initial text is
            // set.
            label = attrs.getAttributeValue(null, "label");
            isShowDay = attrs.getAttributeBooleanValue(null, "isShowDay", false);
            isShowDateFormat = attrs.getAttributeBooleanValue(null, "isShowDateFormat", false);
            if (TextUtils.isEmpty(label)) {
                label = "";
            }
            if (isShowDateFormat) {
                setText(String.format("%s%s", label, formatTime(0)));
            } else {
                setText(String.format("%s0", label));
            }
        }
    }

    /**
     * 启动定时任务
     *
     * @param milliseconds 毫秒数
     */
    private void startTimerTask(long milliseconds) {
        if (countDownTimer != null) {
            return;
        }
        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saved so resume can restart from what is left; the shown seconds truncate, e.g.
                // 4999 ms shows 4.
                remainingMs = millisUntilFinished;
                if (TextUtils.isEmpty(label)) {
                    label = "";
                }
                if (isShowDateFormat) {
                    setText(String.format("%s%s", label, formatTime(millisUntilFinished / 1000)));
                } else {
                    setText(String.format(Locale.getDefault(), "%s%ds", label, millisUntilFinished / 1000));
                }
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (TextUtils.isEmpty(label)) {
                    label = "";
                }
                if (isShowDateFormat) {
                    setText(String.format("%s%s", label, formatTime(0)));
                } else {
                    setText(String.format("%s0", label));
                }
                // 释放控件
                stop();
                // Runs after stop, so a listener that calls start from onFinish gets a fresh
                // timer.
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * 设置倒计时监听器
     *
     * @param listener
     */
    public void setOnCountdownListener(OnCountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 设置倒计时文本
     *
     * @param milliseconds 毫秒数
     */
    public CountdownTextView setTime(long milliseconds) {
        // Only stores the total and renders it; a running timer keeps its own length. The text
        // uses the flags as they are now, so in a chain call setShowDateFormat and setIsShowDay
        // first.
        sumTimeMs = milliseconds;
        if (TextUtils.isEmpty(label)) {
            label = "";
        }
        if (isShowDateFormat) {
            setText(String.format("%s%s", label, formatTime(milliseconds / 1000)));
        } else {
            setText(String.format(Locale.getDefault(), "%s%ds", label, milliseconds / 1000));
        }
        return this;
    }

    /**
     * 是否显示天
     *
     * @param flag
     */
    public CountdownTextView setIsShowDay(boolean flag) {
        isShowDay = flag;
        return this;
    }

    /**
     * 是否按时分秒格式显示
     *
     * @param flag
     */
    public CountdownTextView setShowDateFormat(boolean flag) {
        isShowDateFormat = flag;
        return this;
    }

    /**
     * 启动定时任务
     */
    public void start() {
        // A zero total does nothing, and while paused start does nothing either; resume restarts a
        // paused count.
        if (sumTimeMs == 0)
            return;
        if (!isPause) {
            startTimerTask(sumTimeMs);
        }
    }

    /**
     * 停止定时任务
     */
    public void stop() {
        // Clears the pause flag as well, so the next start begins again from sumTimeMs.
        isPause = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 暂停定时任务
     */
    public void pause() {
        isPause = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 继续定时任务
     */
    public void resume() {
        // Restarts from remainingMs but leaves isPause true, so start stays ignored until stop
        // runs, which onFinish does.
        if (isPause) {
            startTimerTask(remainingMs);
        }
    }

    /**
     * 时间格式转化(时分秒转换)
     *
     * @param sumTime 秒数
     * @return formatTime 转换时间
     */
    public String formatTime(long sumTime) {
        // Splits seconds into days, hours, minutes and seconds; e.g. 90061 gives 1 day, 1 hour, 1
        // minute and 1 second, shown as 1天01:01:01 with isShowDay or 25:01:01 without.
        long sumDay = sumTime / 86400;
        long remainder = sumTime % 86400;
        long sumHour = remainder / 3600;
        remainder = remainder % 3600;
        long sumMinute = remainder / 60;
        remainder = remainder % 60;
        long sumSecond = remainder;

        long hour = sumHour;
        long minute = sumMinute;
        long second = sumSecond;

        StringBuilder formatTime = new StringBuilder();
        if (isShowDay) {
            if (sumDay > 0) {
                formatTime.append(sumDay).append("天");
            }
        } else {
            if (sumDay > 0) {
                hour += sumDay * 24;
            }
        }

        // Each field gets a leading zero below 10; hours can pass 99 when days are folded in, e.g.
        // 5 days give 120.
        if (hour < 10) {
            formatTime.append("0");
        }
        formatTime.append(String.format("%d:", hour));
        if (minute < 10) {
            formatTime.append("0");
        }
        formatTime.append(String.format("%d:", minute));
        if (second < 10) {
            formatTime.append("0");
        }
        formatTime.append(second);
        return formatTime.toString();
    }

    /**
     * 倒计时监听器
     */
    public interface OnCountdownListener {
        /**
         * 倒计时结束回调
         */
        void onFinish();

        /**
         * 倒计时每秒进行回调
         *
         * @param milliseconds 剩余毫秒数
         */
        void onTick(long milliseconds);
    }
}
