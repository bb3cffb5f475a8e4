// Job L6
package com.miretix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppDeviceJobTest {
    /**
     * The Robolectric application shared by every test here; the cache directory, system services
     * and preferences all come from it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Log appended to by the async, handler and countdown callbacks; the polling loop waits on its
     * size, and it is cleared before the countdown check so that assertion sees only countdown
     * events.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Advances the paused main looper's virtual clock by ms and runs whatever falls due; no real
     * time passes, so background threads still need Thread.sleep alongside it.
     */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void cacheAndPermissions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File cached = new File(app.getCacheDir(), "c.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 bytes is 1.5 × 1024, which getTotalCacheSize is expected to format with two
            // decimals and a K suffix.
            out.write(new byte[1536]);
        }
        assertEquals("1.50K", PhoneUtil.getTotalCacheSize(app));
        PhoneUtil.clearAllCache(app);
        assertFalse(cached.exists());

        PermissionUtil.requestPermission(activity);
        // The request is checked through the shadow activity: INTERNET must be the first
        // permission asked for.
        assertEquals(Manifest.permission.INTERNET, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(PermissionUtil.isHasPermission(app, Manifest.permission.INTERNET));
    }

    @Test
    public void clicksVibrationToastsThreadsAndTimers() throws Exception {
        // Static singleton state is reset reflectively so build(0) creates a fresh instance
        // whatever earlier tests left; int fields get 0 because Field.set rejects null for a
        // primitive.
        for (Field f : new Field[]{ClickUtil.class.getDeclaredField("mInstance"), ClickUtil.class.getDeclaredField("lastUniqueTag")}) {
            f.setAccessible(true);
            f.set(null, f.getType() == int.class ? 0 : null); // as at process start
        }
        ClickUtil click = ClickUtil.build(0);
        assertNotNull(click);
        assertSame(click, ClickUtil.build(0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first BACK press is expected to return true and show the toast whose text is checked
        // next.
        assertTrue(click.isExit(activity, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Two calls inside the 500 ms window: the first is not counted as fast, the immediate
        // second is.
        assertFalse(click.isFastClick(500));
        assertTrue(click.isFastClick(500));

        assertTrue(VibratorUtil.init(app));
        VibratorUtil.vibrate(100);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        VibratorUtil.toggle();
        // toggle stops the running vibration and stores the disabled state; getBoolean's default
        // of true means false can only come from a stored value.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(SPUtil.get(app).getBoolean("isEnableVibrator", true));
        // Re-enabled so the disabled flag does not stay stored in preferences.
        VibratorUtil.setIsEnable(true);

        ToastUtil.Toast(app, "保存成功");
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("保存成功", view.getText().toString());
        ToastUtil.Toast(app, "已删除");
        // The view captured from the first toast now shows the second text, so ToastUtil reuses
        // that toast's view.
        assertEquals("已删除", view.getText().toString());

        AsyncUtil.getInstance().execute(new AsyncUtil.OnAsyncListener<Boolean>() {
            public Boolean onChildThread() { return Looper.myLooper() == Looper.getMainLooper(); }
            public void onMainThread(Boolean onMain) { events.add("async on main " + onMain); }
        });
        // started before the first one reports: each reports to its own listener
        AsyncUtil.getInstance().execute(new AsyncUtil.OnAsyncListener<Boolean>() {
            public Boolean onChildThread() { return true; }
            public void onMainThread(Boolean data) { events.add("second " + data); }
        });
        ThreadManager.getPool().execute(() -> MainHandler.getInstance().post(() -> events.add("posted")));
        // Polls up to 500 rounds: idling lets main-looper posts from worker threads run, and
        // sleeping gives those threads real time; it stops once all three events have arrived.
        for (int i = 0; i < 500 && events.size() < 3; i++) {
            idle(10);
            Thread.sleep(10);
        }
        // false proves onChildThread ran off the main looper, while onMainThread still delivered
        // the result.
        assertTrue(events.toString(), events.contains("async on main false") && events.contains("posted"));
        assertTrue(events.toString(), events.contains("second true"));

        CountDownLatch ticks = new CountDownLatch(3);
        TimerUtil timer = new TimerUtil() {
            public void runnable() { ticks.countDown(); }
        };
        timer.start(0, 10);
        // TimerUtil ticks on real time, so a latch waits up to 5 s for three runnable() calls
        // instead of idling the looper.
        assertTrue(ticks.await(5, TimeUnit.SECONDS));
        timer.stop();

        events.clear();
        new CountdownUtil() {
            public void onTick(long left) { events.add("tick"); }
            public void onFinish() { events.add("finish"); }
        }.setTime(3000).start();
        // 4000 ms of virtual time covers the 3000 ms countdown with room to spare; three ticks and
        // then one finish are expected.
        idle(4000);
        assertEquals("[tick, tick, tick, finish]", events.toString());
    }
}
