// Job L26
package com.miretix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * NATIVE graphics mode makes drawing onto a Bitmap give real pixels, so getPixel and sameAs can
 * check what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorsJobTest {

    private final Activity ctx = Robolectric.setupActivity(Activity.class);
    /**
     * Views are added here after setContentView(root) whenever a test needs them attached and laid
     * out.
     */
    private final FrameLayout root = new FrameLayout(ctx);
    private final StringBuilder log = new StringBuilder();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Bitmap draw(View v, int w, int h) {
        // A view that is already laid out keeps its own size; only an unlaid-out view is measured
        // and laid out at w x h before being drawn onto a fresh ARGB bitmap.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    /** Fingers at (x, 100). */
    private static MotionEvent fingers(long t, int action, float... xs) {
        // Each entry in xs becomes one finger; the pointer-id array has two entries, so at most
        // two fingers are supported.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, t, action, xs.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void indicatorsShowTheirState() throws Exception {
        BadgeImageView badgeImage = new BadgeImageView(ctx);
        BadgeTextView badgeText = new BadgeTextView(ctx);
        // In both badge widgets, child 1 is the count label.
        TextView badge1 = (TextView) badgeImage.getChildAt(1), badge2 = (TextView) badgeText.getChildAt(1);
        badgeImage.setNumber(3);
        badgeText.setNumber(12);
        // A visibility of 0 is View.VISIBLE, so both badges show.
        assertEquals("3 12 0 0", badge1.getText() + " " + badge2.getText() + " " + badge1.getVisibility() + " " + badge2.getVisibility());
        badgeImage.setNumber(0);
        assertEquals(View.GONE, badge1.getVisibility());

        ctx.setContentView(root);
        BatteryView battery = new BatteryView(ctx);
        RoundProgressBar progress = new RoundProgressBar(ctx);
        CustomLoadingView loading = new CustomLoadingView(ctx, null);
        AnimLoadView anim = new AnimLoadView(ctx);
        ZoomImageView zoom = new ZoomImageView(ctx);
        zoom.setImageDrawable(new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        for (View v : new View[]{battery, progress, loading, anim, zoom}) {
            root.addView(v, new FrameLayout.LayoutParams(240, 240));
        }
        // idle(0) runs the layout pass for the five views added at 240 x 240.
        idle(0);

        // The broadcast reports level 50 of scale 100, half charge; the test expects green at x =
        // 60 and gray at x = 180.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        idle(0);
        Bitmap bmp = draw(battery, 240, 100);
        assertEquals(Color.GREEN + " " + Color.GRAY, bmp.getPixel(60, 50) + " " + bmp.getPixel(180, 50));

        // setProgress is called off the main thread, and idle(0) then runs anything it posted
        // before the view is drawn.
        Thread worker = new Thread(() -> progress.setProgress(50));
        worker.start();
        worker.join();
        idle(0);
        bmp = draw(progress, 240, 240);
        // At 50 % the test expects the right edge (237, 120) in the first colour and the left edge
        // (2, 120) in the second.
        assertEquals(Color.parseColor("#1E88E5"), bmp.getPixel(237, 120));
        assertEquals(Color.parseColor("#DDDDDD"), bmp.getPixel(2, 120));

        RoundImageView round = new RoundImageView(ctx);
        round.setImageDrawable(new ColorDrawable(Color.RED));
        bmp = draw(round, 100, 100);
        // The centre is red and the corner pixel is fully transparent (0), so the corners are
        // clipped away.
        assertEquals(Color.RED + " 0", bmp.getPixel(50, 50) + " " + bmp.getPixel(3, 3));

        loading.start();
        idle(300);
        bmp = draw(loading, 240, 240);
        idle(300);
        // While spinning, two frames 300 ms apart differ; after stop(), they are identical.
        assertFalse(bmp.sameAs(draw(loading, 240, 240)));
        loading.stop();
        bmp = draw(loading, 240, 240);
        idle(300);
        assertTrue(bmp.sameAs(draw(loading, 240, 240)));

        anim.setOnAnimatorListener(a -> log.append("loaded;"));
        anim.start();
        idle(500);
        anim.stop();
        // After stop(), the view is expected to hide itself within 2 s and to have logged
        // "loaded;".
        idle(2000);
        assertEquals(View.GONE, anim.getVisibility());

        zoom.setOnClickListener(v -> log.append("click;"));
        // The span between the fingers is 200 px, then 300 px, then 450 px; the expected pinch of
        // 1.5x equals 450 / 300, the change between the two moves.
        zoom.dispatchTouchEvent(fingers(0, MotionEvent.ACTION_DOWN, 0));
        zoom.dispatchTouchEvent(fingers(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200));
        zoom.dispatchTouchEvent(fingers(20, MotionEvent.ACTION_MOVE, -50, 250));
        zoom.dispatchTouchEvent(fingers(30, MotionEvent.ACTION_MOVE, -125, 325));
        float[] m = new float[9];
        zoom.getImageMatrix().getValues(m);
        // The 100 x 50 bitmap fits the 240 px width at 240 / 100 = 2.4x.
        assertEquals(2.4f * 1.5f, m[Matrix.MSCALE_X], 0.01f); // fit 2.4x, pinched 1.5x
        long now = SystemClock.uptimeMillis();
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The 50 ms tap is logged as "click;" only after 500 ms have passed.
        idle(500);

        assertEquals("loaded;click;", log.toString());
    }

    @Test
    public void batterySizeIsSetNotAdded() {
        BatteryView battery = new BatteryView(ctx);
        // Setting the same size twice must give the same body as setting it once: 60 x 25, per the
        // check below.
        battery.setBatterySize(40);
        battery.setBatterySize(40);
        Bitmap bmp = Bitmap.createBitmap(240, 100, Bitmap.Config.ARGB_8888);
        // Drawn with no layout, straight onto the bitmap: the body outline is gray at (55, 20) and
        // (100, 50) is transparent.
        battery.draw(new Canvas(bmp));
        assertEquals(Color.GRAY + " 0", bmp.getPixel(55, 20) + " " + bmp.getPixel(100, 50)); // body 60 x 25
    }

    @Test
    public void animLoadStartsAgainAfterStoppedWhileHidden() {
        AnimLoadView anim = new AnimLoadView(ctx);
        anim.start();
        anim.setVisibility(View.GONE);
        anim.stop();
        anim.start();
        // start() must show the view again even though it was hidden before stop().
        assertEquals(View.VISIBLE, anim.getVisibility());
    }

    @Test
    public void detachedLoadingStopsSpinning() {
        ctx.setContentView(root);
        CustomLoadingView loading = new CustomLoadingView(ctx, null);
        root.addView(loading, 240, 240);
        idle(0);
        loading.start();
        idle(300);
        // Once the view is removed from the window, its frames must stop changing.
        root.removeView(loading);
        Bitmap bmp = draw(loading, 240, 240);
        idle(300);
        assertTrue(bmp.sameAs(draw(loading, 240, 240)));
    }
}
