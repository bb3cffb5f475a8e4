/*
 * Turns raw touch events into per-finger positions for subclasses. Each event updates tracked
 * state for pointer index 0 and, when exactly two pointers are down, for pointer index 1. It then
 * calls onSingleFinger, plus onDoubleFinger first when two pointers are down, passing a position,
 * an offset and a per-move delta. isTouchSlideMode chooses how the first finger's position
 * evolves: slide mode adds finger travel onto where the last gesture ended, and the other mode
 * follows the finger and anchors to the touch point. All fields persist across gestures on one
 * instance, so sharing a listener between views mixes their positions.
 */
package com.miretix.myinterface;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description: 实现该接口处理多点触控的事件
 * 可设置 静止模式 或 滑动模式 来处理触摸事件
 * OnTouch 返回true
 */
public abstract class OnMultiTouchEvent implements View.OnTouchListener {

    /**
     * smooth* is the position handed to the callbacks, lastSmooth* is the anchor the next gesture
     * starts from, and offset* is the distance from the down point or the anchor, depending on the
     * mode.
     */
    private float offsetX, offsetY, smoothX, smoothY, lastSmoothX, lastSmoothY;
    private float downX = 0, downY = 0;
    /**
     * Reset to 0 on every up, so the first MOVE delta of a new gesture equals the raw coordinate;
     * for example, moving to x=120 gives moveX 120.
     */
    private float lastMoveX = 0, lastMoveY = 0;           // 记录手指坐标的最后点
    private float offsetX2, offsetY2, smoothX2, smoothY2, lastSmoothX2, lastSmoothY2;
    private float downX2 = 0, downY2 = 0;
    private float lastMoveX2 = 0, lastMoveY2 = 0;         // 记录手指坐标的最后点
    /**
     * Deltas between this MOVE and the previous MOVE of the same pointer; they are never clamped
     * and do not depend on the anchor.
     */
    private float moveOffsetX, moveOffsetY, moveOffsetX2, moveOffsetY2;
    /**
     * Set when pointer index 0 lifts while another finger stays down. While it is set, every event
     * reaches onSingleFinger as ACTION_UP and onDoubleFinger is skipped, until a real ACTION_UP
     * clears it.
     */
    private boolean isLoosenFirstFinger;      // 松开第一指头
    /**
     * Static mode only: MOVE sets it and either kind of up clears it. At an up it decides whether
     * the anchor becomes the down point (a tap) or the followed position (a drag). Both fingers
     * share it.
     */
    private boolean isClickForSlide;          // 单击的时候用于滑动

