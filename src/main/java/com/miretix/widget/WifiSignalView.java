/*
 * Draws a Wi-Fi signal icon as a small base shape and three concentric arcs above it, lit green up
 * to the current level and grey beyond it. onMeasure fixes the icon's size and the arcs' shared
 * centre, and onDraw reads them. While the view is attached to a window, a registered
 * wireless-info listener feeds levels into setWifiSignalLevel, which redraws the icon.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;

import com.miretix.util.NetWorkUtil;

public class WifiSignalView extends View {
    /**
     * Number of lit rings, from 0 to 4, and 3 until the first update arrives.
     */
    private int wifiSignalLevel = 3;
    private Paint paint;
    private int wifiHeight = 0;
    /**
     * Together with bottom_y, the common centre of every ring, set in onMeasure.
     */
    private int bottom_x;
    private int bottom_y;
    private NetWorkUtil.WirelessInfo wirelessInfo;

    public enum Style {
        RECT, ROUND
    }

    private Style style = Style.ROUND;

    public WifiSignalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WifiSignalView(Context context) {
        this(context, null);
    }

    public WifiSignalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setWifiSignalLevel(int rssi) {
        // Five buckets map the input to 0..4, so 0 lights no ring and 4 lights all four;
        // postInvalidate lets the listener call this off the UI thread.
        this.wifiSignalLevel = WifiManager.calculateSignalLevel(rssi, 5);
        postInvalidate();
    }

    public void setStyle(Style style) {
        this.style = style;
        postInvalidate();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = resolveSize(width, widthMeasureSpec);
        // The 90-degree fan of the outer ring, radius wifiHeight, is wifiHeight times √2 wide, so
        // this keeps it inside the width; width 200 and height 100 give min(141, 100) = 100.
        wifiHeight = Math.min((int) (width / Math.sqrt(2)), height);
        // Centres the icon vertically; bottom_y is the foot of that box and the rings' centre.
        int topOffset = (height - wifiHeight) / 2;
        bottom_x = width / 2;
        bottom_y = height - topOffset;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four rings are spaced wifiRadius apart, and the stroke fills half of each gap. For
        // example, wifiHeight 80 gives radius 20 and stroke 10.
        int wifiRadius = wifiHeight / 4;
        int strokeWidth = wifiRadius / 2;
        paint.setStrokeWidth(strokeWidth);

        // Angles run clockwise from the positive x axis, so -135 through -45 is the upward
        // quarter; ROUND trims 5 degrees at each end to leave room for the caps that stick out
        // past the arc ends.
        int start_angle = -135;
        int sweep_angle = 90;
        if (style == Style.RECT) {
            paint.setStrokeCap(Paint.Cap.BUTT);
            start_angle = -135;
            sweep_angle = 90;
        } else {
            paint.setStrokeCap(Paint.Cap.ROUND);
            start_angle = -130;
            sweep_angle = 80;

        }
        for (int i = 1; i <= 4; i++) {
            int radius = wifiRadius * i;

            // Ring i is lit when i does not exceed the level.
            if (i <= wifiSignalLevel) {
                paint.setColor(Color.parseColor("#5AC878"));
            } else {
                paint.setColor(Color.parseColor("#c9c9c9"));
            }
            // The innermost ring is solid: a pie wedge in RECT, or a dot of radius strokeWidth
            // resting on bottom_y in ROUND.
            if (i == 1) {
                paint.setStyle(Paint.Style.FILL);
                if (style == Style.RECT) {
                    canvas.drawArc(new RectF(bottom_x - radius, bottom_y
                            - radius, bottom_x + radius, bottom_y + radius), start_angle, sweep_angle, true, paint);
                } else {
                    canvas.drawCircle(bottom_x, bottom_y - strokeWidth, strokeWidth, paint);
                }
            } else {
                paint.setStyle(Paint.Style.STROKE);
                // The bounds are inset by half the stroke so the stroke's outer edge lies exactly
                // on radius.
                canvas.drawArc(new RectF(bottom_x - radius + (float) strokeWidth / 2, bottom_y
                        - radius + (float) strokeWidth / 2, bottom_x + radius - (float) strokeWidth / 2, bottom_y + radius - (float) strokeWidth / 2), start_angle, sweep_angle, false, paint);

            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach builds a fresh receiver that forwards only the level.
        wirelessInfo = new NetWorkUtil.WirelessInfo(new NetWorkUtil.WirelessInfo.OnWirelessInfoListener() {
            @Override
            public void onWifiInfo(int wifiCount, int wifiLevel, int wifiSpeedValue, String wifiSpeedUnits, String tips) {
                setWifiSignalLevel(wifiLevel);
            }
        });
        wirelessInfo.registerReceiver(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the receiver registered in onAttachedToWindow.
        wirelessInfo.unregisterReceiver(getContext());
    }
}
