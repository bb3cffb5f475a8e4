/*
 * Lays a centered text label and a small round count badge over each other in one frame, with the
 * badge pinned to the end edge. init builds both child text views in the constructors, so the
 * setters can be called right after construction. The color setters take color resource ids and
 * resolve them through the view's context. setNumber stores the count, writes it to the badge and
 * shows the badge only while the count is positive.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class BadgeTextView extends FrameLayout {
    private TextView tvContent;
    private TextView tvBadge;
    private int number;

    public BadgeTextView(@NonNull Context context) {
        super(context);
        init();
    }

    public BadgeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        tvContent = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        addView(tvContent, layoutParams);

        // The badge is a fixed 16dp square converted to pixels, so at density 2.0 it is 32px on
        // each side.
        int size = dip2px(getContext(), 16);
        LayoutParams badgeParams = new LayoutParams(size, size, Gravity.END);
        tvBadge = new TextView(getContext());
        tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvBadge.setGravity(Gravity.CENTER);
        // The badge stays hidden until setNumber receives a positive count.
        tvBadge.setVisibility(View.GONE);
        addView(tvBadge, badgeParams);
    }

    /**
     * The size is read as scaled pixels (sp), so it follows the user's font scale.
     */
    public void setTextSize(int size) {
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextColor(int colorResId) {
        tvContent.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setText(String text) {
        tvContent.setText(text);
    }

    public void setBadgeTextColor(int colorResId) {
        tvBadge.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setBadgeBgColor(int colorResId) {
        GradientDrawable shape = drawCircle(ContextCompat.getColor(getContext(), colorResId));
        tvBadge.setBackground(shape);
    }

    public void setNumber(int number) {
        this.number = number;
        // The text is updated even for zero or negative counts, but the branch below keeps the
        // badge gone in those cases.
        tvBadge.setText(String.valueOf(number));
        if (number > 0) {
            tvBadge.setVisibility(View.VISIBLE);
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }

    public int getNumber() {
        return number;
    }

    private GradientDrawable drawCircle(int color) {
        GradientDrawable gd = new GradientDrawable();
        // A 360px radius is far more than half the 16dp badge at common densities, so the square
        // background draws as a circle.
        gd.setCornerRadius(360);
        gd.setColor(color);
        return gd;
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 16dp at density 1.33 gives
        // 21.28 + 0.5 = 21.78, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }
}
