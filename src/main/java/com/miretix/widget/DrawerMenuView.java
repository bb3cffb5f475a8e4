/*
 * Builds a horizontal strip of IconTextView items from comma-separated XML attributes and slides
 * it in and out when a separate control view is tapped. The constructor reads the attributes and
 * initLayout creates the items. A posted pass then attaches icons, measures the strip and moves it
 * to its hidden position, storing the distance in smoothDistance. setCtrlView must be called
 * before the control view toggles the menu. animSwitch drives each open and close, whether it
 * comes from that view, switched, a menu click, setVisibility(GONE) or isTouchOutsideHide, and
 * each of these paths updates isOpen first.
 */
package com.miretix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;
import com.miretix.util.AnimationUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.HolderUtil;
import com.miretix.util.ScreenUtil;

import java.util.Arrays;

public class DrawerMenuView extends LinearLayout {

    /**
     * isPerformMenuClick is raised by performMenuClick and cleared by the next
     * OnMenuClick.onClick, so a programmatic click does not auto-close the menu. isOpen holds the
     * last requested state, not the progress of an animation.
     */
    private boolean isPerformMenuClick, isOpen;

    private int navigationBg;
    /**
     * Four comma-separated dp values (left, top, right, bottom) for each item's padding. The
     * constructor overwrites this from the indicatorPadding attribute and falls back to a value
     * that depends on direction when that attribute is empty.
     */
    private String viewPadding = "0,5,0,5";
    /**
     * drawerData holds item labels and drawerImg holds drawable resource names, matched by index.
     * enableChoicePosition lists the indexes whose click moves the highlight, e.g. "0,2".
     */
    private String drawerData, drawerImg, enableChoicePosition;
    /**
     * isChoiceClose starts true, but the constructor's attribute default is false, so it stays
     * true only when no attribute set is given.
     */
    private boolean isLeftToRight = true, isChoiceClose = true;
    private @ColorRes
    int textColor, textSelColor;
    private int textSize;
    /**
     * Pixel distance between the shown and hidden position. It is taken after layout from the
     * strip's width in left-to-right mode and from its height otherwise, and it is 0 until that
     * measurement runs.
     */
    private int smoothDistance;
    private OnMenuClickListener onMenuClickListener;
    /**
     * Starts as an unattached placeholder so animSwitch and isTouchOutsideHide can run before
     * setCtrlView; its height is 0 until then.
     */
    private View ctrlView;

    /**
     * Alias of this, used inside the inner and anonymous classes.
     */
    private final DrawerMenuView drawerMenuView = this;

