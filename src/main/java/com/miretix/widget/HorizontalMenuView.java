/*
 * Draws a floating menu: a main image button pinned to the bottom-end corner, plus sub-menu images
 * stacked under it in an inner frame and hidden until opened. setMainMenu and addMenu build the
 * buttons and give them all one shared click listener. A click toggles isClosed, fans each
 * sub-menu leftward or folds it back with an animation, and spins the main button. animateEnd
 * blocks new toggles until a sub-menu animation ends, and sub-menu clicks also reach
 * OnMenuClickListener with the id stored in their tag. The open and close steps measure
 * ivMainMenu, so setMainMenu must run before the menu is clicked open.
 */
package com.miretix.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * description：水平展开的菜单View
 */
public class HorizontalMenuView extends FrameLayout {

    public interface OnMenuClickListener {
        void onClick(View view, int id);
    }

    private Context context;
    private OnMenuClickListener menuClickListener;
    private FrameLayout flyHorizontalMenu;
    /**
     * Holds the main button and every sub-menu by caller id; reusing an id replaces the earlier
     * entry.
     */
    private HashMap<Integer, ImageView> ivMap;
    private ImageView ivMainMenu;
    /**
     * Image resources swapped onto the main button when closing and opening; 0 means the current
     * image is kept.
     */
    private int mainResId;
    private int openMainResId;

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public HorizontalMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalMenuView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The inner frame fills this view and holds only sub-menus, so a child's index is also its
     * slot in the fan. The main button is added to the outer frame later and so draws on top of
     * it.
     */
    private void init(Context context) {
        this.context = context;
        ivMap = new HashMap<>();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flyHorizontalMenu = new FrameLayout(context);
        addView(flyHorizontalMenu, params);
    }

