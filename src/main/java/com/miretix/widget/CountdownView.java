/*
 * Shows a countdown as a row of single-character TextViews, one per character of the string
 * TimeUtil.showTimeMode builds from whole seconds. Every third cell is styled as a divider.
 * setTime builds the row once and creates a CountdownUtil whose onTick rewrites the non-divider
 * cells in place. start must follow setTime, since it uses the countdownUtil that setTime creates.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretix.library.R;
import com.miretix.util.CountdownUtil;
import com.miretix.util.TimeUtil;

/**
 * 控件上的时间显示：每三个字符中的第三个为分隔符
 */
public class CountdownView extends LinearLayout {

    private int textWidth, textHeight;
    private Drawable textBg;
    private int textColor;
    private int textSize;
    private int divideColor;
    private CountdownUtil countdownUtil;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
        // Dimensions are read with pixel defaults (60 px cells, 30 px text), and initUI applies
        // textSize with COMPLEX_UNIT_PX, so the attribute and the text use the same unit.
        textWidth = typedArray.getDimensionPixelSize(R.styleable.CountdownView_cvTextWidth, 60);
        textHeight = typedArray.getDimensionPixelSize(R.styleable.CountdownView_cvTextHeight, 60);
        textBg = typedArray.getDrawable(R.styleable.CountdownView_cvTextBg);
        textColor = typedArray.getColor(R.styleable.CountdownView_cvTextColor, Color.GRAY);
        textSize = typedArray.getDimensionPixelSize(R.styleable.CountdownView_cvTextSize, 30);
        divideColor = typedArray.getColor(R.styleable.CountdownView_cvDivideColor, Color.WHITE);
        typedArray.recycle();
    }

    /**
     * Rebuilds the whole row, so child index i always matches character i. For an eight-character
     * string, indexes 2 and 5 become dividers and the rest are digit cells.
     */
    private void initUI(char[] time){
        removeAllViews();
        for (int i = 0; i < time.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(textColor);
            textView.setBackground(textBg);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setShadowLayer(0,0, 0, 0);
            textView.setText(String.valueOf(time[i]));
            LayoutParams layoutParams = new LayoutParams(textWidth, textHeight);

            // A divider drops the cell background and fixed width, wrapping its text so it stays
            // narrow between the fixed-size cells.
            if((i + 1) % 3 == 0){
                textView.setTextColor(divideColor);
                textView.setBackgroundColor(Color.TRANSPARENT);
                layoutParams.width = LayoutParams.WRAP_CONTENT;
            }
            addView(textView, layoutParams);
        }
    }

    /**
     * 设置剩余的时间
     * @param time 毫秒
     */
    public void setTime(long time){
        // Only the first call takes effect while a countdown exists; onFinish clears the field so
        // a later call can start a new one.
        if(countdownUtil != null){
            return;
        }
        // The millisecond input is converted to whole seconds before formatting, so 90500 ms is
        // shown as 90 seconds.
        char[] ctime = TimeUtil.showTimeMode(time  / 1000).toCharArray();
        initUI(ctime);
        countdownUtil = new CountdownUtil(){
            @Override
            public void onFinish() {
                countdownUtil = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                char[] time = TimeUtil.showTimeMode(millisUntilFinished  / 1000).toCharArray();
                // Children are looked up by the same index as the character, and divider positions
                // are skipped, so only digit cells change and the row is not rebuilt on each tick.
                for (int i = 0; i < time.length; i++) {
                    String ct = String.valueOf(time[i]);
                    if((i + 1) % 3 != 0){
                        TextView textView = (TextView) getChildAt(i);
                        textView.setText(ct);
                    }
                }
            }
        };
        countdownUtil.setTime(time);
    }

    /**
     * 开启倒计时
     */
    public void start(){
        // Uses the countdownUtil created by setTime, so setTime must be called first.
        countdownUtil.start();
    }

}
