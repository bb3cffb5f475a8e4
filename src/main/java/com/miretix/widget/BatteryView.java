/*
 * Draws a battery icon: a gray body, a small nub on its right, and a fill whose width follows the
 * charge level, red under 20 and green from 20 up, or two red bars when the level is 0. While the
 * view is attached it registers a PhoneUtil.Battery receiver whose callback feeds
 * setElectricQuantity, which clamps the level and redraws. onMeasure fixes the height from the
 * width, and onSizeChanged then sets the body's right and bottom edges. onDraw derives every shape
 * from left, top, right, bottom and the level.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.miretix.util.PhoneUtil;

/**
 * Description:
 *  电池控件
 */

public class BatteryView extends View {

    /**
     * All three paints keep Paint's default fill style, so the gray body is a solid block and the
     * coloured fill bar is painted on top of it.
     */
    private Paint batteryPaint = new Paint();
    private Paint electricQuantityRedPaint = new Paint();
    private Paint electricQuantityGreenPaint = new Paint();
    private PhoneUtil.Battery battery;
    private int strokeWidth = 10;

    /**
     * Charge level in percent, kept within 0..100 by setElectricQuantity; onDraw picks the fill
     * colour or the empty mark from it.
     */
    private int electricQuantity = 0;

    /**
     * left and top are only read in this class, so the body always starts at the view's top-left
     * corner.
     */
    private int left = 0;
    private int top = 0;

    /**
     * Right and bottom edges of the body; onSizeChanged overwrites them from the view size,
     * replacing any values set earlier by setBatterySize.
     */
    private int right = 60;
    private int bottom = 25;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置电池尺寸
     * @param width 尺寸
     */
    public void setBatterySize(int width) {
        // Sets the size, so repeated calls give the same body; e.g. width 40 gives right 60, bottom 25.
        right = (int) (width * 1.5);
        bottom = width * 5 / 8;
        invalidate();
    }

    /**
     * 设置电量
     * @param electric 电量
     */
    public void setElectricQuantity(int electric) {
        // Clamps out-of-range input: -5 stores 0 and 130 stores 100, then invalidate schedules a
        // redraw with the new level.
        if (electric >= 0 && electric <= 100) {
            electricQuantity = electric;
        } else if (electric < 0) {
            electricQuantity = 0;
        } else {
            electricQuantity = 100;
        }
        invalidate();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves a 15px strip right of the body for the nub; e.g. width 240 gives right 225, and
        // the nub, (225 - 0) / 15 = 15 wide, ends exactly at 240.
        right = w - 15;
        bottom = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division runs before the multiply, so height is floor(width / 12) times 5; e.g.
        // width 250 gives 250 / 12 = 20, times 5 = 100.
        int height = width / 12 * 5;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        batteryPaint.setColor(Color.GRAY);
        batteryPaint.setStrokeWidth(strokeWidth);

        electricQuantityRedPaint.setColor(Color.RED);
        electricQuantityRedPaint.setStrokeWidth(strokeWidth);

        electricQuantityGreenPaint.setColor(Color.GREEN);
        electricQuantityGreenPaint.setStrokeWidth(strokeWidth);


        // The nub spans the middle half of the body's height; with right 225 and bottom 100 it
        // runs from x 225 to 240 and y 25 to 75.
        int batteryNubLeft = right;
        int batteryNubTop = top + (bottom - top) / 4;
        int batteryNubRight = right + (right - left) / 15;
        int batteryNubBottom = top + (bottom - top) / 4 * 3;


        int batteryFillLeft = left + 2;
        int batteryFillTop = top + 2;
        // The fill's right edge is the level's share of the body width, less a 2px inset; e.g.
        // width 225 at 50% gives 112.5, truncated to 112, then 110.
        int batteryFillRight = (int) (((right - left) / 100.0f) * electricQuantity) - 2;
        int batteryFillBottom = bottom - 2;

        // The empty mark is two bars across the middle half of the height, one from 10% to 20% of
        // the width and one from 30% to 85%; with width 225 they span x 22 to 45 and 67 to 191.
        int leftX = (int) (((right - left) / 100.0f * 10));
        int leftY = top + (bottom - top) / 4;
        int rightX = (int) (((right - left) / 100.0f * 20));
        int rightY = top + ((bottom - top)) / 4 * 3;

        int leftX2 = (int) (((right - left) / 100.0f * 30));
        int leftY2 = top + (bottom - top) / 4;
        int rightX2 = (int) (((right - left) / 100.0f * 85));
        int rightY2 = top + (bottom - top) / 4 * 3;


        // The float-coordinate drawRoundRect overload exists from API 21; older devices take the
        // RectF branch, which draws the same shapes. Radii of 0 make plain rectangles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            /* 画矩形 */
            canvas.drawRoundRect(left, top, right, bottom, 0, 0, batteryPaint);
            canvas.drawRoundRect(batteryNubLeft, batteryNubTop, batteryNubRight, batteryNubBottom, 0, 0, batteryPaint);


            // Levels 1 to 19 draw red and 20 and above draw green; 0 skips the fill and draws the
            // empty mark instead.
            if (electricQuantity > 0 && electricQuantity < 20) {
                canvas.drawRoundRect(batteryFillLeft, batteryFillTop, batteryFillRight, batteryFillBottom, 0, 0, electricQuantityRedPaint);
            } else if (electricQuantity >= 20) {
                canvas.drawRoundRect(batteryFillLeft, batteryFillTop, batteryFillRight, batteryFillBottom, 0, 0, electricQuantityGreenPaint);
            } else if (electricQuantity == 0) {
                canvas.drawRoundRect(leftX, leftY, rightX, rightY, 0, 0, electricQuantityRedPaint);
                canvas.drawRoundRect(leftX2, leftY2, rightX2, rightY2, 0, 0, electricQuantityRedPaint);

            }
        } else {

            /* 画矩形 */
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 0, 0, batteryPaint);
            canvas.drawRoundRect(new RectF(batteryNubLeft, batteryNubTop, batteryNubRight, batteryNubBottom), 0, 0, batteryPaint);


            if (electricQuantity > 0 && electricQuantity < 20) {
                canvas.drawRoundRect(new RectF(batteryFillLeft, batteryFillTop, batteryFillRight, batteryFillBottom), 0, 0, electricQuantityRedPaint);
            } else if (electricQuantity >= 20) {
                canvas.drawRoundRect(new RectF(batteryFillLeft, batteryFillTop, batteryFillRight, batteryFillBottom), 0, 0, electricQuantityGreenPaint);
            } else if (electricQuantity == 0) {
                canvas.drawRoundRect(new RectF(leftX, leftY, rightX, rightY), 0, 0, electricQuantityRedPaint);
                canvas.drawRoundRect(new RectF(leftX2, leftY2, rightX2, rightY2), 0, 0, electricQuantityRedPaint);
            }
        }


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is created on every attach; the callback ignores maxLevel and passes
        // level straight to setElectricQuantity, which clamps it.
        battery = new PhoneUtil.Battery(new PhoneUtil.Battery.OnBatteryListener() {
            @Override
            public void onBatteryInfo(int level, int maxLevel) {
                setElectricQuantity(level);

            }
        });
        battery.registerReceiver(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the same instance that onAttachedToWindow created and registered.
        battery.unregisterReceiver(getContext());

    }
}
