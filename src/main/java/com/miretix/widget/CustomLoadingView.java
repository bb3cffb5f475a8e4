/*
 * Draws two rotating rounded arcs as a loading indicator, driven by a CountDownTimer that restarts
 * itself from onFinish. Each 10 ms tick turns the start angle through one full turn per cycle and
 * calls invalidate, and onDraw paints the outer arc one way and the inner arc the opposite way.
 * onMeasure forces a square size that both arcs use as their bounds. start and stop replace or end
 * the timer, and detaching from the window calls stop.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.miretix.library.R;

/**
 * 圆环加载进度框
 */
public class CustomLoadingView extends View {

    /**
     * Both constructors reach the attribute constructor, so attribute defaults replace the initial
     * values of the duration and the three angles, for example 300 for the outer sweep. The arc
     * widths and startAngle keep these values.
     */
    private int countDownTimeTotal = 1500;
    private int defaultWidth = 200;
    private int defaultHeight = 300;
    private float outsideArcWidth = 10;
    private float insideArcWidth = 10;
    private float outsideArcAngle = 330;
    private float insideArcAngle = 60;
    private float defaultStartAngle = 105;
    private float startAngle = 105;

    private int outsideArcColor;
    private int insideArcColor;
    private Paint paintOut, paintIn;
    private CountDownTimer countDownTimer;

    public CustomLoadingView(Context context) {
        // With null attrs, the attribute defaults from the two-argument constructor still apply.
        this(context, null);
        init();
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomLoadingView);
        countDownTimeTotal = typedArray.getInteger(R.styleable.CustomLoadingView_round_once_time, 1500);
        outsideArcColor = typedArray.getColor(R.styleable.CustomLoadingView_round_outside_color, Color.CYAN);
        insideArcColor = typedArray.getColor(R.styleable.CustomLoadingView_round_inside_color, Color.MAGENTA);
        outsideArcAngle = typedArray.getFloat(R.styleable.CustomLoadingView_round_outside_angle, 300);
        insideArcAngle = typedArray.getFloat(R.styleable.CustomLoadingView_round_inside_angle, 60);
        defaultStartAngle = typedArray.getFloat(R.styleable.CustomLoadingView_round_start_angle, 105);
        typedArray.recycle();
        init();
    }

    private void init(){
        paintOut = new Paint();
        paintOut.setAntiAlias(true);
        // Stroke style with round caps draws each arc as an open curved line with rounded ends,
        // not a filled wedge.
        paintOut.setStyle(Paint.Style.STROKE);
        paintOut.setStrokeWidth(outsideArcWidth);
        paintOut.setStrokeJoin(Paint.Join.ROUND);
        paintOut.setStrokeCap(Paint.Cap.ROUND);
        paintOut.setColor(outsideArcColor);
        paintIn = new Paint();
        paintIn.setAntiAlias(true);
        paintIn.setStyle(Paint.Style.STROKE);
        paintIn.setStrokeWidth(insideArcWidth);
        paintIn.setStrokeJoin(Paint.Join.ROUND);
        paintIn.setStrokeCap(Paint.Cap.ROUND);
        paintIn.setColor(insideArcColor);
    }

    private void startAnim(){
        if(countDownTimer != null){
            // onFinish restarts the timer, so cancel afterwards
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(countDownTimeTotal, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Turns the remaining time into degrees already covered. With a 1500 ms cycle and
                // 750 ms left, out is 180, so startAngle becomes 105 + 180 = 285 with the default
                // start angle.
                float out = 360 - ((float)millisUntilFinished / countDownTimeTotal * 360);
                startAngle = defaultStartAngle;
                startAngle = defaultStartAngle + out;
                invalidate();
            }

            @Override
            public void onFinish() {
                if(countDownTimer != null){
                    // The timer is restarted only while the field still refers to it, which keeps
                    // the rotation looping until the field is cleared.
                    countDownTimer.start();
                }
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outer arc is inset 10 px from the measured square; the inner one is inset
        // outsideArcWidth + 30, 40 px with the default width.
        RectF rectF = new RectF(10, 10, defaultWidth - 10, defaultHeight - 10);
        canvas.drawArc(rectF, startAngle, outsideArcAngle, false, paintOut);
        RectF insideRectF = new RectF(outsideArcWidth + 30, outsideArcWidth + 30, defaultWidth - (outsideArcWidth+30), defaultHeight - (outsideArcWidth+30));
        // Starting at 360 - startAngle with a negative sweep mirrors the outer arc, so the inner
        // arc turns the opposite way.
        canvas.drawArc(insideRectF, 360 - startAngle, -insideArcAngle, false, paintIn);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        defaultWidth = dealReadSize(widthMeasureSpec, defaultWidth);
        defaultHeight = dealReadSize(heightMeasureSpec, defaultHeight);
        // Both sides are set to the smaller one, so the view is always square. A 400 px exact
        // width and a 300 px at-most height give 300 x 300. The result is stored back into the
        // fields and becomes the default for the next measure.
        if(defaultHeight > defaultWidth){
            defaultHeight = defaultWidth;
        }else {
            defaultWidth = defaultHeight;
        }
        setMeasuredDimension(defaultWidth, defaultHeight);
    }

    private int dealReadSize(int size, int defaultSize){
        int mode = MeasureSpec.getMode(size);
        int sizeValue = MeasureSpec.getSize(size);
        int realSize;
        switch (mode){
            case MeasureSpec.AT_MOST:
                // AT_MOST caps the current default at the parent limit; UNSPECIFIED takes the
                // default unchanged.
                realSize = Math.min(defaultSize, sizeValue);
                break;
            case MeasureSpec.EXACTLY:
                realSize = sizeValue;
                break;
            case MeasureSpec.UNSPECIFIED:
                realSize = defaultSize;
                break;
            default:
                realSize = 0;
                break;
        }
        return realSize;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer restarts itself forever; a closed view stops it. Load2Dialog starts it again
        // on each show.
        stop();
    }

    public void stop(){
        if(countDownTimer != null){
            // Follows the same onFinish-then-cancel order as startAnim, and nulling the field
            // stops any further self-restart.
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    public void start(){
        // Replaces any running timer, so repeated calls never leave two timers driving the same
        // angle.
        startAnim();
    }
}
