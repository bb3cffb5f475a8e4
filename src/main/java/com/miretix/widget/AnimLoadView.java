/*
 * Loading animation whose phases are state objects held in mTemplate, and onDraw hands every frame
 * to the current state's drawState. RotateState spins coloured dots around the centre.
 * MergingState pulls their ring radius down to zero with overshoot. SpreadState grows a clear hole
 * inside a white stroke ring until the view is uncovered. Each state starts its ValueAnimator in
 * its constructor, writes a shared field on every frame and invalidates. start enters rotation
 * only when no state is active, stop moves rotation on to merging, merging chains to spreading,
 * and spreading ends by calling the listener, clearing the state and hiding the view.
 */
package com.miretix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class AnimLoadView extends View {

    private Paint mBgPaint;
    private PointF mBigCenterPoint;
    /**
     * Half the view's diagonal, the distance from the centre to a corner; a ring reaching that far
     * covers the whole view.
     */
    float mDiagonalDist;
    float mBigCircleRotateAngle;
    float mBgStrokeCircleRadius;
    /**
     * The configured radius, copied into mBigCircleRadius on each start because MergingState
     * drives mBigCircleRadius down to 0.
     */
    private int bigCircleRadius = 90;

    private float mBigCircleRadius = 90;
    private float mSubCircleRadius = 20;
    private Paint mFgPaint;
    //子圆颜色
    private int[] colors = new int[]{0xFFFF00FF, 0xFF00FFFF, 0xFFFFFF00, 0xFF0000FF, 0xFFCCCCCC, 0xFF00FF00};
    private OnAnimatorListener onAnimatorListener;

    public void setOnAnimatorListener(OnAnimatorListener onAnimatorListener) {
        this.onAnimatorListener = onAnimatorListener;
    }

    public interface OnAnimatorListener {
        void onAnimationEnd(Animator animation);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBigCenterPoint.x = w / 2f;
        mBigCenterPoint.y = h / 2f;
        // For example, a 300×400 px view gives sqrt(90000 + 160000) / 2 = 250.
        mDiagonalDist = (float) (Math.sqrt(w * w + h * h) / 2d);
    }

    public AnimLoadView(Context context) {
        this(context, null);
    }

    public AnimLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes are read by raw namespace URI. colors is a comma-separated list whose
            // entries may omit '#', so "FF0000,#00FF00" gives two dots; a malformed entry makes
            // Color.parseColor throw IllegalArgumentException.
            String colorsAttr = attrs.getAttributeValue("http://com.miretix.widget", "colors");
            if (!TextUtils.isEmpty(colorsAttr)) {
                String[] strColors = colorsAttr.split(",");
                colors = new int[strColors.length];
                for (int i = 0; i < strColors.length; i++) {
                    String color = strColors[i];
                    if (!color.startsWith("#")) {
                        color = String.format("#%s", color);
                    }
                    colors[i] = Color.parseColor(color);
                }
            }
            // Both radii are read as integers and used as pixel lengths when drawing.
            mSubCircleRadius = attrs.getAttributeIntValue("http://com.miretix.widget", "subCircleRadius", 20);
            bigCircleRadius = attrs.getAttributeIntValue("http://com.miretix.widget", "bigCircleRadius", 90);
        }
        init();
    }

    private void init() {
        mBigCenterPoint = new PointF();
        mFgPaint = new Paint();
        mFgPaint.setAntiAlias(true);
        // The copy inherits anti-aliasing from the foreground paint.
        mBgPaint = new Paint(mFgPaint);
        mBgPaint.setColor(0xFFFFFFFF);
        mBgPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing while no state is active.
        if (mTemplate != null) {
            mTemplate.drawState(canvas);
        }
    }

    private void drawCircle(Canvas canvas) {
        // The angular step in radians; six colours put the dots π/3 (60°) apart.
        float rotateAngle = (float) ((2 * Math.PI) / colors.length);
        for (int i = 0, len = colors.length; i < len; ++i) {
            //按圆周均分的角度绘制每个子圆
            double angle = i * rotateAngle + mBigCircleRotateAngle;
            // The dots sit on a circle of radius mBigCircleRadius, so as merging shrinks that
            // radius they converge on the centre.
            float x = mBigCenterPoint.x + (float) (mBigCircleRadius * Math.cos(angle));
            float y = mBigCenterPoint.y + (float) (mBigCircleRadius * Math.sin(angle));
            mFgPaint.setColor(colors[i]);
            canvas.drawCircle(x, y, mSubCircleRadius, mFgPaint);
        }
    }

    private void drawBackground(Canvas canvas) {
        if (mBgStrokeCircleRadius > 0) {
            // The stroke spans from the hole's edge out to the corners; drawing at the midpoint
            // radius with that width keeps the inner edge at mBgStrokeCircleRadius. With a
            // diagonal distance of 250 and a hole of 100, the width is 150 and the radius is 175,
            // which covers 100 to 250.
            float strokeWidth = mDiagonalDist - mBgStrokeCircleRadius;
            mBgPaint.setStrokeWidth(strokeWidth);
            float radius = mBgStrokeCircleRadius + strokeWidth / 2;
            canvas.drawCircle(mBigCenterPoint.x, mBigCenterPoint.y, radius, mBgPaint);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    public void stop() {
        // The switch to the merge state is posted only while the view is visible; if it is hidden,
        // the state is cleared so that start() can run again.
        if (mTemplate != null && mTemplate instanceof RotateState) {
            ((RotateState) mTemplate).stopRotate();
            if (getVisibility() == View.VISIBLE) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The switch to merging happens later on the UI thread, after rotation has
                        // already been cancelled.
                        mTemplate = new MergingState();
                    }
                });
            } else {
                mTemplate = null;
            }
        }
    }

    /**
     * A start while any phase is running is ignored. Otherwise it resets the angle, radius and
     * hole left over from the previous run.
     */
    public void start() {
        if (mTemplate == null) {
            setVisibility(View.VISIBLE);
            mBigCircleRotateAngle = 0f;
            mBigCircleRadius = bigCircleRadius;
            mBgStrokeCircleRadius = 0;
            mTemplate = new RotateState();
        }
    }


    private AnimatorTemplate mTemplate;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Spins on where it was paused at the last detach.
        if (mTemplate instanceof RotateState) {
            ((RotateState) mTemplate).mValueAnimator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless rotation is paused while detached, so it holds neither the view nor the CPU.
        if (mTemplate instanceof RotateState) {
            ((RotateState) mTemplate).mValueAnimator.pause();
        }
    }

    private static abstract class AnimatorTemplate {
        abstract void drawState(Canvas canvas);
    }

    /**
     * 合并
     */
    private class MergingState extends AnimatorTemplate {
        public MergingState() {
            // Animates from the current radius to 0. OvershootInterpolator(10) pushes the fraction
            // past 1, so the radius briefly goes negative, which mirrors the dots through the
            // centre before it settles at 0.
            ValueAnimator animator = ValueAnimator.ofFloat(mBigCircleRadius, 0);
            animator.setInterpolator(new OvershootInterpolator(10));
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBigCircleRadius = (float) animation.getAnimatedValue();
                    AnimLoadView.this.invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Chains into the next phase once merging ends.
                    mTemplate = new SpreadState();
                }
            });
            animator.start();
        }

        @Override
        void drawState(Canvas canvas) {
            drawBackground(canvas);
            drawCircle(canvas);
        }
    }

    private class SpreadState extends AnimatorTemplate {
        public SpreadState() {
            // Runs from 0 to mDiagonalDist, so at the end the stroke width reaches 0 and the hole
            // fills the view.
            ValueAnimator animator = ValueAnimator.ofFloat(0, mDiagonalDist);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBgStrokeCircleRadius = (float) animation.getAnimatedValue();
                    AnimLoadView.this.invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener runs before the state is cleared and the view is hidden.
                    if (onAnimatorListener != null) {
                        onAnimatorListener.onAnimationEnd(animation);
                    }
                    mTemplate = null;
                    // With mTemplate null again, a later start() can begin a new run.
                    setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        @Override
        void drawState(Canvas canvas) {
            drawBackground(canvas);
        }
    }

    private class RotateState extends AnimatorTemplate {

        ValueAnimator mValueAnimator;

        public RotateState() {
            // Cycles through one full turn in radians every 1200 ms without stopping, until
            // stopRotate cancels it; paused while the view is detached.
            mValueAnimator = ValueAnimator.ofFloat(0, (float) (Math.PI * 2));
            // A linear interpolator keeps the spin at a constant rate across each repeat.
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(1200);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBigCircleRotateAngle = (float) animation.getAnimatedValue();
                    AnimLoadView.this.invalidate();
                }
            });
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.start();
        }

        public void stopRotate() {
            // cancel leaves mBigCircleRotateAngle at its last value, so merging continues from the
            // current angle.
            mValueAnimator.cancel();
        }

        @Override
        void drawState(Canvas canvas) {
            drawBackground(canvas);
            drawCircle(canvas);
        }
    }
}
