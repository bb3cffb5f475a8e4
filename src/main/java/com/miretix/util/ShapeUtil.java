/*
 * Builds background drawables and state-dependent colors in code instead of XML resources. The
 * getDrawable overloads and getGradient return filled, optionally rounded GradientDrawable shapes,
 * and getLine returns a stroked line shape. The createBgPress and createColorPress overloads pair
 * one state's drawable or color with a fallback used for every other state. The STATE_ fields
 * supply the state values those selector builders expect, and each call returns a new object, with
 * nothing cached between calls.
 */
package com.miretix.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

public class ShapeUtil
{
    /**
     * These hold the framework attribute ids for checked, pressed and selected; pass one as the
     * state argument of a selector builder, e.g. createBgPress(STATE_PRESSED, pressedBg,
     * normalBg).
     */
    public static int STATE_CHECKED = android.R.attr.state_checked;
    public static int STATE_PRESSED = android.R.attr.state_pressed;
    public static int STATE_SELECTED = android.R.attr.state_selected;

    /**
     * 用于在布局中背景色、边框颜色、大小、圆角的动态设置
     *
     * @param selectorBgColor  选择器背景色
     * @param selectorRadius   选择器圆角
     * @param selectorSize     选择器边框大小(0代表无)
     * @param selectorLineColor 选择器边框颜色
     */
    public static GradientDrawable getDrawable(int selectorBgColor, float selectorRadius, int selectorSize, int selectorLineColor)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(selectorBgColor);
        gradientDrawable.setCornerRadius(selectorRadius);
        // A size of 0 skips the stroke, so the border color is ignored and no border is drawn; any
        // other size draws a border that many pixels wide.
        if (selectorSize != 0)
            gradientDrawable.setStroke(selectorSize, selectorLineColor);
        return gradientDrawable;
    }

    /**
     * 用于在布局中背景色、边框颜色、大小、四角圆角的动态设置
     *
     * @param selectorBgColor  选择器背景色
     * @param selectorRadiusTL 选择器左上角圆角
     * @param selectorRadiusTR 选择器右上角圆角
     * @param selectorRadiusBL 选择器左下角圆角
     * @param selectorRadiusBR 选择器右下角圆角
     * @param selectorSize     选择器边框大小(0代表无)
     * @param selectorLineColor 选择器边框颜色
     */
    public static GradientDrawable getDrawable(int selectorBgColor, float selectorRadiusTL, float selectorRadiusTR, float selectorRadiusBL, float selectorRadiusBR, int selectorSize, int selectorLineColor)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(selectorBgColor);
        // setCornerRadii reads four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so bottom-right is placed before bottom-left here despite the parameter
        // order, and each corner uses one radius for both axes. For example TL=8, TR=8, BL=0, BR=0
        // gives {8,8,8,8,0,0,0,0}, which rounds only the top edge.
        float[] radius = {selectorRadiusTL, selectorRadiusTL, selectorRadiusTR, selectorRadiusTR, selectorRadiusBR, selectorRadiusBR, selectorRadiusBL, selectorRadiusBL};
        gradientDrawable.setCornerRadii(radius);
        if (selectorSize != 0)
            gradientDrawable.setStroke(selectorSize, selectorLineColor);
        return gradientDrawable;
    }

    /**
     * 用于在布局中渐变色的动态设置
     *
     * @param colors      渐变色数组
     * @param orientation 渐变方向
     */
    public static GradientDrawable getGradient(int[] colors, float cornerRadius, GradientDrawable.Orientation orientation)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        // The colors are spread evenly across the shape, with the first at the start of the
        // orientation and the last at its end.
        gradientDrawable.setColors(colors);
        gradientDrawable.setOrientation(orientation);//渐变方向
        return gradientDrawable;
    }

    /**
     * 用于线的设置
     *
     * @param left   左
     * @param top    上
     * @param right  右
     * @param bottom 下
     */
    public static GradientDrawable getLine(int left, int top, int right, int bottom, int lineSize, int lineColor)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setBounds(left, top, right, bottom);
        gradientDrawable.setStroke(lineSize, lineColor);
        // A LINE shape draws only its stroke, as a horizontal line through the vertical center of
        // the bounds, so lineSize and lineColor decide all that is visible.
        gradientDrawable.setShape(GradientDrawable.LINE);
        return gradientDrawable;
    }

    /**
     * 用于生成Selector点击效果的设置
     */
    public static StateListDrawable createBgPress(Context context, int state, int selector_bg, int normal_bg)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{state}, ContextCompat.getDrawable(context, selector_bg));
        // States are matched in the order added and the empty state set matches anything, so this
        // fallback must be added last or the state drawable would never show.
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normal_bg));
        return drawable;
    }

    /**
     * 用于生成Selector点击效果的设置(state为ShapeUtil的选择器常量)
     * @param selectorBg 选择器背景
     * @param otherBg 其他背景
     */
    public static StateListDrawable createBgPress(int state, Drawable selectorBg, Drawable otherBg)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{state}, selectorBg);
        drawable.addState(new int[]{}, otherBg);
        return drawable;
    }

    /**
     * 用于生成Selector点击效果的设置
     */
    public static ColorStateList createColorPress(Context context, int state, int selector_color, int normal_color)
    {
        int colors[] = new int[]{ContextCompat.getColor(context, selector_color),
                ContextCompat.getColor(context, normal_color)};
        // The same first-match rule applies: the empty set pairs with the second color and must
        // stay last.
        int[][] states = new int[][]{{state}, {}};
        return new ColorStateList(states, colors);
    }

    /**
     * 用于生成Selector点击效果的设置(state为ShapeUtil的选择器常量)
     * @param selectorColor 选择器文本颜色
     * @param otherColor 其他文本颜色
     */
    public static ColorStateList createColorPress(int state, String selectorColor, String otherColor)
    {
        // Colors are accepted with or without a leading '#': "FF0000" becomes "#FF0000" before
        // parsing. A string that Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        int colors[] = new int[]{selectorColor.startsWith("#") ? Color.parseColor(selectorColor) : Color.parseColor(String.format("#%s",selectorColor)),
                otherColor.startsWith("#") ? Color.parseColor(otherColor) : Color.parseColor(String.format("#%s",otherColor))};
        int[][] states = new int[][]{{state},{}};
        return new ColorStateList(states, colors);
    }
}
