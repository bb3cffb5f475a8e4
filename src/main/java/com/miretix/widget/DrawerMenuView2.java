/*
 * Puts an arrow ImageView and an inner row of TextView items into one container, which slides
 * itself until only the arrow shows and back again. initLayout runs from the constructor after the
 * attributes are read. In left-to-right mode it places the arrow before the row and gives the
 * whole view the background; otherwise the row sits above the arrow in a vertical layout with its
 * own background. onSizeChanged computes the slide distance into smoothWidth and applies the
 * closed offset. animSwitch uses that distance for every toggle from the arrow, switched or a menu
 * click, and isOpen and isSwitchChanged carry the state these paths share.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;
import com.miretix.util.AnimationUtil;
import com.miretix.util.BaseUtil;

import java.util.Arrays;

public class DrawerMenuView2 extends LinearLayout {
    /**
     * isSwitchChanged is raised by switched and makes the next arrow tap only clear it instead of
     * toggling. isPerformMenuClick keeps a performMenuClick from auto-closing the menu.
     */
    private boolean isPerformMenuClick, isOpen, isSwitchChanged;

    // Without an attribute set these defaults stand, the same as for absent attributes.
    private int navigationBg = R.drawable.bg_left_r360_tran99_black, arrowColor = R.color.white, arrowSideLen = -1;
    private String drawerData, enableChoicePosition;
    private boolean isLeftToRight = true, isChoiceClose = true;
    private @ColorRes
    int textColor = R.color.white, textSelColor = R.color.light_blue;
    private int textSize = 16;
    /**
     * Slide distance in pixels, set after layout in onSizeChanged. It is 0 before then, so an
     * earlier toggle does not move the view.
     */
    private int smoothWidth = 0;
    private OnMenuClickListener onMenuClickListener;
    private ImageView ivArrow;
    private LinearLayout llyMenuContent;

    public DrawerMenuView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            drawerData = attrs.getAttributeValue("http://com.miretix.widget", "drawerData");
            // -1 equals LayoutParams.MATCH_PARENT, so by default the arrow spans the cross axis.
            arrowSideLen = attrs.getAttributeIntValue("http://com.miretix.widget", "arrowSideLen", -1);
            arrowColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "arrowColor", R.color.white);
            textColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "textColor", R.color.white);
            textSelColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "textSelColor", R.color.light_blue);
            enableChoicePosition = attrs.getAttributeValue("http://com.miretix.widget", "enableChoicePosition");
            textSize = attrs.getAttributeIntValue("http://com.miretix.widget", "textSize", 16);
            isLeftToRight = attrs.getAttributeBooleanValue("http://com.miretix.widget", "isLeftToRight", true);
            navigationBg = attrs.getAttributeResourceValue("http://com.miretix.widget", "navigationBg", isLeftToRight ? R.drawable.bg_left_r360_tran99_black : R.drawable.bg_bottom_radius10_tran99);
            // The attribute default matches the field default, so menu taps close the menu unless
            // the attribute says false.
            isChoiceClose = attrs.getAttributeBooleanValue("http://com.miretix.widget", "isChoiceClose", true);
        }
        initLayout();
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    private class OnMenuClick implements OnClickListener {
        private int position;

        public OnMenuClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Only indexes listed in enableChoicePosition move the textSelColor highlight; other
            // taps leave every colour unchanged.
            if (!BaseUtil.isEmpty(enableChoicePosition) && Arrays.asList(enableChoicePosition.split(",")).contains(String.valueOf(position))) {
                for (int i = 0; i < llyMenuContent.getChildCount(); i++) {
                    if (llyMenuContent.getChildAt(i) instanceof TextView) {
                        if (i == position) {
                            ((TextView) llyMenuContent.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), textSelColor));
                        } else {
                            ((TextView) llyMenuContent.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), textColor));
                        }
                    }
                }
            }
            if (!isPerformMenuClick && isChoiceClose) {
                isOpen = false;
                animSwitch(false);
            }
            isPerformMenuClick = false;
            if (onMenuClickListener != null)
                onMenuClickListener.OnMenuClick(view, position);
        }
    }

    /**
     * Ignored when enableChoicePosition is empty or when position is at or past the item count.
     */
    public void performMenuClick(int position) {
        if (!BaseUtil.isEmpty(enableChoicePosition)) {
            if (position < llyMenuContent.getChildCount()) {
                isPerformMenuClick = true;
                llyMenuContent.getChildAt(position).performClick();
            }
        }
    }

    /**
     * Moves the highlight without checking enableChoicePosition and, unlike
     * DrawerMenuView.activated, leaves visibility alone.
     */
    public void activated(int position) {//反激励显示当前activity
        for (int i = 0; i < llyMenuContent.getChildCount(); i++) {
            if (llyMenuContent.getChildAt(i) instanceof TextView) {
                if (i == position) {
                    ((TextView) llyMenuContent.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), textSelColor));
                } else {
                    ((TextView) llyMenuContent.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), textColor));
                }
            }
        }
    }

    /**
     * After switched(true), the first arrow tap is absorbed instead of closing the menu, because
     * isSwitchChanged is still set.
     */
    public void switched(boolean isOpen) {//用于直接控制开关
        isSwitchChanged = true;
        this.isOpen = isOpen;
        animSwitch(isOpen);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Runs after super(context, attrs), so this view's divider settings from XML are already
     * applied. Middle dividers are copied onto the item row.
     */
    private void initLayout() {
        llyMenuContent = new LinearLayout(getContext());
        llyMenuContent.setOrientation(LinearLayout.HORIZONTAL);
        if (getShowDividers() == SHOW_DIVIDER_MIDDLE) {
            llyMenuContent.setShowDividers(getShowDividers());
            llyMenuContent.setDividerDrawable(getDividerDrawable());
        }
        setGravity(Gravity.CENTER);
        // Vertical mode adds the row first so it sits above the arrow, and drops this view's own
        // dividers. Left-to-right mode adds the row after the arrow further down.
        if (!isLeftToRight) {
            llyMenuContent.setBackgroundResource(navigationBg);
            setShowDividers(SHOW_DIVIDER_NONE);
            setDividerDrawable(null);
            setOrientation(LinearLayout.VERTICAL);
            addView(llyMenuContent);
        } else {
            setBackgroundResource(navigationBg);
        }

        ivArrow = new ImageView(getContext());
        ivArrow.setAdjustViewBounds(true);
        LayoutParams overLayoutParams;
        if (isLeftToRight) {
            ivArrow.setImageResource(R.drawable.icon_double_arrow);
            ivArrow.setPadding(0, 10, 0, 10);
            // In left-to-right mode arrowSideLen is the arrow's height and its width wraps;
            // vertical mode swaps the two.
            overLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, arrowSideLen);
        } else {
            ivArrow.setPadding(10, 10, 10, 10);
            ivArrow.setImageResource(R.drawable.icon_miretix_arrow_down);
            overLayoutParams = new LayoutParams(arrowSideLen, LayoutParams.WRAP_CONTENT);
        }
        ivArrow.setColorFilter(ContextCompat.getColor(getContext(), arrowColor));
        addView(ivArrow, overLayoutParams);
        ivArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap after switched is absorbed here; later taps toggle isOpen and animate.
                if (isSwitchChanged) {
                    isSwitchChanged = false;
                } else {
                    isOpen = !isOpen;
                    animSwitch(isOpen);
                }
            }
        });
        if (isLeftToRight)
            addView(llyMenuContent);

        // Each item's OnMenuClick index equals its child index in llyMenuContent, because the row
        // holds nothing else.
        if (!BaseUtil.isEmpty(drawerData)) {
            final String[] drawerData = this.drawerData.split(",");
            for (int i = 0; i < drawerData.length; i++) {
                String s = drawerData[i];
                TextView textView = new TextView(getContext());
                textView.setText(s);
                textView.setTextColor(ContextCompat.getColor(getContext(), textColor));
                // textSize is applied in sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setOnClickListener(new OnMenuClick(i));
                llyMenuContent.addView(textView);
            }
        }
    }

    /**
     * Translates the whole view between smoothWidth and 0, using negative offsets when not
     * left-to-right. Meanwhile the arrow turns 0 to 180 on open and 180 to 360 on close, so after
     * a full cycle it points as it began.
     */
    private void animSwitch(boolean isOpen) {
        if (isLeftToRight) {
            if (isOpen) {
                AnimationUtil.translation(DrawerMenuView2.this, 1, 500, new float[]{smoothWidth, 0});
                AnimationUtil.rotation(ivArrow, 3, 500, 0, 180);
            } else {
                AnimationUtil.translation(DrawerMenuView2.this, 1, 500, new float[]{0, smoothWidth});
                AnimationUtil.rotation(ivArrow, 3, 500, 180, 360);
            }
        } else {
            if (isOpen) {
                AnimationUtil.translation(DrawerMenuView2.this, 2, 500, new float[]{-smoothWidth, 0});
                AnimationUtil.rotation(ivArrow, 3, 500, 0, 180);
            } else {
                AnimationUtil.translation(DrawerMenuView2.this, 2, 500, new float[]{0, -smoothWidth});
                AnimationUtil.rotation(ivArrow, 3, 500, 180, 360);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs on the next layout pass, when ivArrow has its size, and removes itself
        // so the offset is set once per size change. With w 600, arrow width 60, start padding 20
        // and no dividers, smoothWidth is 600 - 60 - 20 = 520. The arrow at x 20..80 then ends at
        // 540..600.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isLeftToRight) {
                    int dividerSide = 0;
                    int dividerWidth = getDividerDrawable() != null ? getDividerDrawable().getIntrinsicWidth() : 0;
                    // Beginning dividers sit before the arrow, so their full width is subtracted;
                    // middle dividers count for half.
                    if (getShowDividers() == SHOW_DIVIDER_BEGINNING) {
                        dividerSide = dividerWidth;
                    } else if (getShowDividers() == SHOW_DIVIDER_MIDDLE) {
                        dividerSide += dividerWidth / 2;
                    }
                    smoothWidth = w - ivArrow.getWidth() - getPaddingStart() - dividerSide;
                    setTranslationX(smoothWidth);
                } else {
                    // Shifting up by the height less the arrow height and bottom padding moves the
                    // arrow's top to the top of the original bounds.
                    smoothWidth = h - ivArrow.getHeight() - getPaddingBottom();
                    setTranslationY(-smoothWidth);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public interface OnMenuClickListener {
        void OnMenuClick(View view, int position);
    }
}
