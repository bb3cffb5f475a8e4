/*
 * Builds a confirmation dialog entirely in code: a rounded white card with an optional title, a
 * message and two button sets, a full-width pair splitting the row and a compact pair aligned to
 * the end. setStyle chooses which set is shown. Setters write text, colors and backgrounds to both
 * sets at once so that switching style keeps them alike, and they return this for chaining. A
 * click on either left or right button notifies both optional listeners, the tagged one getting
 * the tag stored by show(int, String), and then cancels the dialog. Focus enlarges and bolds a
 * button's text, and losing focus undoes it.
 */
package com.miretix.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretix.util.HolderUtil;

public class SimpleDialog extends ViewDialog implements View.OnClickListener, View.OnFocusChangeListener {

    private OnDialogButtonListener onButtonListener;
    private OnTargetDialogButtonListener targetDialogButtonListener;
    private Context context;

    private TextView tvTitle, tvContent, tvLeft, tvRight, tvDoubleLeft, tvDoubleRight;
    private LinearLayout llyTitle, llyDouble, llyDoubleRight;
    /**
     * Starts at 0 and changes only when show(int, String) opens the dialog; onClick passes it to
     * the tagged listener.
     */
    private int tag = 0x00;

    /**
     * setStyle also treats 0 like STYLE_SIMPLE, while getTvLeft and getTvRight send 0 and unknown
     * values to their default branch.
     */
    public static final int STYLE_SIMPLE = 0x100, STYLE_RIGHT = 0x101, STYLE_SINGLE = 0x102;
    private int style;

    protected SimpleDialog(Context context) {
        super(context);
        this.context = context;
        // Matches the initial visibility set in getLayout: the full-width pair is visible and the
        // compact pair is gone.
        style = STYLE_SIMPLE;
        // getLayout reads the context field, so the assignment above must come first; it also
        // creates every view field, which is why the setters work right after build.
        initContentView(getLayout());
    }

    public static SimpleDialog build(Context context) {
        return new SimpleDialog(context);
    }

    public void setOnDialogButtonListener(OnDialogButtonListener onButtonListener) {
        this.onButtonListener = onButtonListener;
    }

    public interface OnDialogButtonListener {
        void onLeftBtn();
        void onRightBtn();
    }

    public void setOnTargetDialogButtonListener(OnTargetDialogButtonListener targetDialogButtonListener) {
        this.targetDialogButtonListener = targetDialogButtonListener;
    }

    public interface OnTargetDialogButtonListener {
        void onLeftBtn(int tag);
        void onRightBtn(int tag);
    }