    public DrawerMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ctrlView = new View(context);
        if (attrs != null) {
            drawerData = attrs.getAttributeValue("http://com.miretix.widget", "drawerData");
            drawerImg = attrs.getAttributeValue("http://com.miretix.widget", "drawerImg");
            viewPadding = attrs.getAttributeValue("http://com.miretix.widget", "indicatorPadding");
            textSize = attrs.getAttributeIntValue("http://com.miretix.widget", "textSize", 14);
            textColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "textColor", R.color.white);
            textSelColor = attrs.getAttributeResourceValue("http://com.miretix.widget", "textSelColor", R.color.light_blue);
            enableChoicePosition = attrs.getAttributeValue("http://com.miretix.widget", "enableChoicePosition");
            isLeftToRight = attrs.getAttributeBooleanValue("http://com.miretix.widget", "isLeftToRight", true);
            // The default background depends on isLeftToRight, so that attribute must be read
            // first.
            navigationBg = attrs.getAttributeResourceValue("http://com.miretix.widget", "navigationBg", isLeftToRight ? R.drawable.bg_left_r360_tran99_black : R.drawable.bg_bottom_radius10_tran99);
            isChoiceClose = attrs.getAttributeBooleanValue("http://com.miretix.widget", "isChoiceClose", false);
            // Padding is derived here only when the attribute is missing or empty. With no
            // attribute set at all, the field default stays.
            if (BaseUtil.isEmpty(viewPadding)) {
                if (isLeftToRight) {
                    viewPadding = "5,0,5,0";
                } else
                    viewPadding = "5,5,5,5";
            }
        }
        // Runs last because it uses every field read above straight away.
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
            // Highlighting is opt-in per index. With enableChoicePosition "0,2", clicking item 2
            // colours it with textSelColor and all others with textColor, while clicking item 1
            // leaves every colour as it was.
            if (!BaseUtil.isEmpty(enableChoicePosition) && Arrays.asList(enableChoicePosition.split(",")).contains(String.valueOf(position))) {
                for (int i = 0; i < drawerMenuView.getChildCount(); i++) {
                    if (drawerMenuView.getChildAt(i) instanceof IconTextView) {
                        if (i == position) {
                            ((IconTextView) drawerMenuView.getChildAt(i)).setTvTextColor(ContextCompat.getColor(getContext(), textSelColor));
                        } else {
                            ((IconTextView) drawerMenuView.getChildAt(i)).setTvTextColor(ContextCompat.getColor(getContext(), textColor));
                        }
                    }
                }
            }
            // A user tap closes the menu when isChoiceClose is set. A click from performMenuClick
            // skips the close and only consumes the flag.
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
     * Out-of-range positions are ignored. The flag is raised before performClick so that onClick
     * sees it during the same synchronous call.
     */
    public void performMenuClick(int position) {
        if (position >= 0 && position < drawerMenuView.getChildCount()) {
            isPerformMenuClick = true;
            drawerMenuView.getChildAt(position).performClick();
        }
    }

    /**
     * Applies the same highlight as a click, but without the enableChoicePosition check. It then
     * hides the strip through super.setVisibility, which bypasses the override: ctrlView stays
     * visible, no close animation runs and isOpen is unchanged.
     */
    public void activated(int position) {//反激励显示当前activity
        for (int i = 0; i < drawerMenuView.getChildCount(); i++) {
            if (drawerMenuView.getChildAt(i) instanceof IconTextView) {
                if (i == position) {
                    ((IconTextView) drawerMenuView.getChildAt(i)).setTvTextColor(ContextCompat.getColor(getContext(), textSelColor));
                } else {
                    ((IconTextView) drawerMenuView.getChildAt(i)).setTvTextColor(ContextCompat.getColor(getContext(), textColor));
                }
            }
        }
        super.setVisibility(GONE);
    }

    public void switched(boolean isOpen) {//用于直接控制开关
        this.isOpen = isOpen;
        animSwitch(isOpen);
    }

    /**
     * While open, returns true for any event outside the strip's on-screen rectangle so the caller
     * can consume it, but only ACTION_UP closes the menu. When not left-to-right, the bottom edge
     * is extended by ctrlView's height so touches on the control view count as inside. For a strip
     * at y 100 with height 50 and a 40-pixel control view, y 180 is inside and y 195 is outside.
     */
    public boolean isTouchOutsideHide(MotionEvent ev) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (isOpen) {
            if (ev.getX() < location[0] || ev.getX() > location[0] + getWidth() || ev.getY() < location[1] || ev.getY() > location[1] + getHeight() + (isLeftToRight ? 0 : ctrlView.getHeight())) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    isOpen = false;
                    animSwitch(false);
                }
                return true;
            }
        }
        return false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Posts the setup so it runs after ctrlView is laid out. In left-to-right mode the strip takes
     * the reported height and ctrlView's top as its top margin, its last item gets the reported
     * width as its right margin, and the strip is moved to the hidden offset again. This needs at
     * least one item and MarginLayoutParams on both the strip and its last item.
     */
    public void setCtrlView(View ctrlView) {
        this.ctrlView = ctrlView;
        ctrlView.post(new Runnable() {
            @Override
            public void run() {
                if (isLeftToRight) {
                    ctrlView.bringToFront();/*设置层次最顶端,setTranslationX()就不会被覆盖*/
                    ctrlView.setBackgroundResource(navigationBg);
                    HolderUtil.getWidthAndHeight(ctrlView, new HolderUtil.HolderCallback() {
                        @Override
                        public void onHolderCallback(int viewWidth, int viewHeight) {
                            View lastCell = drawerMenuView.getChildAt(drawerMenuView.getChildCount() - 1);
                            ViewGroup.MarginLayoutParams lastCellParams = (ViewGroup.MarginLayoutParams) lastCell.getLayoutParams();
                            lastCellParams.rightMargin = viewWidth;
                            lastCell.setLayoutParams(lastCellParams);

                            smoothDistance = drawerMenuView.getWidth();
                            drawerMenuView.setTranslationX(smoothDistance);

                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) drawerMenuView.getLayoutParams();
                            layoutParams.height = viewHeight;
                            layoutParams.topMargin = ctrlView.getTop();
                            drawerMenuView.setLayoutParams(layoutParams);
                        }
                    });
                }
                // Every mode gets this toggle, and it replaces any click listener already set on
                // ctrlView.
                ctrlView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOpen = !isOpen;
                        animSwitch(isOpen);
                    }
                });
            }
        });
    }

    /**
     * Items get their text, colour and size at once. Icons and the hidden position wait for the
     * posted runnable, because they need attached children and a measured size. Whenever
     * drawerData is set, viewPadding must contain at least four comma-separated integers.
     */
    private void initLayout() {
        drawerMenuView.setShowDividers(SHOW_DIVIDER_NONE);
        drawerMenuView.setDividerDrawable(null);
        drawerMenuView.setGravity(Gravity.CENTER);
        drawerMenuView.setOrientation(LinearLayout.HORIZONTAL);
        drawerMenuView.setBackgroundResource(navigationBg);
        // These are raw pixels, unlike the dp item padding below.
        if (isLeftToRight) drawerMenuView.setPadding(20, 0, 20, 0);

        if (!BaseUtil.isEmpty(drawerData)) {
            final String[] drawerData = this.drawerData.split(",");
            final String[] drawerPadding = this.viewPadding.split(",");
            final int paddingLeft = ScreenUtil.dip2px(getContext(), Integer.parseInt(drawerPadding[0]));
            final int paddingTop = ScreenUtil.dip2px(getContext(), Integer.parseInt(drawerPadding[1]));
            final int paddingRight = ScreenUtil.dip2px(getContext(), Integer.parseInt(drawerPadding[2]));
            final int paddingBottom = ScreenUtil.dip2px(getContext(), Integer.parseInt(drawerPadding[3]));

            for (int i = 0; i < drawerData.length; i++) {
                String s = drawerData[i];
                IconTextView iconSubTextView = new IconTextView(getContext());
                iconSubTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                iconSubTextView.setIconPadding(10);
                iconSubTextView.setTvText(s);
                iconSubTextView.setTvTextColor(ContextCompat.getColor(getContext(), textColor));
                iconSubTextView.setTvTextSize(textSize);
                iconSubTextView.setOnClickListener(new OnMenuClick(i));
                drawerMenuView.addView(iconSubTextView);
            }
        }
        drawerMenuView.post(new Runnable() {
            @Override
            public void run() {
                if (!BaseUtil.isEmpty(drawerImg)) {
                    String[] drawerImg = DrawerMenuView.this.drawerImg.split(",");
                    for (int i = 0; i < drawerImg.length; i++) {
                        String s = drawerImg[i];
                        // getIdentifier returns 0 for an unknown name. Names are matched to
                        // children by index, so drawerImg must not list more names than there are
                        // items.
                        int drawableId = getResources().getIdentifier(s, "drawable", getContext().getPackageName());
                        IconTextView iTextView = (IconTextView) drawerMenuView.getChildAt(i);
                        iTextView.setIvIcon(drawableId);
                    }
                }
                // Left-to-right starts fully hidden: shifted by its width, scaled to 0,
                // transparent and GONE. The other mode is only shifted up by its height.
                if (isLeftToRight) {
                    smoothDistance = drawerMenuView.getWidth();
                    drawerMenuView.setTranslationX(smoothDistance);
                    drawerMenuView.setScaleX(0f);
                    drawerMenuView.setAlpha(0f);
                    // Calling super skips the override, which would also hide ctrlView and start a
                    // close animation.
                    DrawerMenuView.super.setVisibility(GONE);//一定要放在setTranslationX之后
                } else {
                    smoothDistance = drawerMenuView.getHeight();
                    drawerMenuView.setTranslationY(-smoothDistance);
                }
            }
        });
    }

    /**
     * Keeps the control view stacked above the strip whenever the strip is raised.
     */
    @Override
    public void bringToFront() {
        super.bringToFront();
        if (ctrlView != null) {
            ctrlView.bringToFront();/*设置层次最顶端,setTranslationX()就不会被覆盖*/
        }
    }

    /**
     * Visibility is mirrored onto ctrlView. GONE also resets isOpen and plays the close animation.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (ctrlView != null) {
            ctrlView.setVisibility(visibility);
        }
        if (visibility == GONE) {
            isOpen = false;
            animSwitch(false);
        }
    }

    /**
     * The anonymous listener reads the isOpen parameter captured at this call, not the field, so
     * it acts on the state requested when that animation began.
     */
    private void animSwitch(boolean isOpen) {
        if (isLeftToRight) {
            // While open, the control view drops its background so only the strip's background
            // shows.
            ctrlView.setBackgroundResource(isOpen ? android.R.color.transparent : navigationBg);
            // Translation runs from smoothDistance to 0 to open and back again to close. VISIBLE
            // is set at the start so the opening slide is seen, and GONE only at the end so the
            // closing slide is seen too.
            AnimationUtil.translation(drawerMenuView, 1, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (isOpen)
                        DrawerMenuView.super.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isOpen)
                        DrawerMenuView.super.setVisibility(GONE);
                }
            }, isOpen ? smoothDistance : 0, isOpen ? 0 : smoothDistance);
            // Scale and alpha run alongside with the same duration, going 0 to 1 on open and 1 to
            // 0 on close.
            AnimationUtil.scale(drawerMenuView, 1, 200, isOpen ? 0f : 1f, isOpen ? 1f : 0f);
            AnimationUtil.alpha(drawerMenuView, 200, isOpen ? 0f : 1f, isOpen ? 1f : 0f);
        } else {
            // The strip slides down from -smoothDistance while ctrlView moves down by the same
            // distance and stays below it. The rotation goes 0 to 180 on open and 180 to 360 on
            // close, so each full cycle ends at an angle equivalent to its start.
            AnimationUtil.translation(drawerMenuView, 2, 200, isOpen ? -smoothDistance : 0, isOpen ? 0 : -smoothDistance);
            AnimationUtil.translation(ctrlView, 2, 200, isOpen ? 0 : smoothDistance, isOpen ? smoothDistance : 0);
            AnimationUtil.rotation(ctrlView, 3, 200, isOpen ? 0 : 180, isOpen ? 180 : 360);
        }
        // Runs in every mode so the moving strip does not cover the control view.
        ctrlView.bringToFront();
    }

    public interface OnMenuClickListener {
        void OnMenuClick(View view, int position);
    }
}
