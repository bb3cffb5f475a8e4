/*
 * Draws a round check box centred in the padded area and toggles it on click. The constructor
 * installs its own click listener on the View, which flips isCheck through setCheck and then
 * forwards to onHcbClickListener. setCheck and the colour setters only store a value and
 * invalidate, and onDraw reads the state each time.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box: a grey ring when unticked, a filled circle with a hook when ticked. A click
 * toggles it and then calls the listener set with setOnHcbClickListener; setCheck calls none.
 */
public class HookCheckBox extends View {

    /**
     * One Paint is reused for every shape; onDraw sets style, width and colour before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hookPath = new Path();
    private int checkCircleColor = Color.parseColor("#1E88E5");
    private int checkHookColor = Color.WHITE;
    private final int uncheckColor = Color.parseColor("#BBBBBB");
    private boolean isCheck;
    private OnClickListener onHcbClickListener;

    public HookCheckBox(Context context) {
        this(context, null);
    }

    public HookCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super so that the toggle runs first; a later setOnClickListener call
        // replaces it, so callers add behaviour with setOnHcbClickListener.
        super.setOnClickListener(v -> {
            setCheck(!isCheck);
            if (onHcbClickListener != null) {
                onHcbClickListener.onClick(v);
            }
        });
    }

    public void setCheckCircleColor(int color) {
        checkCircleColor = color;
        invalidate();
    }

    public void setCheckHookColor(int color) {
        checkHookColor = color;
        invalidate();
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
        invalidate();
    }

    public void setOnHcbClickListener(OnClickListener listener) {
        onHcbClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The box is the largest square in the padded area, centred: a 100×60 area gives size 60
        // and a left offset of 20.
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        // The stroke scales with size but never drops below 1 px: size 48 gives 4.
        float stroke = Math.max(1f, size / 12);
        float cx = left + size / 2, cy = top + size / 2;
        if (isCheck) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(checkCircleColor);
            canvas.drawCircle(cx, cy, size / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke * 1.5f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(checkHookColor);
            hookPath.reset();
            // The hook points are fractions of size, so the hook scales with the box.
            hookPath.moveTo(left + size * 0.27f, top + size * 0.52f);
            hookPath.lineTo(left + size * 0.44f, top + size * 0.68f);
            hookPath.lineTo(left + size * 0.74f, top + size * 0.36f);
            canvas.drawPath(hookPath, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(uncheckColor);
            // The radius shrinks by half a stroke so the ring stays inside the square: size 48 and
            // stroke 4 give radius 22.
            canvas.drawCircle(cx, cy, (size - stroke) / 2, paint);
        }
    }
}
