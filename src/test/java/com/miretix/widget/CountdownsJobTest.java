// Job L22
package com.miretix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretix.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps the main looper paused, so time passes only through idleFor or idle.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownsJobTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final StringBuilder log = new StringBuilder();

    /**
     * Moves the paused main looper ahead by ms of simulated time and runs every task that falls
     * due; this only drives widgets that post to the main thread.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (real time) for timer threads to post to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The real-time deadline is 5 s; if the condition is still false then, the assertTrue
        // below fails instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping lets timer threads run, and idle() then runs whatever they posted to the
            // main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Joins the text of all TextView children, recursing into nested LinearLayouts; a child of any
     * other type throws ClassCastException on the cast.
     */
    private static String text(LinearLayout l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            View v = l.getChildAt(i);
            sb.append(v instanceof TextView ? ((TextView) v).getText() : text((LinearLayout) v));
        }
        return sb.toString();
    }

    @Test
    public void countdownsTickAndFinish() throws Exception {
        CountdownView cv = new CountdownView(activity, null);
        // 3500 ms reads "00:00:03" just after start and "00:00:02" one second later, so the
        // display drops the part-second.
        cv.setTime(3500);
        cv.start();
        idleFor(10);
        assertEquals("00:00:03", text(cv));
        idleFor(1000);
        assertEquals("00:00:02", text(cv));

        CountdownTextView ctv = new CountdownTextView(activity);
        ctv.setOnCountdownListener(new CountdownTextView.OnCountdownListener() {
            public void onFinish() { log.append("finish;"); }
            public void onTick(long ms) { }
        });
        // setTime returns the view itself, which lets start() be chained.
        ctv.setTime(3000).start();
        idleFor(1010);
        assertEquals("2s", ctv.getText().toString());
        idleFor(2000);
        // After 3010 ms of a 3000 ms countdown the text is "0" and onFinish has logged "finish;".
        assertEquals("0", ctv.getText().toString());

        LauncherCountdown lc = new LauncherCountdown(activity, null);
        lc.setOnLauncherListener(new LauncherCountdown.OnLauncherListener() {
            public void onFinish() { log.append("launch;"); }
            public void onClickSkip() { log.append("skip;"); }
        });
        // Called directly, as inflation would, to start the launcher countdown; one second later
        // it reads "4", and within four more seconds it logs "launch;" but never "skip;".
        lc.onFinishInflate();
        idleFor(1010);
        assertEquals("4", lc.getText().toString());
        idleFor(4000);
        assertEquals("finish;launch;", log.toString());

        SecKillView sk = new SecKillView(activity, null);
        // SecKillView ticks on a timer thread, so the checks use await rather than idleFor; 3600
        // is in seconds, and the display is expected to pass 00:59:59.
        sk.setTime(3600);
        sk.setOnTimeOutCallBack(() -> log.append("timeout;"));
        sk.start();
        await(() -> text(sk).equals("00天00:59:59"));
        sk.stop();
        // After stop, a restart with one second must reach all zeros and call the timeout
        // callback.
        sk.setTime(1);
        sk.start();
        await(() -> log.toString().endsWith("timeout;"));
        assertEquals("00天00:00:00", text(sk));

        CodeCountdownView code = new CodeCountdownView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.totalTime, "1").build());
        activity.setContentView(code);
        code.setOnCountdownListener(new CodeCountdownView.OnCountdownListener() {
            public boolean enabledCondition() { return true; }
            public void onCountdownListener(MotionEvent e, View v) { log.append("send;"); }
        });
        assertEquals("发送验证码", code.getText().toString());
        long now = SystemClock.uptimeMillis();
        // The first tap sends the code and starts the countdown.
        code.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> code.getText().toString().equals("验证码(1)s"));
        // This tap comes while the countdown is still running; the check at the end expects only
        // one "send;" after "timeout;", so it must not send again.
        code.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> code.getText().toString().equals("重新发送"));
        assertTrue(log.toString().endsWith("timeout;send;"));
    }

    @Test
    public void codeButtonMadeInCodeCountsDown() throws Exception {
        // Built with the one-argument constructor, the button is expected to count down from 60.
        CodeCountdownView code = new CodeCountdownView(activity);
        activity.setContentView(code);
        code.setOnCountdownListener(new CodeCountdownView.OnCountdownListener() {
            public boolean enabledCondition() { return true; }
            public void onCountdownListener(MotionEvent e, View v) { }
        });
        long now = SystemClock.uptimeMillis();
        code.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> code.getText().toString().equals("验证码(60)s"));
    }

    @Test
    public void secKillTimesOutAsItShowsZero() throws Exception {
        SecKillView sk = new SecKillView(activity, null);
        sk.setOnTimeOutCallBack(() -> log.append("timeout;"));
        sk.setTime(1);
        sk.start();
        // The timer thread gets 300 ms, and idleFor(0) then runs what it posted without moving
        // simulated time.
        Thread.sleep(300);
        idleFor(0);
        assertEquals("00天00:00:01", text(sk)); // the time set shows for its second
        await(() -> text(sk).equals("00天00:00:00"));
        assertEquals("timeout;", log.toString());
    }

    @Test
    public void unsentCodeButtonOf30sWaitsForATap() {
        CodeCountdownView code = new CodeCountdownView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.totalTime, "30").build());
        // With no saved start time, onFinishInflate leaves the button on its idle text instead of
        // counting.
        code.onFinishInflate();
        assertEquals("发送验证码", code.getText().toString());
    }

    @Test
    public void reopenedCodeButtonResumesTheRunningCountdown() throws Exception {
        // Saves a start time 58.5 s in the past under a key made from the activity's class name,
        // and the test expects the view to read that key; with 60 s in total, about 1.5 s are
        // left.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(activity.getClass().getName() + ".CountdownView.startTime", System.currentTimeMillis() - 58_500)
                .commit();
        CodeCountdownView code = new CodeCountdownView(activity, null);
        activity.setContentView(code);
        code.onFinishInflate();
        assertTrue(code.getText().toString().startsWith("验证码(")); // 2 s left (1 on a slow machine)
        await(() -> code.getText().toString().equals("重新发送"));
    }
}
