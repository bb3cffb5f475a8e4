// Job L25
package com.miretix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miretix.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Robolectric runs these views with a paused main looper, so each animation finishes only when
 * idle() moves time forward.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusFloatingJobTest {

    /**
     * RawAttrs.of takes this namespace and then attribute name/value pairs.
     */
    private static final String NS = "http://com.miretix.widget";
    private final Activity ctx = Robolectric.setupActivity(Activity.class);
    private final FrameLayout root = new FrameLayout(ctx);
    private final StringBuilder log = new StringBuilder();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        // Sends one event at (x, y) with down time and event time both 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void menusOpenAndReportAndControlsMove() throws Exception {
        ctx.setContentView(root);
        // Three menu labels, all three positions choosable, and isChoiceClose makes a choice close
        // the drawer.
        DrawerMenuView drawer = new DrawerMenuView(ctx, RawAttrs.of(NS, "drawerData", "首页,图库,我的",
                "enableChoicePosition", "0,1,2", "isChoiceClose", true));
        View ctrl = new View(ctx);
        root.addView(drawer, new FrameLayout.LayoutParams(-2, 60));
        root.addView(ctrl, new FrameLayout.LayoutParams(60, 60));
        drawer.setCtrlView(ctrl);
        drawer.setOnMenuClickListener((v, pos) -> log.append("drawer ").append(pos).append(';'));
        idle(0);
        // The drawer starts hidden until the control view is clicked.
        assertEquals(View.GONE, drawer.getVisibility());
        ctrl.performClick();
        idle(300);
        drawer.performMenuClick(2); // restores a choice, the drawer stays open
        assertTrue(drawer.isOpen() && drawer.getVisibility() == View.VISIBLE);
        // Clicking item 1 logs "drawer 1;", and because isChoiceClose is set, it closes the
        // drawer.
        drawer.getChildAt(1).performClick();
        idle(300);
        assertFalse(drawer.isOpen() || drawer.getVisibility() == View.VISIBLE);

        assertEquals(-1, new DrawerMenuView2(ctx, null).getChildAt(0).getLayoutParams().height); // arrow fills the height
        DrawerMenuView2 drawer2 = new DrawerMenuView2(ctx, RawAttrs.of(NS, "drawerData", "A,B", "enableChoicePosition", "0,1"));
        drawer2.setOnMenuClickListener((v, pos) -> log.append("drawer2 ").append(pos).append(';'));
        root.addView(drawer2);
        // Child 0 toggles the drawer open; child 1 holds the items, and clicking item 1 logs
        // "drawer2 1;" and closes it.
        drawer2.getChildAt(0).performClick();
        assertTrue(drawer2.isOpen());
        ((ViewGroup) drawer2.getChildAt(1)).getChildAt(1).performClick();
        assertFalse(drawer2.isOpen());

        HorizontalMenuView menu = new HorizontalMenuView(ctx);
        // Main menu id 0 and sub-menus 1 and 2, each 60 x 60; addMenu returns the menu, so the
        // calls chain.
        menu.setMainMenu(0, R.drawable.icon_back, 0, 60, 60).addMenu(1, R.drawable.icon_share_qq, 60, 60)
                .addMenu(2, R.drawable.icon_share_wx, 60, 60);
        menu.setOnMenuClickListener((v, id) -> log.append("menu ").append(id).append(';'));
        root.addView(menu, new FrameLayout.LayoutParams(-1, 60));
        idle(0);
        menu.getMenu(0).performClick();
        // 600 ms lets the expand animation finish; clicking sub-menu 2 then logs "menu 2;" and
        // collapses it again.
        idle(600);
        assertEquals(View.VISIBLE, menu.getMenu(2).getVisibility());
        menu.getMenu(2).performClick();
        idle(600);
        assertEquals(View.GONE, menu.getMenu(2).getVisibility());

        FloatingBallView ball = new FloatingBallView(ctx);
        // Expanded and closed parts for the left and right sides, found by id inside the ball.
        int[] ids = {R.id.layout_expand_ball_left, R.id.layout_close_ball_left, R.id.layout_expand_ball_Right, R.id.layout_close_ball_Right};
        for (int id : ids) {
            View part = new View(ctx);
            part.setId(id);
            ball.addView(part, 80, 80);
        }
        ball.setOnFloatingBallListener(new FloatingBallView.OnFloatingBallListener() {
            public void onExpandBall() { log.append("expand;"); }
            public void onCloseBall() { log.append("close;"); }
        });
        root.addView(ball, new FrameLayout.LayoutParams(80, 80));
        idle(0);
        assertEquals(View.VISIBLE, ball.getView(ids[0]).getVisibility());
        idle(2100);
        // After 2.1 s, the expanded ball has changed to its closed left form.
        assertEquals(View.VISIBLE, ball.getView(ids[1]).getVisibility());
        touch(ball, MotionEvent.ACTION_DOWN, 40, 40);
        // The ball is dragged 250 px to the right, and on release it is expected to snap flush to
        // root's right edge.
        touch(ball, MotionEvent.ACTION_MOVE, 240, 40);
        touch(ball, MotionEvent.ACTION_MOVE, 290, 40);
        touch(ball, MotionEvent.ACTION_UP, 290, 40);
        assertEquals(root.getWidth() - 80, ball.getLeft());
        assertEquals(View.VISIBLE + " " + View.GONE, ball.getView(ids[3]).getVisibility() + " " + ball.getView(ids[1]).getVisibility());

        RemovableBtnView btn = new RemovableBtnView(ctx);
        btn.setText("删");
        btn.setOnRemovableBtnViewListener(v -> log.append("delete;"));
        root.addView(btn, new FrameLayout.LayoutParams(100, 100));
        btn.setId(7);
        // Setting the id after adding must also update the view's layout data.
        assertTrue(root.findViewById(7) == btn && btn.getLayoutData().getId() == 7);
        idle(0);
        touch(btn, MotionEvent.ACTION_DOWN, 10, 50);
        touch(btn, MotionEvent.ACTION_MOVE, 60, 80);
        touch(btn, MotionEvent.ACTION_UP, 60, 80);
        // The drag from (10, 50) to (60, 80) moves the button by 50 and 30: leftMargin 50, top 30.
        assertEquals(50, ((FrameLayout.LayoutParams) btn.getLayoutParams()).leftMargin);
        assertEquals(30, btn.getLayoutData().getTop());
        // A press near the top-right corner of the 100 x 100 button is expected to log "delete;".
        touch(btn, MotionEvent.ACTION_DOWN, 95, 5);

        RockerView rocker = new RockerView(ctx);
        // Laid out directly at 500 x 500, so the centre is at (250, 250).
        rocker.layout(0, 0, 500, 500);
        rocker.setOnRockerChangeListener(new RockerView.OnRockerChangeListener() {
            public void position(MotionEvent e, float dx, float dy) { log.append(Math.round(dx)).append(',').append(Math.round(dy)).append(' '); }
            public boolean onTouchEvent(RockerView v, MotionEvent e) { return false; }
            public void direction(MotionEvent e, int dir, String letter) { log.append(e.getAction()).append(letter).append(';'); }
            public void onDoubleFingerTouch(RockerView v, MotionEvent e, float a, float b, float c, float d, float f, float g) { }
            public boolean isTouchSlideMode() { return true; }
        });
        touch(rocker, MotionEvent.ACTION_DOWN, 250, 50); // up, pinned to the trail circle
        touch(rocker, MotionEvent.ACTION_MOVE, 350, 250); // right
        touch(rocker, MotionEvent.ACTION_UP, 350, 250);

        // In the rocker entries, action 0 is ACTION_DOWN and 1 is ACTION_UP; the pull 200 px up
        // from the centre is logged as 0,-183.
        assertEquals("drawer 2;drawer 1;drawer2 1;menu 2;expand;close;close;delete;0,-183 0W;100,0 1W;0D;0,0 1D;", log.toString());
    }
}
