/*
 * Turns mouse input on a view into button codes and movement callbacks for one
 * OnPhysicsMouseListener. setListener installs three inner listeners. Generic motion reports the
 * wheel direction, touch reports left and middle presses and drags, and hover reports right-button
 * changes and plain moves. dispatchGenericMotionEvent is a separate entry point for hover or move
 * events. All of them share currBtnState and the last-position fields, so each up is matched to
 * the press recorded before it. The three inner listeners return false when the first pointer is
 * not a mouse, and every callback is skipped while no listener is set.
 */
package com.miretix.myinterface;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.miretix.util.LogUtil;

/**
 * 处理外接鼠标（如bluetooth触摸板）在View上的按键、滚轴及移动事件
 */
public class PhysicsMouseListener {
    /** 移动坐标 */
    private float lastMoveX = 0, lastMoveY = 0;           // 记录鼠标坐标的最后点
    /** 鼠标键信息 */
    private int currBtnState;

    /** 滚轴向上 */
    public static final int CLICK_TYPE_SCROLL_UP = 0X1008;
    /** 滚轴向下 */
    public static final int CLICK_TYPE_SCROLL_DOWN = 0X1007;
    /** 中键 */
    public static final int CLICK_TYPE_MIDDLE_DOWN = 0X1005;
    /** 鼠标左键 */
    public static final int CLICK_TYPE_LEFT_DOWN = 0X1001;
    /** 鼠标右键 */
    public static final int CLICK_TYPE_RIGHT_DOWN = 0X1003;
    /**
     * Codes passed to onMouseClick: a down and an up code for left, right and middle, where each
     * up code is one above its down code, plus one code for each wheel direction.
     */
    public static final int CLICK_TYPE_LEFT_UP = 0X1002;
    public static final int CLICK_TYPE_RIGHT_UP = 0X1004;
    public static final int CLICK_TYPE_MIDDLE_UP = 0X1006;

    /**
     * Holds a single listener; setting a new one replaces the old one, and null silences all
     * callbacks.
     */
    private OnPhysicsMouseListener onPhysicsMouseListener;
    /**
     * This class ignores the return values of both methods.
     */
    public interface OnPhysicsMouseListener {
        /** 鼠标移动: 使用外设 bluetooth触摸板 */
        boolean onMouseMotion(View view, MotionEvent event, float curX, float curY, float moveX, float moveY);

        /** 鼠标按键 */
        boolean onMouseClick(int clickType);
    }
    public void setOnPhysicsMouseListener(OnPhysicsMouseListener listener){
        onPhysicsMouseListener = listener;
    }

    /**
     * 设置监听事件 bluetooth触摸板
     * */
    public void setListener(View view, boolean isAddListener) {
        // Each call creates fresh inner listeners and replaces any touch, hover or generic-motion
        // listener already on the view. Passing false clears all three, including listeners that
        // were not set here.
        if (isAddListener) {
            view.setOnHoverListener(new MouseHoverListener());
            view.setOnTouchListener(new MouseTouchListener());
            view.setOnGenericMotionListener(new MouseGenericListener());
        } else {
            view.setOnHoverListener(null);
            view.setOnTouchListener(null);
            view.setOnGenericMotionListener(null);
        }
    }

    /**
     * 滚轴事件
     * */
    private class MouseGenericListener implements View.OnGenericMotionListener {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            // 工具类型不对退出
            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) return false;

