/*
 * Draggable floating ball that shows one of four child views: an expanded or a closed view, for
 * the left or the right edge. Every selection change reaches show through dispatchSetSelected;
 * show picks the view for the current edge, starts the countdown when expanding and tells the
 * listener. The countdown's onFinish deselects the ball, so an expanded ball closes on its own.
 * onLayout recomputes the movable area and the edge. Touch input either drags and snaps the view
 * (scroll mode) or toggles selection on each press. The four child fields are filled only by the
 * task posted in the constructor, which looks them up before it first selects the ball.
 */
package com.miretix.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miretix.util.AnimationUtil;
import com.miretix.util.CountdownUtil;
import com.miretix.util.StatusBarUtil;

/**
 * SmoothRect悬浮球
 */
@SuppressLint("ClickableViewAccessibility")
public class FloatingBallView extends FrameLayout {

    /**
     * Movable area in pixels, recomputed on every layout pass: the full display width, and the
     * display height minus yCorrection.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Title bar plus status bar height; a drag cannot move the top edge above it.
     */
    private int yCorrection;

    /**
     * Edge the ball belongs to; it decides which pair of child views show uses and the direction
     * of the slide animations.
     */
    private boolean isLeft = true;
    /**
     * True: drags move the ball and a short tap toggles it. False: any press toggles it, and show
     * also runs the slide animations.
     */
    private boolean isScroll = true;
    private View flyCloseBallLeft;
    private View flyExpandBallLeft;
    private View flyCloseBallRight;
    private View flyExpandBallRight;

    private OnFloatingBallListener onFloatingBallListener;

    private RemovableTouchListener removableTouchListener = new RemovableTouchListener(this);
    private CountdownUtil countdownUtil;

    public FloatingBallView(Context context) {
        this(context, null);
    }

