/*
 * Runs the subclass's runnable() over and over on a java.util.Timer thread. start builds the timer
 * only once, stop cancels and clears it, and updateTime is stop followed by start with the new
 * timings.
 */
package com.miretix.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Description: 使用Timer定时执行runnable()
 */
public abstract class TimerUtil {

    private Timer timer;
    private TimerTask timerTask;

    /**
     * @param delay    执行任务前的延迟时间，单位是毫秒。
     * @param interval 每次执行任务的时间间隔，单位是毫秒。
     */
    public void start(float delay, float interval) {
        if (timer != null) return;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runnable();
            }
        };
        // Delays are rounded, so 1.6f ms becomes 2. A negative delay, or an interval of zero or
        // less, throws IllegalArgumentException.
        timer.schedule(timerTask, Math.round(delay), Math.round(interval));
    }

    public void stop() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer.purge();
            timerTask = null;
            timer = null;
        }
    }

    public void updateTime(float delay, float interval) {
        stop();
        start(delay, interval);
    }

    public abstract void runnable();
}
