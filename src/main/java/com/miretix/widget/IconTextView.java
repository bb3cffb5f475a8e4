/*
 * A horizontal row with an optional square icon placed before a line of text. The icon starts
 * hidden and only appears once setIvIcon is called. A layout listener on the text resizes the icon
 * to match the text's height. Text color and size are set through wrapper methods, and the color
 * is also applied to the icon as a tint.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconTextView extends LinearLayout {
    private TextView tv;
    private ImageView ivIcon;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        ivIcon = new ImageView(getContext());
        ivIcon.setAdjustViewBounds(true);
        // Hidden with GONE so a text-only row leaves no empty space for the icon.
        ivIcon.setVisibility(GONE);
        addView(ivIcon);

        tv = new TextView(getContext());
        addView(tv);
        tv.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keep the icon square and as tall as the text
                ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
                // This runs after every layout of the text, so a change in text size resizes the
                // icon on the next layout pass.
                layoutParams.height = tv.getHeight();
                layoutParams.width = tv.getHeight();
                ivIcon.setLayoutParams(layoutParams);
            }
        });
    }

    public void setIconPadding(int padding) {
        // The text sits to the right of the icon, so left padding works as the gap between the
        // two; the other three sides are reset to zero.
        tv.setPadding(padding, 0, 0, 0);
    }

    public void setTvText(CharSequence text) {
        tv.setText(text);
    }

    public void setTvTextColor(int color) {
        tv.setTextColor(color);
        // The color filter tints the icon so it matches the text color.
        ivIcon.setColorFilter(color);
    }

    public void setTvTextSize(int sp) {
        // The value is in scaled pixels, so passing 14 gives 14sp text.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setIvIcon(int resId) {
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(resId);
    }

    public CharSequence getTvText() {
        return tv.getText();
    }
}
