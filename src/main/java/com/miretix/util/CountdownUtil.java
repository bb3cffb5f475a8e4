/*
 * Wraps CountDownTimer so a countdown can be started, paused, resumed and stopped, with subclasses
 * supplying onTick and onFinish. start begins from the total set by setTime. pause cancels the
 * timer but keeps the remaining time from the last tick, and resume restarts from that value. At
 * most one timer runs at a time.
 */
package com.miretix.util;

import android.os.CountDownTimer;

/**
 * <p>这是一个计时器管理工具</p>
 */

public abstract class CountdownUtil {
    private CountDownTimer countDownTimer;
    private long sumTimeMs, surplusTime;
    private boolean isPause;

    public CountdownUtil setTime(long time) {
        sumTimeMs = time;
        return this;
    }

    private final void startTimerTask(long time) {
        // A timer that is already running is kept, so repeated start or resume calls do nothing.
        if (countDownTimer != null) return;

        // Ticks come every 1000 ms, and each stores the remaining time for pause and resume.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                surplusTime = millisUntilFinished;
                CountdownUtil.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // stop runs first so the timer is cleared and start works again from inside
                // onFinish.
                stop();
                CountdownUtil.this.onFinish();
            }
        }.start();
    }

    public void start() {
        if (sumTimeMs == 0) return;
        // While paused, start does nothing; only resume or stop leaves that state.
        if (!isPause) startTimerTask(sumTimeMs);
    }

    public final void stop() {
        isPause = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void pause() {
        isPause = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void resume() {
        // Resuming uses the remaining time from the last tick, so up to one tick interval is
        // counted again.
        if (isPause) startTimerTask(surplusTime);
    }

    public long getSurplusTime() {
        return this.surplusTime;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
