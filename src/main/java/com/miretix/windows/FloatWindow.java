/*
 * Shows a view as an overlay window added directly to the window manager, configured through
 * chained setters before show. The constructor fills one layout-params object, and setGravity and
 * setMargin edit it. setContent, setDimAmount and setCanceledOnTouchOutside act on the view, and
 * show adds the view with those params. canAddView pairs show with cancel, so repeated calls add
 * or remove the view only once per cycle.
 */
package com.miretix.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Wrapper for a window added directly through WindowManager as an overlay. The overlay window type
 * needs the draw-over-other-apps permission. canAddView is true while the view is not attached.
 */
public class FloatWindow {
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private View floatView;
    private boolean canAddView = true;

    public FloatWindow(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

    }

    public FloatWindow(Context context, boolean focus) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, focus);
    }

    public FloatWindow(Context context, int width, int height) {
        this(context, width, height, false);
    }

    public FloatWindow(Context context, int width, int height, boolean focus) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // Overlay windows use the application-overlay type from API 26 on, and the older
        // system-alert type below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        }
        wmParams.format = PixelFormat.TRANSLUCENT;
        // Assigning flags replaces them all: focus gets local focus mode, otherwise the window
        // cannot take key focus.
        wmParams.flags = focus ? WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        wmParams.width = width;
        wmParams.height = height;
    }

    public FloatWindow setContent(View view) {
        this.floatView = view;
        return this;
    }

    /**
     * Needs setContent first, because the listener is set on floatView. The listener returns true
     * only for touches counted as outside, so touches inside fall through to the view's normal
     * handling.
     */
    public FloatWindow setCanceledOnTouchOutside(boolean dismiss) {
        if (dismiss) {
            floatView.setOnTouchListener((view, motionEvent) -> {
                boolean clickOutsideArea = isClickOutsideArea(motionEvent);
                if (clickOutsideArea) {
                    cancel();
                }
                return clickOutsideArea;
            });
        }
        return this;
    }

    public FloatWindow setDimAmount(float amount) {
        if (amount < 0 || amount > 1) {
            return this;
        }
        String hex = String.format("%02x", (int) (amount * 255));
        floatView.setBackgroundColor(Color.parseColor(String.format("#%s000000", hex)));
        return this;
    }

    public FloatWindow setGravity(int gravity) {
        wmParams.gravity = gravity;
        return this;
    }


    /**
     * Both margins are fractions of the container's size, not pixels.
     */
    public FloatWindow setMargin(float vMargin, float hMargin) {
        wmParams.verticalMargin = vMargin;
        wmParams.horizontalMargin = hMargin;
        return this;
    }

    public void show() {
        if (floatView != null && canAddView) {
            // canAddView flips only after addView returns, so an addView that throws leaves the
            // window able to be added again.
            mWindowManager.addView(floatView, wmParams);
            canAddView = false;
        }

    }

    public void cancel() {
        if (floatView != null && !canAddView) {
            canAddView = true;
            mWindowManager.removeViewImmediate(floatView);
        }
    }

    /**
     * Works on whatever view and params are passed in; it does not touch wmParams or floatView.
     */
    public void update(View view, WindowManager.LayoutParams params) {
        mWindowManager.updateViewLayout(view, params);
    }

    /**
     * Tests the touch against the first child's bounds in window coordinates, widened by 500 px to
     * the right. Example: for a child at (0, 100) sized 300x200, touches with 0 < x < 800 and 100
     * < y < 300 count as inside, and points on the edges count as outside. A view that is not a
     * group, or a group with no children, counts as inside, so nothing is cancelled.
     */
    private boolean isClickOutsideArea(MotionEvent event) {
        if (floatView != null && floatView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) floatView;
            if (viewGroup.getChildCount() > 0) {
                if (viewGroup.getChildAt(0) != null) {
                    View childView = viewGroup.getChildAt(0);
                    int[] location = new int[2];
                    childView.getLocationInWindow(location);
                    int startX = location[0];
                    int startY = location[1];
                    int endX = startX + childView.getMeasuredWidth() + 500;
                    int endY = startY + childView.getMeasuredHeight();
                    return !(event.getX() > startX && event.getX() < endX && event.getY() > startY && event.getY() < endY);
                }
            }
        }
        return false;
    }
}
