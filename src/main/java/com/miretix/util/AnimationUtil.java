/*
 * Runs ObjectAnimator property animations on a view. It builds the property name from a base name
 * plus a type code, then starts the animator with the given duration and an optional listener.
 */
package com.miretix.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Description: 属性动画
 * type: 1 = X, 2 = Y, 3 = 平面（rotation）
 */
public class AnimationUtil {

    /**
     * 平移，type 1 = translationX，2 = translationY
     */
    public static void translation(View view, int type, long duration, float... values) {
        translation(view, type, duration, null, values);
    }

    /**
     * 平移，带动画监听
     */
    public static void translation(View view, int type, long duration, Animator.AnimatorListener listener, float... values) {
        start(view, property("translation", type), duration, listener, values);
    }

    /**
     * 缩放，type 1 = scaleX，2 = scaleY
     */
    public static void scale(View view, int type, long duration, float... values) {
        start(view, property("scale", type), duration, null, values);
    }

    /**
     * 透明度，只给一个值时从当前值变化到该值
     */
    public static void alpha(View view, long duration, float... values) {
        start(view, "alpha", duration, null, values);
    }

    /**
     * 旋转，type 1 = rotationX，2 = rotationY，3 = rotation
     */
    public static void rotation(View view, int type, long duration, float... values) {
        start(view, property("rotation", type), duration, null, values);
    }

    /**
     * Type 1 appends X and type 2 appends Y. Any other value keeps the bare name, which for
     * rotation means the in-plane "rotation" property.
     */
    private static String property(String name, int type) {
        if (type == 1) return name + "X";
        if (type == 2) return name + "Y";
        return name;
    }

    private static void start(View view, String property, long duration, Animator.AnimatorListener listener, float... values) {
        // ObjectAnimator calls the view's setter for the named property on each frame; for
        // example, "scaleX" calls setScaleX. With a single value, it animates from the current
        // value to that value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        animator.setDuration(duration);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }
}
