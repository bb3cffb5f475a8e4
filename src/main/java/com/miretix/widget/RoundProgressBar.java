/*
 * Draws a grey track circle, a clockwise progress arc starting at 12 o'clock, and the value as
 * text centred inside. Setters store a field and request a redraw, and onDraw recomputes all
 * geometry from the current size each time.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress from 0 to 100 with the percentage in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int circleColor = Color.parseColor("#DDDDDD");
    private int circleProgressColor = Color.parseColor("#1E88E5");
    private int textColor = Color.parseColor("#1E88E5");
    private float roundWidth;
    /**
     * volatile because setProgress may run on any thread while onDraw reads it on the UI thread.
     */
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default ring thickness is 5 dp, e.g. 15 px at density 3.
        roundWidth = 5 * context.getResources().getDisplayMetrics().density;
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    /**
     * Ring thickness in pixels.
     */
    public void setRoundWidth(float width) {
        roundWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /**
     * Progress in percent; redraws through postInvalidate, so any thread may call it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Subtracting half the stroke keeps the ring inside the view: 200×200 with width 10 gives
        // radius 95.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // Read once so the arc and the text show the same value even if setProgress runs during
        // drawing.
        int value = progress;
        paint.setColor(circleProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90°, the top, and sweeps 3.6° per percent: 25 gives 90°.
        canvas.drawArc(oval, -90, 360f * value / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(radius * 0.5f);
        String text = value + "%";
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent+descent puts the vertical middle of
        // the text at cy.
        canvas.drawText(text, cx - textWidth / 2, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
