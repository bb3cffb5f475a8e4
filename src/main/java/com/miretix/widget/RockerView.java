/*
 * Draws an on-screen joystick, a translucent ring with a movable thumb, and turns single-finger
 * touches into thumb offsets and eight-way direction events for an OnRockerChangeListener.
 * onSizeChanged derives the center and all radii from the view size, and onDraw reads them
 * together with thumbX, thumbY and thumbRad, so drawing relies on a size pass having run first.
 * Touches go through a MultiTouchListener: on one finger it clamps the thumb, reports its offset,
 * forwards the raw event and then calls getDirection, which turns the angle into DOWN and UP
 * direction reports; two-finger gestures are only forwarded. init rebuilds every paint from the
 * two colors, so each color setter calls it before invalidating.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miretix.myinterface.OnMultiTouchEvent;

/**
 * 功 能：摇杆控件
 */
public class RockerView extends View {

    /**
     * The codes share the 0x1000 bit, keep left and right in the lowest hex digit and top and
     * bottom in the next, so a diagonal is the OR of two, e.g. TURN_TOP | TURN_LEFT is 0x1011, and
     * all eight results differ.
     */
    public static final int TURN_LEFT = 0x1001;// 左
    public static final int TURN_TOP = 0x1010;// 上
    public static final int TURN_RIGHT = 0x1002;// 右
    public static final int TURN_BOTTOM = 0x1020;// 下

    private float rouletteR;// 摇杆底座半径
    private float thumbR;// 摇杆半径
    private float motionTrailR;// 摇杆活动轨迹半径
    private float letterR;// 字母半径
    private Paint paintRoulette;
    private Paint paintRouletteBg;
    private Paint paintThumb;
    private Paint paintLight;
    private Paint paintLetter;

    private PointF mCenterPoint;// 摇杆底座圆心坐标
    private float rouletteX, rouletteY;
    /**
     * Thumb center in view pixels; it equals mCenterPoint while no finger is down, and onDraw
     * compares thumbX with the center x to choose between the full ring and the open arc.
     */
    private float thumbX, thumbY;
    /**
     * Angle of the last touch around the center in screen convention: 0 points right and positive
     * values turn clockwise, i.e. downward, as produced by getRad.
     */
    private double thumbRad = -90;// 实时弧度
    private int rouletteColor, thumbColor;
    private boolean isShowLetter;

    private OnRockerChangeListener mOnRockerChangeListener = null;// 摇杆偏移监听器

    /**
     * Last recognised direction and its letter string; they persist while the thumb is in the dead
     * zone, and only the letters are cleared on UP.
     */
    private int direction = 0, lastDirection = 0;
    private String directionLetter = "", lastDirectionLetter = "";

    private float doubleFingerDownX = 0, doubleFingerDownY = 0;
    private float lastDoubleFingerSmoothX, lastDoubleFingerSmoothY;
    private float doubleFingerSmoothX, doubleFingerSmoothY;
    private MultiTouchListener multiTouchListener;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rouletteColor = Color.parseColor("#0000ff");// 摇杆底色
        thumbColor = Color.parseColor("#0000ff");// 摇杆操作点颜色