    /**
     * 手指触摸回调函数
     *
     * @param v     触摸视图
     * @param event 处理
     * @return 始终返回true
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The full action is compared, so pointer actions, which carry an index, never change the
        // pressed state; only the first down and the last up do.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
            v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);

        if (isTouchSlideMode()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:   // 按下时设置起点坐标
                    downX = event.getX(0);
                    downY = event.getY(0);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // 第二根手指按下时设置起点坐标
                    downX2 = event.getX(1);
                    downY2 = event.getY(1);
                    break;
                case MotionEvent.ACTION_UP:   // 第一根手指抬起时
                    // The clamped position becomes the next anchor, so a new drag continues from
                    // here; for example, ending at 300 and then dragging 50 more reports 350.
                    lastSmoothX = smoothX;
                    lastSmoothY = smoothY;
                    lastMoveX = 0;
                    lastMoveY = 0;
                    isLoosenFirstFinger = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:   // 抬起第二根手指时
                    lastSmoothX2 = smoothX2;
                    lastSmoothY2 = smoothY2;
                    lastMoveX2 = 0;
                    lastMoveY2 = 0;
                    break;
                case MotionEvent.ACTION_MOVE:   // 手指在滑动的时候设置偏移量及滑动起点坐标
                    // 获取分辨率----滑动约束边界
                    DisplayMetrics dm = v.getResources().getDisplayMetrics();
                    // The second finger is tracked only while exactly two pointers are down; with
                    // three or more it is ignored.
                    if (event.getPointerCount() == 2 && 1 == event.findPointerIndex(event.getPointerId(1))) {
                        float upX2 = event.getX(1);
                        float upY2 = event.getY(1);
                        offsetX2 = upX2 - downX2; // 横坐标方向上的偏移量
                        offsetY2 = upY2 - downY2; // 纵坐标方向上的偏移量
                        // As for the first finger, smoothX2 moves with the finger: last 100,
                        // down 50, now 80 gives 130.
                        smoothX2 = lastSmoothX2 + offsetX2;  // 第二根手指滑动的横坐标
                        smoothY2 = lastSmoothY2 + offsetY2;  // 第二根手指滑动的纵坐标
                        // 边界判断，不能超过最小坐标，或最大坐标
                        if (smoothX2 <= 0) smoothX2 = 0;
                        else if (smoothX2 >= dm.widthPixels) smoothX2 = dm.widthPixels;
                        if (smoothY2 <= 0) smoothY2 = 0;
                        else if (smoothY2 >= dm.heightPixels) smoothY2 = dm.heightPixels;

                        // Measured against the previous MOVE point, or against 0 right after an
                        // up.
                        moveOffsetX2 = upX2 - lastMoveX2;
                        moveOffsetY2 = upY2 - lastMoveY2;
                        lastMoveX2 = upX2;
                        lastMoveY2 = upY2;
                    }
                    // 第一根手指
                    float upX = event.getX(0);
                    float upY = event.getY(0);
                    offsetX = upX - downX; // 横坐标方向上的偏移量
                    offsetY = upY - downY; // 纵坐标方向上的偏移量
                    // The offset is measured from this gesture's down point, so the reported
                    // position keeps moving from where the previous gesture left off instead of
                    // jumping to the touch point.
                    smoothX = lastSmoothX + offsetX;
                    smoothY = lastSmoothY + offsetY;
                    // 边界判断，不能超过最小坐标，或最大坐标
                    if (smoothX <= 0) smoothX = 0;
                    else if (smoothX >= dm.widthPixels) smoothX = dm.widthPixels;
                    if (smoothY <= 0) smoothY = 0;
                    else if (smoothY >= dm.heightPixels) smoothY = dm.heightPixels;

                    moveOffsetX = upX - lastMoveX;
                    moveOffsetY = upY - lastMoveY;
                    lastMoveX = upX;
                    lastMoveY = upY;
                    break;
            }
        }
        // 静止模式
        else {
            // Static mode: the first finger's reported position is the finger's own coordinate,
            // and the offset is measured from the previous anchor.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:   // 按下时设置起点坐标
                    downX = event.getX(0);
                    downY = event.getY(0);
                    // Reports how far the new touch lies from the last anchor; for example, anchor
                    // 100 and touch at 250 give 150. The anchor itself is not changed until a MOVE
                    // or an up.
                    offsetX = downX - lastSmoothX;
                    offsetY = downY - lastSmoothY;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // 第二根手指按下时设置起点坐标
                    downX2 = event.getX(1);
                    downY2 = event.getY(1);
                    break;
                case MotionEvent.ACTION_UP:   // 第一根手指抬起时记录锚点
                    // With no MOVE since the down, the tap point becomes the anchor. After a drag,
                    // smoothX already equals the last followed point.
                    if (!isClickForSlide) { // 意味着此时已放开，而不是在move滑动
                        lastSmoothX = downX;
                        lastSmoothY = downY;
                    } else {
                        lastSmoothX = smoothX;
                        lastSmoothY = smoothY;
                    }
                    lastMoveX = 0;
                    lastMoveY = 0;
                    isClickForSlide = false;
                    isLoosenFirstFinger = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The flag is shared with the first finger, so any up clears it and the next
                    // MOVE sets it again.
                    if (!isClickForSlide) { // 意味着此时已放开，而不是在move滑动
                        lastSmoothX2 = downX2;
                        lastSmoothY2 = downY2;
                    } else {
                        lastSmoothX2 = smoothX2;
                        lastSmoothY2 = smoothY2;
                    }
                    lastMoveX2 = 0;
                    lastMoveY2 = 0;
                    isClickForSlide = false;
                    break;
                case MotionEvent.ACTION_MOVE:   // 手指在滑动的时候设置偏移量及滑动起点坐标
                    // The second finger is handled here just as in slide mode: it accumulates from
                    // its own down point onto lastSmooth2 and is clamped to the display.
                    if (event.getPointerCount() == 2 && 1 == event.findPointerIndex(event.getPointerId(1))) {
                        // 获取分辨率----滑动约束边界
                        DisplayMetrics dm = v.getResources().getDisplayMetrics();
                        float upX2 = event.getX(1);
                        float upY2 = event.getY(1);
                        offsetX2 = upX2 - downX2; // 横坐标方向上的偏移量
                        offsetY2 = upY2 - downY2; // 纵坐标方向上的偏移量
                        smoothX2 = lastSmoothX2 + offsetX2;  // 第二根手指滑动的横坐标
                        smoothY2 = lastSmoothY2 + offsetY2;  // 第二根手指滑动的纵坐标
                        // 边界判断，不能超过最小坐标，或最大坐标
                        if (smoothX2 <= 0) smoothX2 = 0;
                        else if (smoothX2 >= dm.widthPixels) smoothX2 = dm.widthPixels;
                        if (smoothY2 <= 0) smoothY2 = 0;
                        else if (smoothY2 >= dm.heightPixels) smoothY2 = dm.heightPixels;

                        moveOffsetX2 = upX2 - lastMoveX2;
                        moveOffsetY2 = upY2 - lastMoveY2;
                        lastMoveX2 = upX2;
                        lastMoveY2 = upY2;
                    }
                    // 第一根手指
                    isClickForSlide = true;
                    float upX = event.getX(0);
                    float upY = event.getY(0);
                    // The step from the previous MOVE point, which the lines below store as
                    // lastSmooth; for example, last 200 and now 215 give 15. On the first MOVE of
                    // a gesture it is measured from the previous gesture's anchor instead.
                    offsetX = upX - lastSmoothX; // 横坐标方向上的偏移量
                    offsetY = upY - lastSmoothY; // 纵坐标方向上的偏移量
                    // 改为自动获取锚点----当有任意方向的滑动时，起点就是最后一个点
                    downX = upX;
                    downY = upY;
                    // 这里应为smoothX = lastSmoothX + offsetX = lastSmoothX + upX - downX
                    //     downX = upX => smoothX = lastSmoothX
                    lastSmoothX = downX;
                    smoothX = lastSmoothX;
                    lastSmoothY = downY;
                    smoothY = lastSmoothY;

                    moveOffsetX = upX - lastMoveX;
                    moveOffsetY = upY - lastMoveY;
                    lastMoveX = upX;
                    lastMoveY = upY;
                    break;
            }
        }

        // 手指离开后的事件操作，此时记录下已经离开了一根手指
        // ACTION_POINTER_INDEX_MASK(0xff00) 对应位置 8-15 的位，用于获取动作的手指索引
        if ((event.getAction() == MotionEvent.ACTION_POINTER_UP) &&
                ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0)) {
            // getAction() matches only when pointer index 0 lifts while another finger stays down.
            isLoosenFirstFinger = true; // 放开蓄力
        }

        // 当第一根手指放开时，以抬起事件回调单指
        if (isLoosenFirstFinger) {
            // setAction rewrites the caller's event in place, so the subclass sees ACTION_UP even
            // for MOVEs of the remaining finger. That finger is now at index 0 and drives the
            // first-finger values.
            event.setAction(MotionEvent.ACTION_UP);
            onSingleFinger(v, event, smoothX, smoothY, offsetX, offsetY, moveOffsetX, moveOffsetY);
            return true;
        } else {
            // 当有两指时，定义为双指
            if (event.getPointerCount() == 2 && 1 == event.findPointerIndex(event.getPointerId(1)))
                onDoubleFinger(v, event, smoothX2, smoothY2, offsetX2, offsetY2, moveOffsetX2, moveOffsetY2);
            onSingleFinger(v, event, smoothX, smoothY, offsetX, offsetY, moveOffsetX, moveOffsetY);
            return true;
        }
    }

    // 触摸类型模式----true为滑动模式，false为静止模式
    public abstract boolean isTouchSlideMode();

    /**
     * 单指的触摸事件
     *
     * @param view    视图
     * @param event   触摸事件
     * @param smoothX 触摸过程的反弹系数 的坐标x
     * @param smoothY 触摸过程的反弹系数 的坐标y
     * @param offsetX 偏移量---当前点坐标---上一个点坐标
     * @param offsetY 偏移量
     * @param moveX   移动触摸产生的偏移量---当前坐标---最后move触摸到的坐标
     * @param moveY   移动触摸产生的偏移量 y
     */
    public abstract void onSingleFinger(View view, MotionEvent event, float smoothX, float smoothY, float offsetX, float offsetY, float moveX, float moveY);

    /**
     * 双指的触摸事件
     *
     * @param view    视图
     * @param event   触摸事件
     * @param smoothX 触摸过程的反弹系数 的坐标x
     * @param smoothY 触摸过程的反弹系数 的坐标y
     * @param offsetX 偏移量---当前点坐标---上一个点坐标
     * @param offsetY 偏移量
     * @param moveX   移动触摸产生的偏移量---当前坐标---最后move触摸到的坐标
     * @param moveY   移动触摸产生的偏移量 y
     */
    public abstract void onDoubleFinger(View view, MotionEvent event, float smoothX, float smoothY, float offsetX, float offsetY, float moveX, float moveY);
}
