/*
 * A two-state switch built on a TextView: the track is a rounded GradientDrawable background, and
 * the thumb is a white oval compound drawable that sits at the start when off and at the end when
 * on, next to the on or off label. A click flips checked, notifies the listener, then
 * changeChecked moves the thumb and updates padding, label, gravity and track color. onMeasure
 * sizes the view from the current label, and onLayout sizes both shapes from the laid-out height,
 * so the thumb first appears after layout.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;

public class SwitchButton extends AppCompatTextView {

    private final Context context;
    private String textOn = "开启";
    private String textOff = "关闭";
    /**
     * Gap in px around the thumb and between the thumb and the label.
     */
    private int thumbSpace=5;
    private boolean checked;
    private int trackDefColor;
    private int trackSelColor;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI(attrs);
    }

    private GradientDrawable trackShape;
    private GradientDrawable thumbShape;

    private void initUI(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        checked = typedArray.getBoolean(R.styleable.SwitchButton_checked, false);
        // 未在xml中设置时保留默认文字
        String on = typedArray.getString(R.styleable.SwitchButton_textOn);
        if (on != null) textOn = on;
        String off = typedArray.getString(R.styleable.SwitchButton_textOff);
        if (off != null) textOff = off;

        // When the attributes are absent, the colors come from library color resources.
        trackDefColor = typedArray.getColor(R.styleable.SwitchButton_trackDefColor,ContextCompat.getColor(context,R.color.textGrayColor));
        trackSelColor = typedArray.getColor(R.styleable.SwitchButton_trackSelColor,ContextCompat.getColor(context,R.color.sky_blue));
        typedArray.recycle();

        setTextColor(Color.WHITE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the new state before changeChecked updates the visuals.
                checked = !checked;
                if (changeListener != null) {
                    changeListener.onSwitchBtnChange(v,checked);
                }
                changeChecked();
            }
        });

        trackShape = new GradientDrawable();
        thumbShape = new GradientDrawable();
    }

    /**
     * layout完成后获取view的高,可以画圆角矩形了
     * 圆角变化、item高度变化都可使用
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        trackShape.setShape(GradientDrawable.RECTANGLE);
        // A radius of half the height gives the track fully round ends.
        trackShape.setCornerRadius(getHeight()/2f);

        thumbShape.setShape(GradientDrawable.OVAL);
        thumbShape.setCornerRadius(getHeight()/2f);
        // The thumb diameter is the height minus the gap on both sides; example: height 34 gives
        // 24 px. The bounds are needed because setCompoundDrawables draws at them.
        thumbShape.setSize(getHeight()- thumbSpace*2, getHeight()- thumbSpace*2);
        thumbShape.setColor(Color.WHITE);
        thumbShape.setBounds(0,0,getHeight()- thumbSpace*2, getHeight()- thumbSpace*2);

        changeChecked();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the size follows the current label; example: text 20
        // px high and 40 px wide gives height 34 and width 51 + 40 + 5 = 96.
        Rect rect = new Rect();
        String text = checked ? textOn : textOff ;
        getPaint().getTextBounds(text, 0, text.length(), rect);

        int heightPixel = (int)(1.7*rect.height()+0.5);
        int widthPixel = (int) (heightPixel*1.5+0.5)+rect.width()+ thumbSpace;
        setMeasuredDimension(widthPixel,heightPixel);
    }

    private void changeChecked() {
        if (checked){
            setCompoundDrawables(null, null, thumbShape, null);
            // When on, the thumb is in the end slot with a small right gap, and the label starts
            // after a left inset of (height - gap) / 2.
            setPadding((getHeight()- thumbSpace)/2, 0, thumbSpace,0);
            setText(textOn);
            setGravity(Gravity.START| Gravity.CENTER_VERTICAL);
            trackShape.setColor(trackSelColor);
        }else{
            // When off, the layout is mirrored: the thumb is at the start and the label is pushed
            // to the end.
            setCompoundDrawables(thumbShape, null, null, null);
            setPadding(thumbSpace,0, (getHeight()- thumbSpace)/2,0);
            setText(textOff);
            setGravity(Gravity.END| Gravity.CENTER_VERTICAL);
            trackShape.setColor(trackDefColor);
        }
        setCompoundDrawablePadding(thumbSpace);
        setBackground(trackShape);
    }

    public void setChecked(boolean checked) {
        // Stores the opposite state so that performClick flips it back to the requested one; this
        // also notifies the listener and redraws, even when the state does not change.
        this.checked = !checked;
        performClick();
    }

    public void setText(String textOn,String textOff) {
        // The values are only stored; the shown label changes on the next click or layout.
        this.textOn = textOn;
        this.textOff = textOff;
    }

    public boolean isChecked() {
        return checked;
    }

    private OnSwitchBtnChangeListener changeListener;
    public void setOnSwitchBtnChangeListener(OnSwitchBtnChangeListener onSwitchBtnChangeListener){
        changeListener = onSwitchBtnChangeListener;
    }

    public interface OnSwitchBtnChangeListener{
        void onSwitchBtnChange(View view, boolean isChecked);
    }
}
