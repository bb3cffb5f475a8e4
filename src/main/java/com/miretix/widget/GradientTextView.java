/*
 * Text view whose text is painted through a horizontal three-color gradient that slides across it,
 * redrawn every 50 ms while mAnimating holds. The colors come from custom-namespace attributes
 * read in the constructor. onSizeChanged builds the shader once the view has a width, and onDraw
 * shifts the shader by one step per frame, wrapping around.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * 渐变textView
 */
public class GradientTextView extends AppCompatTextView {
    private int mViewWidth = 0;
    private boolean mAnimating = true;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Matrix mGradientMatrix;
    private int mTranslate = 0;
    private final int startColor;
    private final int centerColor;
    private final int endColor;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startColor = getColorAttr(attrs, "startColor", 0xFF0080FF);
        centerColor = getColorAttr(attrs, "centerColor", 0x330080FF);
        endColor = getColorAttr(attrs, "endColor", 0xFF0080FF);
    }

    /**
     * A color attribute as TypedArray.getColor reads it: a color resource reference is resolved to
     * its color, a literal color is taken as it is.
     */
    private int getColorAttr(AttributeSet attrs, String name, int defaultColor) {
        // A result of 0 means the attribute is not a resource reference, so it is read as a
        // literal color, falling back to the default.
        int resId = attrs.getAttributeResourceValue("http://com.miretix.widget", name, 0);
        return resId != 0 ? ContextCompat.getColor(getContext(), resId)
                : attrs.getAttributeIntValue("http://com.miretix.widget", name, defaultColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                mPaint = getPaint();
                // The gradient spans from -width to 0, so it starts wholly left of the text; CLAMP
                // extends the end colors beyond that band. It is built only once: later size
                // changes keep the first width.
                mLinearGradient = new LinearGradient(-mViewWidth, 0, 0, 0, new int[]{startColor, centerColor, endColor}, null, Shader.TileMode.CLAMP);
                mPaint.setShader(mLinearGradient);
                mGradientMatrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimating && mGradientMatrix != null) {
            // Step per frame is width/30 for text under 7 characters and width/20 otherwise.
            // Example: width 300 gives 10 or 15 px; the offset wraps from past 450 back to -300,
            // i.e. 75 or 50 frames per sweep. A width under 30, or under 20 for longer text, gives
            // a step of 0.
            if (getText().length() < 7) {
                mTranslate += mViewWidth / 30;
            } else {
                mTranslate += mViewWidth / 20;
            }
            if (mTranslate > mViewWidth * 1.5) {
                mTranslate = -mViewWidth;
            }
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            // Schedules the next frame; the loop continues as long as each draw reaches this line.
            postInvalidateDelayed(50);
        }
    }
}