        if (attrs != null) {
            // A value given as a resource reference yields its id here; a literal color yields 0
            // and is parsed as a string below, and an absent attribute gives a null string that
            // falls back to #0000ff.
            rouletteColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "rouletteColor", 0);
            thumbColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "thumbColor", 0);
            isShowLetter = attrs.getAttributeBooleanValue("http://com.miretix.widget", "isShowLetter", false);

            if (rouletteColor == 0) {
                String color = attrs.getAttributeValue("http://com.miretix.widget", "rouletteColor");
                rouletteColor = Color.parseColor(TextUtils.isEmpty(color) ? "#0000ff" : color);// 摇杆底色
            } else {
                rouletteColor = ContextCompat.getColor(context, rouletteColor);
            }

            if (thumbColor == 0) {
                String color = attrs.getAttributeValue("http://com.miretix.widget", "thumbColor");
                thumbColor = Color.parseColor(TextUtils.isEmpty(color) ? "#0000ff" : color);// 摇杆操作点颜色
            } else {
                thumbColor = ContextCompat.getColor(context, thumbColor);// 摇杆操作点颜色
            }
        }
        // init must run after both colors are final, since each Paint receives the color value
        // when it is built.
        init();

        multiTouchListener = new MultiTouchListener();
    }

    /**
     * Takes a color resource id, not an ARGB value; it is resolved through ContextCompat and the
     * paints are rebuilt so the new color takes effect.
     */
    public void setRouletteColor(int color) {
        rouletteColor = ContextCompat.getColor(getContext(), color);
        init();
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = ContextCompat.getColor(getContext(), color);
        init();
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    public void setRouletteColor(String rouletteColor) {
        this.rouletteColor = Color.parseColor(rouletteColor);
        init();
        invalidate();
    }

    public void setThumbColor(String thumbColor) {
        this.thumbColor = Color.parseColor(thumbColor);
        init();
        invalidate();
    }

    public void setShowLetter(boolean showLetter) {
        isShowLetter = showLetter;
        invalidate();
    }

    /**
     * @description 设置摇杆偏移监听器
     */
    public void setOnRockerChangeListener(OnRockerChangeListener onRockerChangeListener) {
        this.mOnRockerChangeListener = onRockerChangeListener;
    }

    /**
     * Each alpha is set after setColor because setColor also replaces the alpha with that of the
     * color: the outline gets 170 (255 - 85), the fill and the highlight 51 (255 / 5).
     */
    private void init() {
        paintRoulette = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRoulette.setColor(rouletteColor);
        paintRoulette.setStrokeWidth(2);
        paintRoulette.setStyle(Paint.Style.STROKE);
        paintRoulette.setAlpha(255 - 255 / 3);

        paintRouletteBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRouletteBg.setStyle(Paint.Style.FILL);
        paintRouletteBg.setColor(rouletteColor);
        paintRouletteBg.setAlpha(255 / 5);

        paintThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintThumb.setColor(thumbColor);// 设置画笔颜色

        paintLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLight.setStyle(Paint.Style.FILL_AND_STROKE);//画实心圆
        paintLight.setStrokeWidth(2);
        paintLight.setColor(rouletteColor);
        int gb = 0;
        LightingColorFilter lightingColorFilter = new LightingColorFilter(rouletteColor + 10, gb);
        paintLight.setColorFilter(lightingColorFilter);
        paintLight.setAlpha(255 / 5);

        paintLetter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLetter.setColor(rouletteColor);
        paintLetter.setTextSize(36);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example for a 300 by 300 view: center (150, 150), rouletteR 120, thumbR 40, motionTrailR
        // 150 - 120 + 80 = 110.
        mCenterPoint = new PointF(getWidth() / 2f, getHeight() / 2f);
        rouletteX = mCenterPoint.x;
        rouletteY = mCenterPoint.y;
        thumbX = mCenterPoint.x;
        thumbY = mCenterPoint.y;

        rouletteR = getWidth() / 2.5f;
        thumbR = rouletteR / 3.0f;
        // motionTrailR + thumbR always equals half the width, so a thumb clamped to the trail just
        // touches the left and right edges of the view.
        motionTrailR = getWidth() / 2f - rouletteR + rouletteR * 2f / 3f;

        // Pulls the letters 1.6 widths of W inside the ring; paintLetter must already exist, which
        // the constructor's init call ensures.
        letterR = rouletteR - paintLetter.measureText("W") * 1.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawArc angles are degrees clockwise from the positive x axis, the same sense as
        // thumbRad; starting 45° past the thumb and sweeping 270° leaves a 90° gap centred on it.
        // Example: thumb straight right (0°) draws 45° to 315°, leaving -45° to 45° open.
        if (thumbX != mCenterPoint.x) {//绘制一个开口朝向摇杆方向的270度圆弧
            RectF oval = new RectF(getWidth() / 2f - rouletteR, getHeight() / 2f - rouletteR, getWidth() / 2f + rouletteR, getHeight() / 2f + rouletteR);
            canvas.drawArc(oval, (float) Math.toDegrees(thumbRad) + 45, 270, false, paintRoulette);// 画摇杆
        } else {
            canvas.drawCircle(rouletteX, rouletteY, rouletteR, paintRoulette);//画摇杆外圈
        }
        canvas.drawCircle(rouletteX, rouletteY, rouletteR - 10, paintRouletteBg);//画摇杆内圈
        canvas.drawCircle(thumbX, thumbY, thumbR, paintThumb);//画摇杆操作点

        if (thumbX != mCenterPoint.x) {
            RectF oval = new RectF(getWidth() / 2f - rouletteR, getHeight() / 2f - rouletteR, getWidth() / 2f + rouletteR, getHeight() / 2f + rouletteR);
            // Wedge from 45° before to 45° after the thumb angle with useCenter true, filling
            // exactly the gap left by the 270° arc.
            canvas.drawArc(oval, (float) Math.toDegrees(thumbRad) - 45, 90, true, paintLight);// 画摇杆方向高亮扇形
        }

        // drawText's y is the baseline, so W has its baseline letterR above the center, S is
        // shifted down by its own height to sit as far below, and A and D are centred vertically
        // by half their height.
        if (isShowLetter) {
            canvas.drawText("W", rouletteX - paintLetter.measureText("W") / 2f, rouletteY - letterR, paintLetter);
            Rect bounds = new Rect();
            paintLetter.getTextBounds("S", 0, 1, bounds);//获得文本字符大小
            canvas.drawText("S", rouletteX - bounds.width() / 2f, rouletteY + letterR + bounds.height(), paintLetter);
            bounds = new Rect();
            paintLetter.getTextBounds("A", 0, 1, bounds);//获得文本字符大小
            canvas.drawText("A", rouletteX - letterR - bounds.width(), rouletteY + bounds.height() / 2f, paintLetter);
            bounds = new Rect();
            paintLetter.getTextBounds("D", 0, 1, bounds);//获得文本字符大小
            canvas.drawText("D", rouletteX + letterR, rouletteY + bounds.height() / 2f, paintLetter);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whatever the listener's onTouch returns goes back to the framework as this view's touch
        // result.
        return multiTouchListener.onTouch(this, event);
    }

    /**
     * 根据摇杆的角度，判断方向
     */
    private void getDirection(MotionEvent e) {
        // Without a listener no direction state is updated at all.
        if (mOnRockerChangeListener == null) return;

        float dx = Math.abs(thumbX - mCenterPoint.x);
        float dy = Math.abs(thumbY - mCenterPoint.y);
        // Dead zone: the direction is recomputed only when the thumb is more than rouletteR / 2.5
        // from the center on either axis; with rouletteR 120 that is 48 px.
        if (dx > rouletteR / 2.5f || dy > rouletteR / 2.5f) {
            double degrees = Math.toDegrees(thumbRad);
            // Eight 45° sectors centred on the axes and diagonals; positive degrees point down on
            // screen, so 90° is S and -90° is W. An angle exactly on a sector border matches no
            // branch and keeps the previous values.
            if (degrees > -22.5 && degrees < 22.5) {
                direction = TURN_RIGHT;
                directionLetter = "D";
            } else if (degrees > 22.5 && degrees < 67.5) {
                direction = TURN_BOTTOM | TURN_RIGHT;
                directionLetter = "D,S";
            } else if (degrees > 67.5 && degrees < 112.5) {
                direction = TURN_BOTTOM;
                directionLetter = "S";
            } else if (degrees > 112.5 && degrees < 157.5) {
                direction = TURN_BOTTOM | TURN_LEFT;
                directionLetter = "A,S";
            } else if (degrees > 157.5 || degrees < -157.5) {
                direction = TURN_LEFT;
                directionLetter = "A";
            } else if (degrees > -157.5 && degrees < -112.5) {
                direction = TURN_TOP | TURN_LEFT;
                directionLetter = "A,W";
            } else if (degrees > -112.5 && degrees < -67.5) {
                direction = TURN_TOP;
                directionLetter = "W";
            } else if (degrees > -67.5 && degrees < -22.5) {
                direction = TURN_TOP | TURN_RIGHT;
                directionLetter = "W,D";
            }
        }

        // Empty before the first direction of a touch, so a touch that never leaves the dead zone
        // sends no direction events.
        if ("".equals(directionLetter)) return;
        // A change of direction while the finger is down is reported as an UP for the old
        // direction followed by a DOWN for the new one: the action is set to UP for the first
        // call, then to DOWN so the block below fires. The MotionEvent is changed in place and
        // keeps that action after this returns.
        if (!"".equals(lastDirectionLetter) && !directionLetter.equals(lastDirectionLetter)) {
            isActionMove2Down = false;
            e.setAction(MotionEvent.ACTION_UP);
            mOnRockerChangeListener.direction(e, lastDirection, lastDirectionLetter);
            e.setAction(MotionEvent.ACTION_DOWN);
        }

        // isActionMove2Down is false here only for the first direction of a touch or right after a
        // change, so further moves within one sector send nothing; the report goes out as DOWN
        // even when the event was a MOVE.
        if (!isActionMove2Down && (e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_DOWN)) {
            lastDirectionLetter = directionLetter;
            lastDirection = direction;
            isActionMove2Down = true;
            e.setAction(MotionEvent.ACTION_DOWN);
            mOnRockerChangeListener.direction(e, direction, directionLetter);
        } else if (isActionMove2Down && e.getAction() == MotionEvent.ACTION_UP) {
            isActionMove2Down = false;
            mOnRockerChangeListener.direction(e, direction, directionLetter);
            directionLetter = "";
            lastDirectionLetter = "";
        }
    }

    /**
     * True between a reported direction DOWN and its matching UP.
     */
    private boolean isActionMove2Down;

    /**
     * 获取（x，y）点相对（o，p）点与X轴的弧度
     *
     * @param o 圆心x坐标
     * @param p 圆心y坐标
     * @param x 触点x坐标
     * @param y 触点y坐标
     * @return (x,y)相对(o,p)与X轴的弧度
     */
    private double getRad(float o, float p, float x, float y) {
        // dy is flipped so acos of dx / h gives the unsigned angle 0..π, and the sign is set from
        // whether the touch lies above the center. Example with center (100, 100): touch (150,
        // 100) gives 0, (100, 50) gives -π/2, (50, 100) gives π.
        float dx = x - o;
        float dy = p - y;
        float h = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        float cosA = dx / h;
        float rad = (float) Math.acos(cosA);
        if (y < p) rad = -rad;
        return rad;
    }

    /**
     * 根据圆心，半径，弧度求圆上点的坐标
     *
     * @param o   圆心x坐标
     * @param p   圆心y坐标
     * @param R   半径
     * @param rad 弧度
     */
    private void getXY(float o, float p, float R, double rad) {
        // Writes straight into thumbX and thumbY instead of returning a point; with R =
        // motionTrailR it places the thumb on the edge of its allowed circle at the finger's
        // angle.
        thumbX = (float) (Math.cos(rad) * R) + o;
        thumbY = (float) (Math.sin(rad) * R) + p;
    }

    /**
     * Accepts one code or the OR of a vertical and a horizontal code, as getDirection produces;
     * any other value gives an empty string.
     */
    public static String turnToString(int turn) {
        String result = "";
        switch (turn) {
            case TURN_LEFT:
                result = "TURN_LEFT";
                break;
            case TURN_TOP:
                result = "TURN_TOP";
                break;
            case TURN_RIGHT:
                result = "TURN_RIGHT";
                break;
            case TURN_BOTTOM:
                result = "TURN_BOTTOM";
                break;
            case TURN_TOP | TURN_LEFT:
                result = "TURN_LEFT | TURN_TOP";
                break;
            case TURN_TOP | TURN_RIGHT:
                result = "TURN_RIGHT | TURN_TOP";
                break;
            case TURN_BOTTOM | TURN_LEFT:
                result = "TURN_LEFT | TURN_BOTTOM";
                break;
            case TURN_BOTTOM | TURN_RIGHT:
                result = "TURN_RIGHT | TURN_BOTTOM";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * 单指、双指触控监听
     */
    class MultiTouchListener extends OnMultiTouchEvent {

        @Override
        public void onSingleFinger(View view, MotionEvent event, float smoothX, float smoothY, float offsetX, float offsetY, float moveX, float moveY) {
            // Other actions, such as a cancel, neither move nor recentre the thumb but still reach
            // the listener and getDirection.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                thumbRad = getRad(rouletteX, rouletteY, event.getX(), event.getY());
                // The distance uses truncated touch coordinates, matching the truncated values
                // stored when the finger is inside the trail circle; beyond motionTrailR the thumb
                // is projected onto that circle, so the reported offset never exceeds motionTrailR
                // in length.
                double tempR = Math.sqrt(Math.pow(rouletteX - (int) event.getX(), 2) + Math.pow(rouletteY - (int) event.getY(), 2));
                if (tempR < motionTrailR) {
                    thumbX = (int) event.getX();
                    thumbY = (int) event.getY();
                } else getXY(rouletteX, rouletteY, motionTrailR, thumbRad);

                if (mOnRockerChangeListener != null)
                    mOnRockerChangeListener.position(event, thumbX - mCenterPoint.x, thumbY - mCenterPoint.y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                thumbX = mCenterPoint.x;
                thumbY = mCenterPoint.y;
                if (mOnRockerChangeListener != null) mOnRockerChangeListener.position(event, 0, 0);
            }

            // Forwarded before getDirection runs, since that call may rewrite the event's action.
            if (mOnRockerChangeListener != null) {
                mOnRockerChangeListener.onTouchEvent(RockerView.this, event);
            }

            getDirection(event);

            invalidate();
        }

        @Override
        public void onDoubleFinger(View view, MotionEvent event, float smoothX, float smoothY, float offsetX, float offsetY, float moveX, float moveY) {
            if (mOnRockerChangeListener != null)
                mOnRockerChangeListener.onDoubleFingerTouch(RockerView.this, event, smoothX, smoothY, offsetX, offsetY, moveX, moveY);
        }

        @Override
        public boolean isTouchSlideMode() {
            // Without a listener the answer defaults to true.
            if (mOnRockerChangeListener != null)
                return mOnRockerChangeListener.isTouchSlideMode();
            return true;
        }
    }

    /**
     * 自定义摇杆偏移监听器
     */
    public interface OnRockerChangeListener {
        /**
         * Offsets are thumb minus center in pixels, positive right and down; an UP always reports
         * (0, 0).
         */
        void position(MotionEvent event, float offsetX, float offsetY);

        boolean onTouchEvent(RockerView rockerView, MotionEvent event);

        /**
         * direction is one TURN_ code or the OR of two, directionLetter the matching string such
         * as "A,W", and the event's action is DOWN when a direction starts and UP when it ends.
         */
        void direction(MotionEvent event, int direction, String directionLetter);

        void onDoubleFingerTouch(RockerView rockerView, MotionEvent event, float smoothX, float smoothY, float offsetX, float offsetY, float moveX, float moveY);

        boolean isTouchSlideMode();
    }
}
