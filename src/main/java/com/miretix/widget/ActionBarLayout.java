/*
 * Top navigation bar made of three text views (left, title and right), inflated from a layout. It
 * has setters for their text, colour, sp size, dp padding, dp margin and side icons. Taps on all
 * three go through one listener, which maps the view id to CLICK_LEFT, CLICK_TITLE or CLICK_RIGHT
 * and passes it to the OnClickCallback. The background comes from static fields shared by every
 * instance and is applied on each layout pass, in the order colour, then resource ID, then
 * drawable. onLayout also sizes the first child to the bar's own width and height.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;

/**
 * 顶部导航栏控件
 */
public class ActionBarLayout extends ConstraintLayout {
    /**
     * Values passed to OnClickCallback.onClick; each one identifies the text view that was tapped.
     */
    public static final int CLICK_LEFT = 100;
    public static final int CLICK_TITLE = 101;
    public static final int CLICK_RIGHT = 102;

    private final TextView tvLeft;
    private final TextView tvTitle;
    private final TextView tvRight;

    //导航栏背景颜色
    public static int backgroundColor;

    //背景资源
    public static Drawable backgroundDrawable;

    //背景资源ID
    public static int backgroundResId;

    /**
     * Read when a tap happens, so setting it after construction still works; a later call replaces
     * the earlier callback.
     */
    private OnClickCallback onClickCallback;


    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    /**
     * index is one of CLICK_LEFT, CLICK_TITLE or CLICK_RIGHT.
     */
    public interface OnClickCallback{
        void onClick(int index);
    }

    public ActionBarLayout(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this view itself, and the lookups below must follow it so that
     * findViewById can find the three text views among the descendants.
     */
    public ActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_action_bar, this);

