/*
 * Turns the children of a LinearLayout into a single-choice group. After inflation, initUI tags
 * each child with its index, makes this view its click listener and gives the first child the
 * selected background. Each click on a different child swaps the backgrounds between the previous
 * child and the new one, then reports both positions to the listener.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miretix.library.R;

public class RadioLayoutView extends LinearLayout implements View.OnClickListener {

    private final Drawable defBackground;
    private final Drawable selBackground;

    /**
     * The currently selected child; it stays null until initUI has run over at least one child.
     */
    private View lastView;//保存上一个View

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public RadioLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioLayoutView);
        defBackground = typedArray.getDrawable(R.styleable.RadioLayoutView_rlmvDefBg);
        selBackground = typedArray.getDrawable(R.styleable.RadioLayoutView_rlmvSelBg);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    /**
     * Redraws as any view does and keeps the selection; initUI is what selects the first child.
     */
    @Override
    public void invalidate() {
        super.invalidate();
    }

    public void initUI() {
        for (int i = 0; i < getChildCount(); i++) {
            View rbView = getChildAt(i);
            // The index is stored as a string under a dedicated tag key, and onClick parses it
            // back to report positions.
            rbView.setTag(R.id.radiolayoutview_pos, String.valueOf(i));
            rbView.setOnClickListener(this);
            if (i == 0) {//默认选择第一个
                lastView = rbView;
                rbView.setBackground(selBackground);
            } else {
                rbView.setBackground(defBackground);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicking the child that is already selected changes nothing and does not notify the
        // listener.
        if (lastView == v) return;
        v.setBackground(selBackground);
        lastView.setBackground(defBackground);

        if (listener != null) {
            int lastPos = Integer.parseInt((String) lastView.getTag(R.id.radiolayoutview_pos));
            int pos = Integer.parseInt((String) v.getTag(R.id.radiolayoutview_pos));
            listener.onItemClick(v, lastPos, pos);//pos从0开始
        }

        // Updated only after the callback, so the next click compares against this child.
        lastView = v;
    }


    public interface OnItemClickListener {
        void onItemClick(View v, int lastPosition, int currPosition);
    }

}
