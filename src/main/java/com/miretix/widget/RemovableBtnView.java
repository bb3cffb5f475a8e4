/*
 * Draws a round floating button that the user can drag within the screen, showing either centred
 * text or a scaled image, with an optional delete mark in its top-right corner. init sets up the
 * paints, the generated delete icon and a pressed/normal background, and attaches the drag
 * listener. During a drag the listener moves the view with layout calls, which reach onLayout and
 * are recorded in LayoutData. On release, those recorded bounds become layout params for the
 * current parent type. Before normal handling, dispatchTouchEvent runs the delete hit test and
 * switches the text colour on press and release.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 悬浮于屏幕的浮动按钮
 * 属性通过代码设置
 */
public class RemovableBtnView extends View {

    private OnRemovableBtnViewListener onRemovableBtnViewListener;

    private CharSequence text;
    private boolean isEnableDel = true;
    private Bitmap bmpDel;
    private Bitmap bmpImage;
    private Paint paint;
    private Paint paintDel;
    /**
     * Last known id, size and bounds, updated from onSizeChanged, onLayout, setId and
     * setLayoutParams; the drag listener reads it on release.
     */
    private LayoutData layoutData;

    /**
     * Explicit drawing size from setWidthAndHeight, where 0 means the laid-out size is used
     * instead (see getViewWidth and getViewHeight).
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Display size in pixels, read once in init. It bounds the drag and is the reference for the
     * right and bottom margins.
     */
    private int screenWidth;
    private int screenHeight;

    public RemovableBtnView(Context context) {
        super(context);
        init();
    }

    public RemovableBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    public void setOnRemovableBtnViewListener(OnRemovableBtnViewListener onRemovableBtnViewListener) {
        this.onRemovableBtnViewListener = onRemovableBtnViewListener;
    }

