/*
 * Replaces the standard radio circle with one of two drawables chosen by checked state. The
 * drawable is drawn as a compound drawable on the side given by direction, at a size of rbWidth by
 * rbHeight. The drawables, size and side all come from XML attributes. The drawable is refreshed
 * in the constructor, on each setChecked call and after each accessibility event.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.miretix.library.R;

/**
 * 用于替换系统默认的radioButton
 */
public class MyRadioButton extends AppCompatRadioButton {

    /**
     * Size of the drawable in pixels, 14 dp when not set.
     */
    private final int rbWidth,rbHeight;
    private final int direction;
    private final Drawable checkDrawable,uncheckDrawable;

    /**
     * Values of the direction attribute; any other value shows no drawable.
     */
    private final int DIRECTION_LEFT=0,
            DIRECTION_TOP=1,
            DIRECTION_RIGHT=2,
            DIRECTION_BOTTOM=3;
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        rbWidth=a.getDimensionPixelSize(R.styleable.MyRadioButton_mrbWidth,dip2px(getContext(),14));
        rbHeight=a.getDimensionPixelSize(R.styleable.MyRadioButton_mrbHeight,dip2px(getContext(),14));
        checkDrawable=a.getDrawable(R.styleable.MyRadioButton_checkDrawable);
        uncheckDrawable=a.getDrawable(R.styleable.MyRadioButton_uncheckDrawable);
        direction=a.getInt(R.styleable.MyRadioButton_direction,DIRECTION_LEFT);
        a.recycle();
        // An empty ColorDrawable hides the default radio button graphic.
        setButtonDrawable(new ColorDrawable());
        setGravity(Gravity.CENTER);
        // Clears compound drawables from the layout before setCheckStatus adds its own.
        setCompoundDrawables(null, null, null, null);
        setCheckStatus();
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        super.sendAccessibilityEventUnchecked(event);
        // Applies the drawable again after each accessibility event, so it matches isChecked then
        // as well.
        setCheckStatus();
    }

    @Override
    public void setChecked(boolean checked) {
        // If the superclass constructor calls this, the drawable fields are still null and
        // setCheckStatus returns early; this class's constructor then calls it itself.
        super.setChecked(checked);
        setCheckStatus();
    }

    private void setCheckStatus(){
        final Drawable drawable=isChecked()?checkDrawable:uncheckDrawable;
        // With no drawable for the current state, whatever compound drawable was set before stays.
        if (drawable==null) return;
        if (direction==DIRECTION_LEFT){
            // Bounds must be set because setCompoundDrawables uses the drawable's own bounds, not
            // its intrinsic size.
            drawable.setBounds(0,0,rbWidth,rbHeight);
            setCompoundDrawables(drawable,null,null,null);
        }
        if (direction==DIRECTION_TOP){
            drawable.setBounds(0,0,rbWidth,rbHeight);
            setCompoundDrawables(null,drawable,null,null);
        }
        if (direction==DIRECTION_RIGHT){
            drawable.setBounds(0,0,rbWidth,rbHeight);
            setCompoundDrawables(null,null,drawable,null);
        }
        if (direction==DIRECTION_BOTTOM){
            drawable.setBounds(0,0,rbWidth,rbHeight);
            setCompoundDrawables(null,null,null,drawable);
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 14 dp gives 36.75 + 0.5 = 37.25, which
     * becomes 37.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
