/*
 * Image with a small circular count badge layered on top of it in a FrameLayout. The image fills
 * the frame, and the badge is a 16 dp TextView at the end edge. With no vertical gravity set,
 * FrameLayout places it at the top. The badge stays hidden until setNumber gets a positive value
 * or setRedPoint(true) is called. setOffset and setRedPoint both change the single badgeParam
 * object and reapply it, so each keeps the other's changes.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class BadgeImageView extends FrameLayout {
    private ImageView ivContent;
    private TextView tvBadge;
    private FrameLayout.LayoutParams badgeParam;
    /**
     * Holds the last value given to setNumber, including zero or negative values.
     */
    private int number;

    public BadgeImageView(Context context) {
        super(context);
        init();
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        //初始化图像
        ivContent = new ImageView(getContext());
        ivContent.setAdjustViewBounds(true);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(ivContent, param);

        //初始化徽标位置
        int size = dip2px(getContext(), 16);
        // Kept as a field so later setters can change this same object and reapply it.
        badgeParam = new LayoutParams(size, size, Gravity.END);

        tvBadge = new TextView(getContext());
        tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvBadge.setGravity(Gravity.CENTER);
        // Uses the same circle helper as setBadgeBgColor, here with a fixed red.
        tvBadge.setBackground(drawCircle(Color.parseColor("#E54B55")));
        tvBadge.setTextColor(Color.WHITE);
        tvBadge.setVisibility(GONE);
        addView(tvBadge, badgeParam);
    }

    /**
     * 设置图像
     *
     * @param resId
     */
    public void setImageResource(int resId) {
        ivContent.setImageResource(resId);
    }

    /**
     * 获取 ImageView
     * @return
     */
    public ImageView getImageView() {
        return ivContent;
    }

    /**
     * 设置徽标字体颜色
     *
     * @param resId
     */
    public void setBadgeTextColor(int resId) {
        // The argument is a colour resource ID, not a colour value.
        tvBadge.setTextColor(ContextCompat.getColor(getContext(), resId));
    }

    /**
     * 设置徽标背景颜色
     *
     * @param resId
     */
    public void setBadgeBgColor(int resId) {
        GradientDrawable drawable = drawCircle(ContextCompat.getColor(getContext(), resId));
        tvBadge.setBackground(drawable);
    }

    /**
     * 设置徽标数量
     *
     * @param number
     */
    public void setNumber(int number) {
        this.number = number;
        // The text is set even when the badge is hidden; setNumber(0) stores "0" and hides it.
        tvBadge.setText(String.valueOf(number));
        if (number > 0) {
            tvBadge.setVisibility(VISIBLE);
        } else {
            tvBadge.setVisibility(GONE);
        }
    }

    /**
     * 徽标偏移，单位px
     *
     * @param gravity
     * @param offsetX
     * @param offsetY
     */
    public void setOffset(int gravity, int offsetX, int offsetY) {
        badgeParam.gravity = gravity;
        // Only the left and top margins are set, in pixels; the new gravity replaces the default
        // END.
        badgeParam.leftMargin = offsetX;
        badgeParam.topMargin = offsetY;
        tvBadge.setLayoutParams(badgeParam);
    }

    /**
     * 设置为红点样式
     *
     * @param isShow
     */
    public void setRedPoint(boolean isShow) {
        //大小
        int size = dip2px(getContext(), 8);
        // Shrinks the badge to 8 dp but keeps its text, and setNumber does not restore the 16 dp
        // size afterwards.
        badgeParam.width = size;
        badgeParam.height = size;
        tvBadge.setLayoutParams(badgeParam);

        if (isShow) {
            tvBadge.setVisibility(VISIBLE);
        } else {
            tvBadge.setVisibility(GONE);
        }
    }

    public int getNumber(){
        return number;
    }

    private GradientDrawable drawCircle(int color) {
        GradientDrawable bgDrawable = new GradientDrawable();
        //设置为圆
        bgDrawable.setCornerRadius(360);
        //填充色
        bgDrawable.setColor(color);

        return bgDrawable;
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; 16 dp at density 1.5 gives 24.5,
        // stored as 24, and 8 dp at 2.75 gives 22.5, stored as 22.
        return (int) (dpValue * scale + 0.5f);
    }
}