    private void init() {
        layoutData = new LayoutData();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        setClickable(true);//设置可以被点击
        enableRemovable(true);//设置可以拖拽

        paintDel = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));//设置字体的颜色
        paint.setStyle(Paint.Style.FILL);//设置是空心还是实心
        paint.setTextSize(dip2px(20));//设置字体的大小
        paint.setTextAlign(Paint.Align.CENTER);//设置文字的中心
        paint.setTypeface(Typeface.SERIF);//决定文字的style

        // The delete icon is generated in code with a 12dp radius, and deleteIcon can replace it
        // with a resource bitmap.
        bmpDel = drawDel(dip2px(12), 5, Color.RED);

        setBackground(getBackgroundPressed());
    }


    /**
     * 设置删除图标
     */
    public void deleteIcon(int id) {
        bmpDel = BitmapFactory.decodeResource(getResources(), id);
    }

    /**
     * 设置可拖拽
     */
    public void enableRemovable(boolean enable) {
        // Passing false removes the listener, so the view stops following the finger but still
        // receives clicks.
        setOnTouchListener(enable ? new RemovableTouchListener() : null);
    }

    /**
     * 设置可以删除
     */
    public void setEnableDelete(boolean enable) {
        this.isEnableDel = enable;
        invalidate();//执行onDraw(Canvas canvas)
    }

    /**
     * 设置文本
     */
    public void setText(CharSequence text) {
        this.text = text;
        // postInvalidate schedules the redraw, so this may be called from a thread other than the
        // UI thread.
        postInvalidate();//重新绘制控件
    }

    /**
     * 设置背景图
     */
    public void setImage(int id) {
        bmpImage = BitmapFactory.decodeResource(getResources(), id);
        postInvalidate();//重新绘制控件
    }

    /**
     * The values are used directly as pixel sizes for drawing and for the delete hit test; they do
     * not change the measured size of the view.
     */
    public void setWidthAndHeight(int wdp, int hdp) {
        this.viewWidth = wdp;
        this.viewHeight = hdp;
    }

    public Paint getPaint() {
        return paint;
    }

    public CharSequence getText() {
        return text;
    }

    public Bitmap getBmpImage() {
        return bmpImage;
    }

    public int getViewWidth() {
        return viewWidth == 0 ? getWidth() : viewWidth;
    }

    public int getViewHeight() {
        return viewHeight == 0 ? getHeight() : viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isEnableDel) {
            // The icon is anchored to the top-right corner of the drawing width.
            canvas.drawBitmap(bmpDel, getViewWidth() - bmpDel.getWidth(), 0, paintDel);
        }

        if (bmpImage == null) {//画文字
            if (!TextUtils.isEmpty(text)) {
                // Ascent is negative, so |ascent + descent| / 2 is the shift that centres the
                // glyphs on the baseline. For example, ascent -40 and descent 10 give 15, so the
                // text is drawn at height / 2 + 15.
                float baseline = Math.abs(paint.ascent() + paint.descent()) / 2;//计算文字高度

                //getWidth ()获取控件的像素长度 getHeight()获取空间的像素高度
                canvas.drawText(text, 0, text.length(), getViewWidth() / 2f, getViewHeight() / 2f + baseline, paint);
            }
        } else {//画图片
            // The whole image is scaled into the drawing rectangle, and text is not drawn while an
            // image is set.
            RectF rectF = new RectF(0, 0, getViewWidth(), getViewHeight());
            canvas.drawBitmap(bmpImage, null, rectF, paintDel);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutData.setWidth(w);
        layoutData.setHeight(h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Each v.layout call made by the drag listener arrives here, so LayoutData follows the
        // dragged position.
        layoutData.setLayoutData(left, top, right, bottom);

    }

    /**
     * onTouch事件的dispatch优先级高于onTouchEvent
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            // The delete hit area is the icon-sized square at the top right: x past its left edge
            // and y above its bottom edge.
            int delLeft = getViewWidth() - bmpDel.getWidth();
            int delBottom = bmpDel.getHeight();

            // The listener is told only while the view still has a parent; the press colour change
            // and the normal dispatch still follow.
            if (x > delLeft && y < delBottom && isEnableDel && onRemovableBtnViewListener != null) {
                if (getParent() != null) {
                    onRemovableBtnViewListener.delete(this);
                }
            }

            paint.setColor(Color.parseColor("#db5335"));//设置字体的颜色
            invalidate();//执行onDraw(Canvas canvas)
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            paint.setColor(Color.parseColor("#ffffff"));//设置字体的颜色
            invalidate();//执行onDraw(Canvas canvas)

        }
        // Passing the event on to super lets the drag listener and click handling run after the
        // hit test.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The id is kept in the LayoutData copy as well as on the View itself.
     */
    @Override
    public void setId(int id) {
        this.layoutData.setId(id);
        super.setId(id);
    }

    /**
     * Stores the given size and bounds, then rebuilds layout params for the parent's type so the
     * position carries into the parent's next layout pass. Left and top become margins, and right
     * and bottom become margins measured from the screen edges; for example, a screen width of
     * 1080 with right 880 gives a right margin of 200.
     */
    public void setLayoutParams(int width, int height, int left, int top, int right, int bottom) {
        layoutData.setWidth(width);
        layoutData.setHeight(height);
        layoutData.setLayoutData(left, top, right, bottom);

        if (getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.rightMargin = screenWidth - right;
            layoutParams.bottomMargin = screenHeight - bottom;
            setLayoutParams(layoutParams);
        } else if (getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.rightMargin = screenWidth - right;
            layoutParams.bottomMargin = screenHeight - bottom;
            setLayoutParams(layoutParams);
        } else if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.rightMargin = screenWidth - right;
            layoutParams.bottomMargin = screenHeight - bottom;
            setLayoutParams(layoutParams);
        } else if (getParent() instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
            // Constraining start and top to the parent makes the margins act as offsets from its
            // top-left corner.
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.rightMargin = screenWidth - right;
            layoutParams.bottomMargin = screenHeight - bottom;
            setLayoutParams(layoutParams);
        } else {
            // Any other parent gets only the size, and the position is not carried into the
            // params.
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    /*
     * 制作删除图标
     */
    private Bitmap drawDel(int radius, float strokeWidth, int color) {
        // Draws a circle in a square bitmap with sides of 2 × radius, plus a horizontal stroke
        // across its centre. Example: radius 24 and stroke 5 give a 48×48 bitmap, a circle of
        // radius 19 around (24, 24) and a line from x 10 to x 38 at y 24.
        Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cPaint.setColor(color);
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setStrokeWidth(strokeWidth);
        Bitmap b = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawCircle(radius, radius, radius - strokeWidth, cPaint);
        c.drawLine(strokeWidth * 2, radius, radius * 2 - strokeWidth * 2, radius, cPaint);
        return b;
    }

    private StateListDrawable getBackgroundPressed() {

        // The pressed and normal drawables share the same oval radial fill and differ only in
        // stroke colour.
        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setShape(GradientDrawable.OVAL);
        drawablePressed.setGradientCenter(0.5f, 0.5f);
        drawablePressed.setColors(new int[]{
                Color.parseColor("#66000000"),
                Color.parseColor("#55000000"),
                Color.parseColor("#44000000")
        });
        drawablePressed.setGradientRadius(1f);//数值越小渐变越明显
        drawablePressed.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawablePressed.setCornerRadius(dip2px(360));
        drawablePressed.setStroke(dip2px(1), Color.parseColor("#99db5335"));
        drawablePressed.setStroke(dip2px(2), Color.parseColor("#88db5335"));
        drawablePressed.setStroke(dip2px(4), Color.parseColor("#77db5335"));

        GradientDrawable drawableNormal = new GradientDrawable();
        drawableNormal.setShape(GradientDrawable.OVAL);
        drawableNormal.setGradientCenter(0.5f, 0.5f);
        drawableNormal.setColors(new int[]{
                Color.parseColor("#66000000"),
                Color.parseColor("#55000000"),
                Color.parseColor("#44000000")
        });
        drawableNormal.setGradientRadius(1f);//数值越小渐变越明显
        drawableNormal.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawableNormal.setCornerRadius(dip2px(360));
        drawableNormal.setStroke(dip2px(1), Color.parseColor("#66dddddd"));
        drawableNormal.setStroke(dip2px(2), Color.parseColor("#66dddddd"));
        drawableNormal.setStroke(dip2px(4), Color.parseColor("#44dddddd"));

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        // The empty state set matches any state, and the first matching entry wins, so it must
        // stay after the pressed entry.
        bg.addState(new int[]{}, drawableNormal);//其他情况

        return bg;
    }

    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel. At density 2.0, 12dp gives 24 + 0.5 = 24.5, which the cast
        // truncates to 24.
        final float scale = getContext().getResources().getDisplayMetrics().density;//取得屏幕密度
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 浮动按钮拖拽事件
     */
    class RemovableTouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the previous event; raw values keep the offsets stable while
         * the view itself moves under the finger.
         */
        int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    // The new bounds are the current ones shifted by the finger movement since the
                    // last event.
                    int left = v.getLeft() + dx;
                    int bottom = v.getBottom() + dy;
                    int right = v.getRight() + dx;
                    int top = v.getTop() + dy;

                    // Each edge is clamped to the screen, and the opposite edge is recomputed from
                    // the view size. Example: with screen width 1080 and view width 200, a move to
                    // left 900 gives right 1100, which is clamped to right 1080 and left 880.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }

                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    v.layout(left, top, right, bottom);
                    // Reset to the current position so that the next move applies only the new
                    // offset.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    v.postInvalidate();

                    break;
                case MotionEvent.ACTION_UP:

                    // layoutData holds the bounds from the last layout call of the drag, and those
                    // are written into layout params.
                    setLayoutParams(v.getWidth(), v.getHeight(), layoutData.left,
                            layoutData.top, layoutData.right, layoutData.bottom);

                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so onTouchEvent still runs and clicks
            // keep working.
            return false;
        }
    }

    public interface OnRemovableBtnViewListener {
        void delete(View v);
    }

    /**
     * 布局数据
     */
    public static class LayoutData {
        int id;
        int width;
        int height;
        int left;
        int top;
        int right;
        int bottom;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }

        private void setLayoutData(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