            // Only ACTION_SCROLL is consumed. A positive vertical axis value reports up, and
            // anything else, zero included, reports down.
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0) {
                    LogUtil.e("\u6eda\u8f6e\u5411\u4e0a");
                    if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_SCROLL_UP);
                } else {
                    LogUtil.e("\u6eda\u8f6e\u5411\u4e0b");
                    if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_SCROLL_DOWN);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 鼠标左键、中键及拖动事件
     * */
    private class MouseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下鼠标
                    int buttonState = event.getButtonState();
                    // Only a state of exactly one button is recorded. Pressing while another
                    // button is held matches neither branch, so no down code is sent.
                    if (buttonState == MotionEvent.BUTTON_PRIMARY) {
                        currBtnState = buttonState;
                        LogUtil.e("左键按下");
                        if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_LEFT_DOWN);
                    } else if (buttonState == MotionEvent.BUTTON_TERTIARY) {
                        currBtnState = buttonState; // 滚轴点击
                        LogUtil.e("中键按下");
                        if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_MIDDLE_DOWN);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float curX = event.getX();
                    float curY = event.getY();

                    float moveX;
                    float moveY;
                    // From API 24 the relative X/Y axes supply the delta. Earlier versions
                    // subtract the last position stored by any of these handlers, so the first
                    // move after creation is measured from 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        moveX = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                        moveY = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
                    } else {
                        moveX = curX - lastMoveX;
                        moveY = curY - lastMoveY;
                    }
                    LogUtil.e(moveX);
                    if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseMotion(v, event, curX, curY, moveX, moveY);

                    // These fields are shared with the hover and dispatch paths, so the next
                    // fallback delta from any of them is taken from here.
                    lastMoveX = curX;
                    lastMoveY = curY;
                    break;

                case MotionEvent.ACTION_UP:
                    // 抬起鼠标
                    if (currBtnState == MotionEvent.BUTTON_PRIMARY) {
                        currBtnState = 0;
                        LogUtil.e("左键松开");
                        if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_LEFT_UP);
                    } else if (currBtnState == MotionEvent.BUTTON_TERTIARY) {
                        currBtnState = 0;
                        LogUtil.e("中键松开");
                        if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_MIDDLE_UP);
                    }
                    break;

                default:break;
            }
            // Returns true for every mouse event, including unmatched actions, so the view's own
            // touch handling never receives mouse input.
            return true;
        }
    }

    /**
     * 鼠标右键及悬停移动事件
     * */
    private class MouseHoverListener implements View.OnHoverListener {
        @Override public boolean onHover(View v, MotionEvent event) {
            // 工具类型不对退出
            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) return false;

            // 只监听滑动的触点事件
            switch (event.getAction()) {
                // Right-button changes are read from hover moves. Each move with exactly the
                // secondary button set sends RIGHT_DOWN again, and the first move without it sends
                // RIGHT_UP. Both cases return before any motion is reported.
                case MotionEvent.ACTION_HOVER_MOVE:
                    int buttonState = event.getButtonState();
                    if (buttonState == MotionEvent.BUTTON_SECONDARY) {
                        // 按压鼠标右键
                        currBtnState = buttonState;
                        if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_RIGHT_DOWN);
                        LogUtil.e("右键按下");
                        return true;

                    } else if (currBtnState == MotionEvent.BUTTON_SECONDARY) {
                        // 抬起鼠标右键
                        currBtnState = 0;
                        if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseClick(CLICK_TYPE_RIGHT_UP);
                        LogUtil.e("右键松开");
                        return true;
                    }
                    // 滑动
                    float curX = event.getX();
                    float curY = event.getY();

                    float moveX;
                    float moveY;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        moveX = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                        moveY = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
                    } else {
                        moveX = curX - lastMoveX;
                        moveY = curY - lastMoveY;
                    }
                    LogUtil.e(moveX);
                    if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseMotion(v, event, curX, curY, moveX, moveY);

                    lastMoveX = curX;
                    lastMoveY = curY;
                    return true;

                default:
                    break;
            }
            // Hover enter, hover exit and other hover actions are left to the view.
            return false;
        }
    }

    // 处理外接设备的移动事件
    public boolean dispatchGenericMotionEvent(View v, MotionEvent event) {
        // Unlike the inner listeners, this makes no tool-type check, so any hover or move event
        // passed in is reported as mouse motion and consumed.
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE || event.getAction() == MotionEvent.ACTION_MOVE) {
            // 滑动
            float curX = event.getX();
            float curY = event.getY();

            float moveX;
            float moveY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                moveX = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                moveY = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
            } else {
                moveX = curX - lastMoveX;
                moveY = curY - lastMoveY;
            }
            LogUtil.e(moveX);
            if (onPhysicsMouseListener != null) onPhysicsMouseListener.onMouseMotion(v, event, curX, curY, moveX, moveY);

            lastMoveX = curX;
            lastMoveY = curY;

            return true;

        } else {
            return false;
        }
    }
}