    public FloatingBallView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The ball rests half transparent; the press handler and expandAnim raise alpha to 1.
        setAlpha(0.5f);
        // When the countdown finishes, the ball is deselected, which closes it through show. In
        // drag mode AnimationUtil is also asked to return alpha to 0.5, the resting value.
        countdownUtil = new CountdownUtil() {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                setSelected(false);
                if (isScroll) {
                    AnimationUtil.alpha(FloatingBallView.this, 250, 0.5f);
                }
            }
        };
        // Length handed to CountdownUtil; onTick does nothing, only onFinish matters.
        countdownUtil.setTime(2000);
        // 子控件按资源名查找，待布局加载后再获取
        post(() -> {
            // Ids are resolved by name against the host package, so the inflated layout must use
            // exactly these names, including the capital R in the right-side ones.
            int idEB = getResources().getIdentifier("layout_expand_ball_left", "id", getContext().getPackageName());
            int idCB = getResources().getIdentifier("layout_close_ball_left", "id", getContext().getPackageName());
            flyExpandBallLeft = findViewById(idEB);
            flyCloseBallLeft = findViewById(idCB);

            int idEBR = getResources().getIdentifier("layout_expand_ball_Right", "id", getContext().getPackageName());
            int idCBR = getResources().getIdentifier("layout_close_ball_Right", "id", getContext().getPackageName());
            flyExpandBallRight = findViewById(idEBR);
            flyCloseBallRight = findViewById(idCBR);

            // Selecting only after the four fields are set matters, because the change reaches
            // show, which sets their visibility; starting from unselected, this is a real change.
            setSelected(true);
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Redone on every layout, so bounds and edge follow rotation and position changes.
        setSmoothRect();
    }

    /**
     * 计算可移动区域，并判断当前位于左侧还是右侧
     */
    private void setSmoothRect() {
        // The casts require the view's context to be an Activity.
        yCorrection = StatusBarUtil.getTitleBarHeight((Activity) getContext()) + StatusBarUtil.getStatusBarHeight((Activity) getContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels - yCorrection;

        int[] location = new int[2];
        getLocationInWindow(location);
        // This test uses the left edge, unlike the snap on release, which uses the center.
        // Example: on a 1080 px display the split is 540, so a ball whose left edge is at x 600
        // counts as right.
        if (location[0] <= screenWidth / 2.0f) {
            isLeft = true;
        } else {
            isLeft = false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tap mode consumes every event so nothing passes through; only ACTION_DOWN toggles.
        if (!isScroll) {
            // 不可移动时，按下即切换展开状态
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSelected(!isSelected());
            }
            return true;
        }

        return removableTouchListener.onTouch(event);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);

        // Every effective selection change ends here, whether it comes from a tap, the countdown's
        // onFinish or a call from outside.
        show(selected);
    }

    private void show(boolean selected) {
        if (selected) {
            // start is called on every expand, including the re-show after a drag; the countdown's
            // onFinish later closes the ball.
            countdownUtil.start();
            if (null != onFloatingBallListener) {
                onFloatingBallListener.onExpandBall();
            }

            if (isLeft) {
                flyExpandBallLeft.setVisibility(VISIBLE);
                flyCloseBallLeft.setVisibility(GONE);
                flyExpandBallRight.setVisibility(GONE);
                flyCloseBallRight.setVisibility(GONE);
            } else {
                flyExpandBallRight.setVisibility(VISIBLE);
                flyCloseBallRight.setVisibility(GONE);
                flyExpandBallLeft.setVisibility(GONE);
                flyCloseBallLeft.setVisibility(GONE);
                // Posted so the expanded view has been measured before its width is read. The ball
                // is pinned to the right edge at left = screenWidth - child width, e.g. 1080 - 200
                // = 880. The margins are set as well, so a later layout pass keeps that spot.
                flyExpandBallRight.post(() -> {
                    // 重新布局
                    layout(screenWidth - flyExpandBallRight.getWidth(), getTop(), screenWidth, getBottom());
                    // 重新布局
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
                    marginLayoutParams.setMargins(screenWidth - flyExpandBallRight.getWidth(), getTop(), 0, 0);
                    setLayoutParams(marginLayoutParams);
                });
            }

            // Slide animations run only in tap mode; in drag mode the snap alone sets the
            // position.
            if (!isScroll) {
                post(this::expandAnim);
            }
        } else {
            if (null != onFloatingBallListener) {
                onFloatingBallListener.onCloseBall();
            }

            if (isLeft) {
                flyCloseBallLeft.setVisibility(VISIBLE);
                flyExpandBallLeft.setVisibility(GONE);
                flyExpandBallRight.setVisibility(GONE);
                flyCloseBallRight.setVisibility(GONE);
            } else {
                flyCloseBallRight.setVisibility(VISIBLE);
                flyExpandBallRight.setVisibility(GONE);
                flyCloseBallLeft.setVisibility(GONE);
                flyExpandBallLeft.setVisibility(GONE);
                // Same right-edge pinning as the expanded case, but using the closed view's width,
                // which can differ.
                flyCloseBallRight.post(() -> {
                    layout(screenWidth - flyCloseBallRight.getWidth(), getTop(), screenWidth, getBottom());
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
                    marginLayoutParams.setMargins(screenWidth - flyCloseBallRight.getWidth(), getTop(), 0, 0);
                    setLayoutParams(marginLayoutParams);
                });
            }

            if (!isScroll) {
                post(this::closeAnim);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T getView(int id) {
        // Resolves the same four names as the constructor and maps each to its cached field. Any
        // other id gives null, and so do these ids before the posted lookup has run; the hierarchy
        // is not searched.
        int idLeftEB = getResources().getIdentifier("layout_expand_ball_left", "id", getContext().getPackageName());
        int idLeftCB = getResources().getIdentifier("layout_close_ball_left", "id", getContext().getPackageName());
        int idRightEB = getResources().getIdentifier("layout_expand_ball_Right", "id", getContext().getPackageName());
        int idRightCB = getResources().getIdentifier("layout_close_ball_Right", "id", getContext().getPackageName());

        if (id == idLeftEB) {
            return (T) flyExpandBallLeft;
        } else if (id == idLeftCB) {
            return (T) flyCloseBallLeft;
        } else if (id == idRightEB) {
            return (T) flyExpandBallRight;
        } else if (id == idRightCB) {
            return (T) flyCloseBallRight;
        } else {
            return null;
        }
    }

    /**
     * Switches between drag mode and tap mode; the change applies from the next touch and the next
     * show, and does not move or re-show the ball by itself.
     */
    public void isEnableScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    /**
     * 设置可移动的控件
     */
    class RemovableTouchListener {
        /**
         * Last raw screen position seen during a drag; each move applies the delta from it.
         */
        private int lastMoveX, lastMoveY;
        /**
         * Raw position and time of the press, used on release to tell a tap from a drag.
         */
        private int downX, downY;
        private View view;
        private long downTime;

        public RemovableTouchListener(View view) {
            this.view = view;
        }

        public boolean onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    // Raw coordinates are used because the view moves under the finger, so
                    // view-relative coordinates would shift with every layout call.
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    lastMoveX = (int) event.getRawX();
                    lastMoveY = (int) event.getRawY();
                    AnimationUtil.alpha(view, 250, 1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: last x 300 and current x 320 give dx 20, so all four bounds move 20
                    // px right.
                    int dx = (int) event.getRawX() - lastMoveX;
                    int dy = (int) event.getRawY() - lastMoveY;
                    int l = view.getLeft() + dx;
                    int b = view.getBottom() + dy;
                    int r = view.getRight() + dx;
                    int t = view.getTop() + dy;
                    // 限制在可移动区域内
                    if (l < 0) {
                        // Example: left 10 with dx -30 gives -20, so left becomes 0 and right
                        // becomes the view's width, which keeps the size.
                        l = 0;
                        r = l + view.getWidth();
                    }
                    if (t < yCorrection) {
                        t = yCorrection;
                        b = t + view.getHeight();
                    }
                    // Right and bottom are clamped after left and top, so for a view larger than
                    // the area the right and bottom edges win.
                    if (r > screenWidth) {
                        r = screenWidth;
                        l = r - view.getWidth();
                    }
                    if (b > screenHeight) {
                        b = screenHeight;
                        t = b - view.getHeight();
                    }
                    // Moves the view by laying it out directly; its layout params are updated only
                    // on release.
                    view.layout(l, t, r, b);
                    // Stored after clamping as well, so finger travel past an edge is dropped, and
                    // moving back moves the ball at once.
                    lastMoveX = (int) event.getRawX();
                    lastMoveY = (int) event.getRawY();
                    view.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    long upTime = System.currentTimeMillis();
                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    // A tap lasts under 300 ms with under 5 px of travel on each axis, measured
                    // from the press rather than the last move. Example: a release 4 px right
                    // after 120 ms is a tap; 6 px is a drag, however quick.
                    if ((upTime - downTime) < 300 && Math.abs(upX - downX) < 5 && Math.abs(upY - downY) < 5) {
                        // 短按视为点击，切换展开状态
                        setSelected(!isSelected());
                        // A tap skips the snap and the alpha reset below.
                        return false;
                    }
                    // 按中心点位置吸附到左侧或右侧
                    int x = (int) (view.getX() + view.getWidth() / 2);
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
                    if (x <= screenWidth / 2f) {
                        isLeft = true;
                        lastMoveX = 0;
                        // view is this same object, so getTop, getWidth and getBottom are its own
                        // values: the vertical position is kept and only x changes.
                        view.layout(0, getTop(), getWidth(), getBottom());
                        marginLayoutParams.setMargins(0, getTop(), 0, 0);
                    } else {
                        isLeft = false;
                        lastMoveX = screenWidth - view.getWidth();
                        view.layout(lastMoveX, getTop(), screenWidth, getBottom());
                        marginLayoutParams.setMargins(lastMoveX, getTop(), 0, 0);
                    }
                    // The margins let the snapped position persist through later layout passes,
                    // which place the view from its layout params.
                    view.setLayoutParams(marginLayoutParams);
                    // The state is unchanged, so setSelected would not redraw it: show the current
                    // state's views on the side the ball now sits on.
                    show(isSelected());
                    AnimationUtil.alpha(view, 250, 0.5f);

                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Slides in from half past the edge. On the left it starts at -(leftMargin + width/2), e.g.
     * margin 0 and width 120 give -60, and ends at translationX 0 while alpha goes from 0.5 to 1
     * over 500.
     */
    private void expandAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        if (isLeft) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this, "translationX", -(marginLayoutParams.leftMargin + getWidth() / 2.0f), 0),
                    ObjectAnimator.ofFloat(this, "alpha", 0.5f, 1));
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this, "translationX", marginLayoutParams.rightMargin + getWidth() / 2.0f, 0),
                    ObjectAnimator.ofFloat(this, "alpha", 0.5f, 1));
        }
        animatorSet.setDuration(500).start();
    }

    /**
     * Reverse of expandAnim: the ball ends half past its edge at alpha 0.5, and that translationX
     * stays until the next expandAnim brings it back to 0. On the right only rightMargin counts,
     * and every setMargins call in this class sets it to 0.
     */
    private void closeAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
        if (isLeft) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this, "translationX", 0, -(marginLayoutParams.leftMargin + getWidth() / 2.0f)),
                    ObjectAnimator.ofFloat(this, "alpha", 1, 0.5f));
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this, "translationX", 0, marginLayoutParams.rightMargin + getWidth() / 2.0f),
                    ObjectAnimator.ofFloat(this, "alpha", 1, 0.5f));
        }

        animatorSet.setDuration(500).start();
    }

    public void setOnFloatingBallListener(OnFloatingBallListener onFloatingBallListener) {
        this.onFloatingBallListener = onFloatingBallListener;
    }

    /**
     * Both callbacks fire on every show call, including the re-show after a drag, so a listener
     * can receive a repeated expand or close without a state change.
     */
    public interface OnFloatingBallListener {
        /**
         * 展开时回调
         */
        void onExpandBall();

        /**
         * 闭合时回调
         */
        void onCloseBall();
    }
}
