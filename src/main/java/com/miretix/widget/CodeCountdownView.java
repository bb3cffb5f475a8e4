/*
 * Counts down on a text view after it is pressed and blocks further presses until the count ends.
 * A down touch, while enabled and when the listener's enabledCondition allows it, saves the start
 * time to the default SharedPreferences under a key built from the tag. It then starts a Timer
 * whose task posts each tick to the UI thread to update the text and decrement time.
 * onFinishInflate reads the saved time back, so a countdown in progress carries on when the view
 * is inflated again.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.miretix.library.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:
 * 验证码倒计时
 *
 */

public class CodeCountdownView extends AppCompatTextView {
    private Context context;
    // 倒计时定时器
    private Timer countdownTimer;
    // 倒计时剩余时间
    private int time = 0;
    // 倒计时总时间
    private int totalTime ;
    // 初始提示文字
    private String initHint = "发送验证码";
    // 开始提示文字
    private String startHint = "验证码(%d)s";
    // 结束提示文字
    private String endHint = "重新发送";
    // 任务间隔时间
    private int mPeriod;
    // 是否可点击
    private boolean isEnabled = true;

    public CodeCountdownView(Context context) {
        this(context, null);
    }

    public CodeCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CodeCountdownView);
        // totalTime counts ticks that fall mPeriod seconds apart, with defaults of 60 and 1. Hint
        // attributes that are missing or empty keep the defaults, and startHint must hold one %d
        // for the remaining count.
        totalTime = typedArray.getInt(R.styleable.CodeCountdownView_totalTime, 60);
        time = totalTime;
        mPeriod = typedArray.getInt(R.styleable.CodeCountdownView_period, 1);
        initHint = (TextUtils.isEmpty(typedArray.getString(R.styleable.CodeCountdownView_initHint)))?initHint:typedArray.getString(R.styleable.CodeCountdownView_initHint);
        startHint = (TextUtils.isEmpty(typedArray.getString(R.styleable.CodeCountdownView_startHint)))?startHint:typedArray.getString(R.styleable.CodeCountdownView_startHint);
        endHint = (TextUtils.isEmpty(typedArray.getString(R.styleable.CodeCountdownView_endHint)))?endHint:typedArray.getString(R.styleable.CodeCountdownView_endHint);
        typedArray.recycle();
        setText(initHint);
        // The tag, the host context's class name, prefixes the preferences key, so views in the
        // same host class share one saved start time.
        setTag(context.getClass().getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long currentTime = System.currentTimeMillis();
        long startTime = sharedPreferences.getLong(getTag() + ".CountdownView.startTime", currentTime);
        // With no saved time the default is now, so usingTime is 0, time equals totalTime and the
        // reset branch runs; a press 20 s ago with totalTime 60 leaves 40 and resumes from 40.
        long usingTime = (currentTime - startTime) / 1000;
        time = (int) (totalTime - usingTime);
        // Resumes only while less than totalTime is left.
        if (time > 0 && time < totalTime) {
            setText(String.format(startHint, time));
            setCountdown();
        } else {
            time = totalTime;
            isEnabled = true;
        }
    }

    private final void setCountdown() {
        // Only one timer runs at a time; a second call while counting does nothing.
        if (countdownTimer != null) {
            return;
        }
        countdownTimer = new Timer();
        // 开启任务
        countdownTimer.schedule( new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the text and fields are changed
                // inside post, on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // With totalTime 60 and period 1, the first tick at delay 0 shows 60; the
                        // tick at 60 s finds 0, cancels the timer, and restores the end hint and
                        // presses.
                        if (time <= 0) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                            setText(endHint);
                            isEnabled = true;
                        } else {
                            setText(String.format(startHint, time));
                            isEnabled = false;
                            time--;
                        }
                    }
                });
            }
        }, 0, mPeriod * 1000);
    }

    /** 设置倒计时监听器 */
    public void setOnCountdownListener(OnCountdownListener onCountdownListener) {
        this.listener = onCountdownListener;
    }

    private OnCountdownListener listener;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event while no countdown runs starts one; the listener is called after the
        // timer is set up, and super still handles the event, so normal click handling continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled && listener != null) {
            if (listener.enabledCondition()) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Written before the countdown starts so onFinishInflate can resume it if the view
                // is rebuilt; apply saves in the background.
                edit.putLong(getTag() + ".CountdownView.startTime", System.currentTimeMillis());
                edit.apply();
                time = totalTime;
                setCountdown();
                listener.onCountdownListener(event, this);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnCountdownListener {
        boolean enabledCondition();
        void onCountdownListener(MotionEvent event, View view);
    }
}