        tvLeft = findViewById(R.id.tv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvRight = findViewById(R.id.tv_right);

        // Taps do nothing until setOnClickCallback has been called.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing the tapped view's id lets a single listener object serve all three
                // text views.
                int id = v.getId();
                if (onClickCallback == null) return;
                if (id == R.id.tv_left){
                    onClickCallback.onClick(CLICK_LEFT);
                }else if (id == R.id.tv_title){
                    onClickCallback.onClick(CLICK_TITLE);
                }else if (id == R.id.tv_right){
                    onClickCallback.onClick(CLICK_RIGHT);
                }
            }
        };
        // The same listener instance is shared by the three views.
        tvLeft.setOnClickListener(listener);
        tvTitle.setOnClickListener(listener);
        tvRight.setOnClickListener(listener);
    }

    /**
     * 左侧文字
     * @param text
     */
    public void setLeftText(CharSequence text){
        tvLeft.setText(text);
    }

    public CharSequence getLeftText(){
        return tvLeft.getText();
    }

    /**
     * 左侧文字颜色
     * @param color
     */
    public void setLeftColor(@ColorInt int color){
        tvLeft.setTextColor(color);
    }

    /**
     * 左侧文字大小，单位sp
     * @param size
     */
    public void setLeftSize(int size){
        // The size is in sp, so it scales with the user's font setting; for example, 16 becomes 16
        // sp.
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 设置左侧文字的内边距，单位dp
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setLeftPadding(int left, int top, int right, int bottom){
        // applyDimension multiplies dp by the screen density, and the cast truncates; 10 dp at
        // density 2.75 is 27.5 px, stored as 27.
        int dipL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                left, getResources().getDisplayMetrics());
        int dipT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, getResources().getDisplayMetrics());
        int dipR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, getResources().getDisplayMetrics());
        int dipB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottom, getResources().getDisplayMetrics());
        // setPadding takes pixels, which is why each side is converted first.
        tvLeft.setPadding(dipL, dipT, dipR, dipB);
    }

    /**
     * 设置左侧文字的外边距,单位：DP
     */
    public void setLeftMargin(int left, int top, int right, int bottom) {
        // The values are converted now, with the current display metrics, and captured as finals
        // for the posted runnable.
        final int dipL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                left, getResources().getDisplayMetrics());
        final int dipT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, getResources().getDisplayMetrics());
        final int dipR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, getResources().getDisplayMetrics());
        final int dipB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottom, getResources().getDisplayMetrics());

        // The change is queued on the view and runs later on the UI thread, not during this call,
        // so code that reads the layout params right after this call still sees the old margins.
        tvLeft.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the text view's layout params to be MarginLayoutParams; any
                // other type throws ClassCastException.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvLeft.getLayoutParams();
                layoutParams.leftMargin = dipL;
                layoutParams.topMargin = dipT;
                layoutParams.rightMargin = dipR;
                layoutParams.bottomMargin = dipB;
                // Reassigning the params requests a new layout, which is how the new margins take
                // effect.
                tvLeft.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * @param drawableRes
     * @param widthDp
     * @param heightDp
     * @param color drawable的着色，0为不着色
     */
    public void setLeftIcon(@DrawableRes int drawableRes, int widthDp, int heightDp, @ColorInt int color){
        //dp向px的转换
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                widthDp, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                heightDp, getResources().getDisplayMetrics());
        // A null drawable returns early and leaves the current icon unchanged.
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable == null){
            return;
        }

        //着色
        if (color != 0) {
            // SRC_ATOP keeps the icon's alpha shape and paints the colour over it; colour 0 (fully
            // transparent) means no tint.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        //设置图像大小
        drawable.setBounds(0, 0, width, height);
        // setCompoundDrawables uses the bounds set just above, so setBounds has to come first.
        // Passing null for the other three slots also clears any top, right or bottom drawable on
        // the left text.
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * 中间Title文字
     * @param text
     */
    public void setTitleText(CharSequence text){
        tvTitle.setText(text);
    }

    public CharSequence getTitleText(){
        return tvTitle.getText();
    }

    /**
     * 中间Title文字颜色
     * @param color
     */
    public void setTitleColor(@ColorInt int color){
        tvTitle.setTextColor(color);
    }

    /**
     * 中间Title文字大小，单位sp
     * @param size
     */
    public void setTitleSize(int size){
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 中间Title文字粗体
     * @param typeFace Typeface.BOLD（粗体）
     */
    public void setTitleTypeface(int typeFace){
        // Pairs the default font family with the given style, such as Typeface.BOLD, so any custom
        // family set earlier is replaced.
        tvTitle.setTypeface(Typeface.DEFAULT, typeFace);
    }

    /**
     * 设置中间Title文字的内边距，单位dp
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setTitlePadding(int left, int top, int right, int bottom){
        int dipL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                left, getResources().getDisplayMetrics());
        int dipT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, getResources().getDisplayMetrics());
        int dipR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, getResources().getDisplayMetrics());
        int dipB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottom, getResources().getDisplayMetrics());
        // Same dp-to-px conversion as setLeftPadding, applied to the title.
        tvTitle.setPadding(dipL, dipT, dipR, dipB);
    }

    /**
     * 设置中间Title文字的外边距,单位：DP
     */
    public void setTitleMargin(int left, int top, int right, int bottom) {
        final int dipL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                left, getResources().getDisplayMetrics());
        final int dipT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, getResources().getDisplayMetrics());
        final int dipR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, getResources().getDisplayMetrics());
        final int dipB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottom, getResources().getDisplayMetrics());

        // Posted for the same reason as in setLeftMargin, so the title's margins also change only
        // after this call returns.
        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
                layoutParams.leftMargin = dipL;
                layoutParams.topMargin = dipT;
                layoutParams.rightMargin = dipR;
                layoutParams.bottomMargin = dipB;
                tvTitle.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * 右侧文字
     * @param text
     */
    public void setRightText(CharSequence text){
        tvRight.setText(text);
    }

    public CharSequence getRightText(){
        return tvRight.getText();
    }

    /**
     * 右侧文字颜色
     * @param color
     */
    public void setRightColor(@ColorInt int color){
        tvRight.setTextColor(color);
    }

    /**
     * 右侧文字大小，单位sp
     * @param size
     */
    public void setRightSize(int size){
        // Takes sp, like the left and title sizes.
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * @param drawableRes
     * @param widthDp
     * @param heightDp
     * @param color drawable的着色，0为不着色
     */
    public void setRightIcon(@DrawableRes int drawableRes, int widthDp, int heightDp, @ColorInt int color){
        //dp向px的转换
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                widthDp, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                heightDp, getResources().getDisplayMetrics());
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable == null){
            return;
        }

        //着色
        if (color != 0) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        //设置图像大小
        drawable.setBounds(0, 0, width, height);
        // Only the right slot is filled, so any left, top or bottom drawable on this text view is
        // cleared.
        tvRight.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 设置右侧文字的内边距，单位dp
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setRightPadding(int left, int top, int right, int bottom){
        int dipL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                left, getResources().getDisplayMetrics());
        int dipT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, getResources().getDisplayMetrics());
        int dipR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, getResources().getDisplayMetrics());
        int dipB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottom, getResources().getDisplayMetrics());
        // Converted from dp, like the left and title padding.
        tvRight.setPadding(dipL, dipT, dipR, dipB);
    }

    /**
     * 设置右侧文字的外边距,单位：DP
     */
    public void setRightMargin(int left, int top, int right, int bottom) {
        final int dipL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                left, getResources().getDisplayMetrics());
        final int dipT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                top, getResources().getDisplayMetrics());
        final int dipR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                right, getResources().getDisplayMetrics());
        final int dipB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                bottom, getResources().getDisplayMetrics());

        // Deferred through the view's queue like the other margin setters.
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvRight.getLayoutParams();
                layoutParams.leftMargin = dipL;
                layoutParams.topMargin = dipT;
                layoutParams.rightMargin = dipR;
                layoutParams.bottomMargin = dipB;
                tvRight.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The static fields are read on every layout pass, so assigning them affects every bar at
        // its next layout. Because 0 means unset, a fully transparent colour falls through to the
        // resource ID.
        if (backgroundColor != 0){
            //设置背景
            setBackgroundColor(backgroundColor);
        }else if (backgroundResId != 0){
            setBackgroundResource(backgroundResId);
        }else if (backgroundDrawable != null){
            setBackground(backgroundDrawable);
        }

        //设置View大小
        LayoutParams params = (LayoutParams) getChildAt(0).getLayoutParams();
        // 大小未变时不再设置，否则每次设置都会再次请求布局
        if (params.width == getWidth() && params.height == getHeight()) return;
        // getWidth and getHeight are the pixel sizes just laid out; for a 1080×168 px bar, the
        // first pass sets the child to 1080×168 and the next pass returns early.
        params.width = getWidth();
        params.height = getHeight();
        getChildAt(0).setLayoutParams(params);
    }
}