    public HorizontalMenuView setMainMenu(int id, int res, int openRes, int width, int height) {
        this.mainResId = res;
        this.openMainResId = openRes;
        ivMainMenu = new ImageView(context);
        ivMainMenu.setAdjustViewBounds(true);
        LayoutParams params = new LayoutParams(width, height);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        ivMainMenu.setImageResource(res);
        addView(ivMainMenu, params);
        ivMainMenu.setOnClickListener(ringMenuListener);
        // Width is 0 until layout, so this shift is posted. The closed main button rests half its
        // own width right of the corner, for example 50 px for a 100 px button, and the open
        // animation moves it back to 0.
        post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivMainMenu, View.TRANSLATION_X,
                        ivMainMenu.getWidth() / 2.0F);
                objectAnimator.start();
            }
        });
        ivMap.put(id, ivMainMenu);
        return this;
    }

    public HorizontalMenuView addMenu(int id, int res, int width, int height) {
        ImageView ivMenu = new ImageView(context);
        ivMenu.setAdjustViewBounds(true);
        LayoutParams params = new LayoutParams(width, height);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        ivMenu.setImageResource(res);
        flyHorizontalMenu.addView(ivMenu, params);
        // The id is stored as a String tag so the click listener can parse it back for
        // OnMenuClickListener.
        ivMenu.setTag(String.valueOf(id));
        ivMap.put(id, ivMenu);
        // Sub-menus start hidden and sit under the main button at the same corner until an open
        // animation moves them.
        ivMenu.setVisibility(GONE);
        ivMenu.setOnClickListener(ringMenuListener);
        return this;
    }

    public ImageView getMenu(int id){
        return ivMap.get(id);
    }

    /**
     * Counts the sub-menus plus one for the main button, whether or not setMainMenu has been
     * called.
     */
    public int getViewCount() {
        return flyHorizontalMenu.getChildCount() + 1;
    }

    private View.OnClickListener ringMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks while animations run; the flag returns to true in a sub-menu
            // animation's onAnimationEnd.
            if(!animateEnd){
                return;
            }
            animateEnd = false;
            if (isClosed) {   // 关闭状态
                for (int i = 0; i < flyHorizontalMenu.getChildCount(); i++) {
                    doAnimateOpen(i);
                }
                if(openMainResId != 0)
                    ivMainMenu.setImageResource(openMainResId);
            } else {
                for (int i = 0; i < flyHorizontalMenu.getChildCount(); i++) {
                    doAnimateClose(i);
                }
                if(mainResId != 0)
                    ivMainMenu.setImageResource(mainResId);
            }
            // Any click, on the main button or a sub-menu, toggles the state, so choosing a
            // sub-menu also folds the menu closed.
            isClosed = !isClosed;
            if (menuClickListener != null) {
                // Only children of the inner frame reach the callback, so the main button, which
                // has no tag, is never reported.
                for (int i = 0; i < flyHorizontalMenu.getChildCount(); i++) {
                    if (v == flyHorizontalMenu.getChildAt(i)) {
                        int id = Integer.parseInt(String.valueOf(v.getTag()));
                        menuClickListener.onClick(v, id);
                    }
                }
            }

        }
    };

    /**
     * Starts true to match addMenu hiding every sub-menu.
     */
    private boolean isClosed = true;// 是否关闭

    /**
     * 动画时长, 毫秒, 默认500
     */
    private long animatorTime = 500;
    /**
     * 主按钮旋转的角度
     */
    private float mainMenuRotation = 360;

    /**
     * Both settings are read when an animation starts, so a change applies from the next toggle.
     */
    public final HorizontalMenuView setAnimatorTime(long animatorTime) {
        this.animatorTime = animatorTime;
        return this;
    }

    public final HorizontalMenuView setMainMenuRotation(float rotation) {
        this.mainMenuRotation = rotation;
        return this;
    }

    /**
     * 动画开启过程
     */
    private void doAnimateOpen(int index) {
        final View view = flyHorizontalMenu.getChildAt(index);
        if (view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
        // Each sub-menu lands one main-button width plus 20 px further left than the one before.
        // With a 100 px main button, index 0 goes to -120 and index 1 to -240.
        int r = (ivMainMenu.getWidth() + 20) * (index + 1);
        AnimatorSet animatorSet = new AnimatorSet();
        // The move starts from the view's pivotX, which is half its width unless a pivot was set.
        // Meanwhile the view grows from nothing, spins two full turns and fades in.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", view.getPivotX(), -r),
                ObjectAnimator.ofFloat(view, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(view, "rotation", 0, 720),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {


            }

            @Override
            public void onAnimationEnd(Animator animator) {
               // Every sub-menu's set sets this flag. All sets share one duration, so they finish
               // together.
               animateEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setDuration(animatorTime).start();

        // 主按钮动画
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        // Rotates the main button by mainMenuRotation and slides it from its half-width resting
        // offset back to the corner.
        mainAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(ivMainMenu, View.ROTATION, 0, mainMenuRotation),
                ObjectAnimator.ofFloat(ivMainMenu, View.TRANSLATION_X,
                        ivMainMenu.getWidth() / 2.0F, 0));
        mainAnimatorSet.setDuration(animatorTime).start();
    }

    private boolean animateEnd = true;

    /**
     * 动画关闭过程
     */
    private void doAnimateClose(int index) {
        final View view = flyHorizontalMenu.getChildAt(index);
        if (view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
        // Uses the same offset formula as opening, so each sub-menu folds back from exactly where
        // it landed.
        int r = (ivMainMenu.getWidth() + 20) * (index + 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", -r, view.getPivotX()),
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(view, "rotation", 720, 0),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {


            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding each sub-menu at the end restores the GONE state addMenu set, so the next
                // open starts from the same state.
                view.setVisibility(View.GONE);
                animateEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setDuration(animatorTime).start();

        // 主按钮动画
        AnimatorSet mainAnimatorSet = new AnimatorSet();
        // Mirrors the open step: unwinds the rotation and returns the main button to its
        // half-width offset.
        mainAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(ivMainMenu, View.ROTATION, mainMenuRotation, 0),
                ObjectAnimator.ofFloat(ivMainMenu, View.TRANSLATION_X,
                        0, ivMainMenu.getWidth() / 2.0F));
        mainAnimatorSet.setDuration(animatorTime).start();
    }

}
