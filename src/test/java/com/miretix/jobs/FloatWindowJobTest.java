/*
 * Tests FloatWindow, a view added through a WindowManager, and FloatPopupWin, a popup with item
 * clicks and a timed auto-close, inside a Robolectric activity. The tests move the main looper by
 * hand, so countdowns run with idleFor instead of real waiting. Item and countdown callbacks
 * append to events, which is checked in order. The last test wraps the activity's WindowManager in
 * a proxy that refuses addView once, to show a failed show can be cancelled and tried again.
 */
package com.miretix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretix.windows.FloatPopupWin;
import com.miretix.windows.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Job L20
@RunWith(RobolectricTestRunner.class)
public class FloatWindowJobTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> events = new ArrayList<>();

    @Test
    public void floatingWindowsShowAnswerAndClose() {
        // FloatWindow: an overlay, dimmed, closed by a touch outside its first child
        FrameLayout overlay = new FrameLayout(activity);
        // The only child covers 100 by 100 pixels at the top left, so a touch at (50, 400) falls
        // outside it.
        overlay.addView(new TextView(activity), 100, 100);
        FloatWindow window = new FloatWindow(activity, true).setContent(overlay).setDimAmount(0.5f).setCanceledOnTouchOutside(true);
        window.show();
        // show runs twice before the checks, and the content is still expected to end up attached.
        window.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isAttachedToWindow());
        // A dim amount of 0.5 gives alpha 0.5 × 255 = 127.5, cut to 127 (0x7f), over black.
        assertEquals(0x7f000000, ((ColorDrawable) overlay.getBackground()).getColor());
        long t = SystemClock.uptimeMillis();
        // A down event outside the child is enough to remove the overlay; no up event is sent.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        assertFalse(overlay.isAttachedToWindow());

        // FloatPopupWin: a menu under an anchor; items report their place; it closes itself after the countdown
        View anchor = new View(activity);
        activity.setContentView(anchor);
        LinearLayout menu = new LinearLayout(activity);
        for (int i = 0; i < 3; i++) menu.addView(new TextView(activity));
        FloatPopupWin popup = new FloatPopupWin(menu);
        // The reported position is the child index, so tapping child 1 adds "item 1".
        popup.setItemClick(menu, (view, pos) -> events.add("item " + pos));
        popup.setAutoCancel(2000, new FloatPopupWin.OnAutoCancelListener() {
            public void onTick(long millisUntilFinished) { events.add("tick"); }
            public void onFinish() { events.add("finish"); }
        });
        popup.showAtBottom(anchor, 0, 0);
        assertTrue(popup.isShowing());
        menu.getChildAt(1).performClick();
        // Three simulated seconds cover the 2000 ms countdown: the list expects two ticks, then
        // finish, and the popup closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(popup.isShowing());

        popup.setClickCancel(); // now a tapped item also closes it
        popup.showAtTop(anchor, 0, 0);
        menu.getChildAt(2).performClick();
        assertFalse(popup.isShowing());
        // Only the first five events are compared, so anything recorded after "item 2" does not
        // matter.
        assertEquals(Arrays.asList("item 1", "tick", "tick", "finish", "item 2"), events.subList(0, 5));
    }

    @Test
    public void aShowAfterADismissKeepsItsWholeCountdown() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        FloatPopupWin popup = new FloatPopupWin(new TextView(activity));
        popup.setAutoCancel(2000, null);
        popup.showAtBottom(anchor, 0, 0);
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popup.showAtBottom(anchor, 0, 0);
        // 1000 ms after the first show plus 1500 ms after the second is past 2000 ms in total. The
        // popup stays open only because the second show restarts the full countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(popup.isShowing());
    }

    @Test
    public void aDismissedPopupsCountdownStopsAndAFailedShowCanBeRetried() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        FloatPopupWin popup = new FloatPopupWin(new TextView(activity));
        popup.setAutoCancel(2000, new FloatPopupWin.OnAutoCancelListener() {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() { events.add("finish"); }
        });
        popup.showAtBottom(anchor, 0, 0);
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After a dismiss the countdown must not finish, even three seconds later.
        assertEquals(0, events.size());

        // the overlay is refused once (no draw-over-apps permission yet), then allowed
        WindowManager wm = activity.getWindowManager();
        boolean[] denied = {true};
        // Every call goes to the real WindowManager, except addView while denied[0] is true, which
        // throws BadTokenException.
        WindowManager gate = (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WindowManager.class}, (p, m, args) -> {
            if (m.getName().equals("addView") && denied[0]) throw new WindowManager.BadTokenException("permission denied");
            return m.invoke(wm, args);
        });
        View content = new TextView(activity);
        // The wrapper returns the proxy only for WINDOW_SERVICE, so FloatWindow adds its view
        // through the gate.
        FloatWindow window = new FloatWindow(new ContextWrapper(activity) {
            public Object getSystemService(String name) { return WINDOW_SERVICE.equals(name) ? gate : super.getSystemService(name); }
        }).setContent(content);
        try { window.show(); } catch (WindowManager.BadTokenException expected) { }
        // After the refused show, cancel must leave the window able to show again once addView is
        // allowed.
        window.cancel();
        denied[0] = false;
        window.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.isAttachedToWindow());
    }
}