    public SimpleDialog setTitle(String title) {
        // TextUtils.isEmpty is true for both null and "", so either hides the title row, which is
        // also its state after construction.
        if (TextUtils.isEmpty(title)) {
            llyTitle.setVisibility(View.GONE);
        } else {
            llyTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        return this;
    }

    public SimpleDialog setContent(CharSequence content) {
        tvContent.setText(content);
        return this;
    }

    /**
     * Writing both sets means a later setStyle shows the same labels whichever pair becomes
     * visible.
     */
    public SimpleDialog setText(CharSequence leftStr, CharSequence rightStr) {
        tvLeft.setText(leftStr);
        tvRight.setText(rightStr);
        tvDoubleLeft.setText(leftStr);
        tvDoubleRight.setText(rightStr);
        return this;
    }

    /**
     * Colors the title and all four buttons but leaves the message text at its default color.
     */
    public SimpleDialog setColorStyle(int color) {
        tvTitle.setTextColor(color);
        tvLeft.setTextColor(color);
        tvRight.setTextColor(color);
        tvDoubleLeft.setTextColor(color);
        tvDoubleRight.setTextColor(color);
        return this;
    }

    public SimpleDialog setLeftColor(int color) {
        tvLeft.setTextColor(color);
        tvDoubleLeft.setTextColor(color);
        return this;
    }

    public SimpleDialog setLeftColor(ColorStateList color) {
        tvLeft.setTextColor(color);
        tvDoubleLeft.setTextColor(color);
        return this;
    }

    public SimpleDialog setRightColor(int color) {
        tvRight.setTextColor(color);
        tvDoubleRight.setTextColor(color);
        return this;
    }

    public SimpleDialog setRightColor(ColorStateList color) {
        tvRight.setTextColor(color);
        tvDoubleRight.setTextColor(color);
        return this;
    }

    public SimpleDialog setLeftBackground(Drawable drawable) {
        tvLeft.setBackground(drawable);
        tvDoubleLeft.setBackground(drawable);
        return this;
    }

    public SimpleDialog setRightBackground(Drawable drawable) {
        tvRight.setBackground(drawable);
        tvDoubleRight.setBackground(drawable);
        return this;
    }

    public SimpleDialog setTitleColor(int color) {
        tvTitle.setTextColor(color);
        return this;
    }

    /**
     * A value matching no case is still stored in style but changes no visibility, so the previous
     * layout stays on screen.
     */
    public SimpleDialog setStyle(int style) {
        this.style = style;
        switch (style) {
            case 0:
            case STYLE_SIMPLE:
                llyDouble.setVisibility(View.VISIBLE);
                llyDoubleRight.setVisibility(View.GONE);
                break;
            case STYLE_RIGHT:
                llyDouble.setVisibility(View.GONE);
                tvDoubleLeft.setVisibility(View.VISIBLE);
                llyDoubleRight.setVisibility(View.VISIBLE);
                break;
            case STYLE_SINGLE:
                llyDouble.setVisibility(View.GONE);
                // STYLE_SINGLE differs from STYLE_RIGHT only by hiding the compact left button;
                // switching back to STYLE_RIGHT makes it visible again.
                tvDoubleLeft.setVisibility(View.GONE);
                llyDoubleRight.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    public SimpleDialog setTitleGravity(int gravity) {
        tvTitle.setGravity(gravity);
        return this;
    }

    public SimpleDialog setContentGravity(int gravity) {
        tvContent.setGravity(gravity);
        return this;
    }

    public SimpleDialog autoCancel(long ms) {
        if (tvContent != null) {
            // The delayed cancel is queued on the message view's handler and runs after ms
            // milliseconds; nothing here removes it once it is queued.
            tvContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            }, ms);
        }
        return this;
    }

    /**
     * Returns the button of the pair the current style shows. STYLE_SINGLE maps to tvDoubleLeft
     * even though that view is hidden in that style.
     */
    public TextView getTvLeft() {
        switch (style) {
            case STYLE_SIMPLE:
                return tvLeft;
            case STYLE_RIGHT:
            case STYLE_SINGLE:
                return tvDoubleLeft;
            default:
                return tvLeft;
        }
    }

    public TextView getTvRight() {
        switch (style) {
            case STYLE_SIMPLE:
                return tvRight;
            case STYLE_RIGHT:
            case STYLE_SINGLE:
                return tvDoubleRight;
            default:
                return tvRight;
        }
    }

    /**
     * The tag is stored only with the message it goes with; while already showing, both stay the
     * old ones.
     */
    public void show(int tag, String msg) {
        // While the dialog is open the call does nothing, so the tag and message of the visible
        // dialog are never replaced.
        if (!isShowing()) {
            this.tag = tag;
            tvContent.setText(msg);
            super.show();
        }
    }

    private LinearLayout getLayout() {
        // dpx10 and dpx13 are 10 and 13 dp in pixels and are used for paddings. The corner radius,
        // the stroke width and the compact row's margins are plain pixel values.
        int dpx10 = dip2px(context, 10f);
        int dpx13 = dip2px(context, 13f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(1, Color.parseColor("#dddddd"));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackground(drawable);
        // -1 and -2 are the platform values for match-parent and wrap-content; the card fills the
        // width and wraps its height.
        HolderUtil.setLayoutParams(layout, -1, -2, 0, Gravity.NO_GRAVITY);
        HolderUtil.setMargin(layout, dpx10, dpx10, dpx10, dpx10);
        llyTitle = new LinearLayout(context);
        // Stays hidden until setTitle receives non-empty text.
        llyTitle.setVisibility(View.GONE);
        llyTitle.setOrientation(LinearLayout.VERTICAL);
        HolderUtil.setLayoutParams(llyTitle, -1, -2, 0, Gravity.NO_GRAVITY);

        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(dpx13, dpx13, dpx13, dpx13);
        tvTitle.setTextColor(Color.parseColor("#0094FE"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        llyTitle.addView(tvTitle);

        tvContent = new TextView(context);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(dpx13, dpx13, dpx13, dpx13);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        llyDouble = new LinearLayout(context);
        llyDouble.setOrientation(LinearLayout.VERTICAL);
        HolderUtil.setLayoutParams(llyDouble, -1, -2, 0, Gravity.NO_GRAVITY);

        LinearLayout llyRow = new LinearLayout(context);
        llyRow.setOrientation(LinearLayout.HORIZONTAL);
        HolderUtil.setLayoutParams(llyRow, -1, -2, 0, Gravity.NO_GRAVITY);

        tvLeft = new TextView(context);
        tvLeft.setFocusable(true);
        tvLeft.setClickable(true);
        tvLeft.setPadding(0, dpx10, 0, dpx10);
        tvLeft.setGravity(Gravity.CENTER);
        tvLeft.setTextColor(Color.parseColor("#0094FE"));
        // Zero width with 1 in the next argument, set the same way on tvRight, lets the two
        // buttons share the row equally.
        HolderUtil.setLayoutParams(tvLeft, 0, -2, 1, Gravity.NO_GRAVITY);

        tvRight = new TextView(context);
        tvRight.setFocusable(true);
        tvRight.setClickable(true);
        tvRight.setPadding(0, dpx10, 0, dpx10);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setTextColor(Color.parseColor("#0094FE"));
        HolderUtil.setLayoutParams(tvRight, 0, -2, 1, Gravity.NO_GRAVITY);

        llyRow.addView(tvLeft);
        llyRow.addView(tvRight);
        llyDouble.addView(llyRow);

        llyDoubleRight = new LinearLayout(context);
        llyDoubleRight.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden at first so that the layout matches the initial STYLE_SIMPLE.
        llyDoubleRight.setVisibility(View.GONE);
        HolderUtil.setLayoutParams(llyDoubleRight, -2, -2, 0, Gravity.END);
        HolderUtil.setMargin(llyDoubleRight, 10, 10, 10, 10);

        tvDoubleLeft = new TextView(context);
        tvDoubleLeft.setFocusable(true);
        tvDoubleLeft.setClickable(true);
        tvDoubleLeft.setPadding(dpx10, dpx10, dpx10, dpx10);
        tvDoubleLeft.setTextColor(Color.parseColor("#0094FE"));
        HolderUtil.setLayoutParams(tvDoubleLeft, -2, -2, 0, Gravity.NO_GRAVITY);

        tvDoubleRight = new TextView(context);
        tvDoubleRight.setFocusable(true);
        tvDoubleRight.setClickable(true);
        tvDoubleRight.setPadding(dpx10, dpx10, dpx10, dpx10);
        tvDoubleRight.setTextColor(Color.parseColor("#0094FE"));
        HolderUtil.setLayoutParams(tvDoubleRight, -2, -2, 0, Gravity.NO_GRAVITY);

        llyDoubleRight.addView(tvDoubleLeft);
        llyDoubleRight.addView(tvDoubleRight);

        layout.addView(llyTitle);
        layout.addView(tvContent);
        layout.addView(llyDouble);
        layout.addView(llyDoubleRight);

        // All four buttons share this one listener, so onClick tells them apart by comparing
        // references.
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvDoubleLeft.setOnClickListener(this);
        tvDoubleRight.setOnClickListener(this);

        tvLeft.setOnFocusChangeListener(this);
        tvRight.setOnFocusChangeListener(this);
        tvDoubleLeft.setOnFocusChangeListener(this);
        tvDoubleRight.setOnFocusChangeListener(this);
        return layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because only the four TextViews registered above use this listener.
        TextView view = (TextView) v;
        // getTextSize returns pixels, so the new size is also set in pixels. For example, 40 px
        // grows to 50 px on focus and returns to 40 px on blur. The sizes stay balanced only while
        // gains and losses of focus alternate.
        float textSize = view.getTextSize();
        if (hasFocus) {
            view.getPaint().setFakeBoldText(true);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 10f);
        } else {
            view.getPaint().setFakeBoldText(false);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 10f);
        }
    }

    @Override
    public void onClick(View v) {
        // Both listener kinds may be set; the plain listener runs before the tagged one.
        if (v == tvLeft || v == tvDoubleLeft) {
            if (onButtonListener != null) {
                onButtonListener.onLeftBtn();
            }
            if (targetDialogButtonListener != null) {
                targetDialogButtonListener.onLeftBtn(tag);
            }
        } else if (v == tvRight || v == tvDoubleRight) {
            if (onButtonListener != null) {
                onButtonListener.onRightBtn();
            }
            if (targetDialogButtonListener != null) {
                targetDialogButtonListener.onRightBtn(tag);
            }
        }
        // The dialog closes after the listeners return, whichever button was pressed.
        cancel();
    }

}
