/*
 * Static helpers for Android TextView and EditText: spans that swap text for a bitmap or restyle a
 * range, Paint-based text measuring, width equalising, link and scroll wiring, and InputFilter
 * rules on EditText. Each method works only on the view or paint passed in and keeps no state of
 * its own, while filters and touch listeners stay attached to the view after the call returns. The
 * two EditText methods replace every filter previously set on the view.
 */
package com.miretix.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Description: 文本视图操作工具类
 *              1. 设置文本间距需在布局中设置：lineSpacingExtra=""、或 android:lineSpacingMultiplier=""
 *              2. 文本的自动换行是在原文本基础上：再根据TextView的layout_width进行的换行
 */
public class TextViewUtil {

    /**
     * 根据传入的字符串获取文字位图(最后使用TextView显示)
     * @param text   传入的字符串
     * @param size   传入的字符串文字的大小
     * @param color  传入的字符串文字的颜色
     * @return 返回以文字位图替代整段字符串的SpannableString
     */
    @SuppressWarnings("unused")
    public static SpannableString getWholeCharByStr(Context context, String text, float size, int color) {
        // The text is painted into a bitmap sized to fit it, and that bitmap, wrapped in an
        // ImageSpan, covers the whole string, so the TextView shows the picture instead of laying
        // out the characters.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextSize(size);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Width comes from measureText and height from the glyph bounds; empty text gives zero
        // sizes, which createBitmap rejects with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap((int)textPaint.measureText(text), bounds.height(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // A baseline at height minus bounds.bottom puts the lowest glyph pixel on the bitmap's
        // last row: bounds top -30 and bottom 8 give height 38 and baseline 30, so the top of the
        // glyphs lands at row 0.
        canvas.drawText(text, bounds.left, bounds.height() - bounds.bottom, textPaint);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ImageSpan(context, bitmap), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 创建一个占位用的SpannableString
     * @param content 用于占位的字符串
     * @param textView  请传入即将要显示该占位效果字符串的TextView
     * @param bitmapResId 需要处理的Bitmap资源图片的ID
     * @return 返回SpannableString
     */
    @SuppressWarnings("unused")
    public static SpannableString createSpannableByResId(Context context, View textView, int bitmapResId, String content) {
        // The view must already be laid out: before layout getWidth returns 0, the scale becomes
        // 0, createBitmap throws, and the catch returns the unstyled text.
        float width = textView.getWidth();
        float height = textView.getHeight();
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            // Each axis is scaled by half the smaller-to-larger ratio: a 200 px view with a 400 px
            // bitmap gives (200/400)/2 = 0.25, so 100 px; a 400 px view with a 200 px bitmap also
            // gives 0.25, so 50 px.
            float scaleWidth = width < bitmapWidth ? (width/bitmapWidth)/2 : (bitmapWidth/width)/2; // 占位大小控制一半
            float scaleHeight = height < bitmapHeight ? (height/bitmapHeight)/2 : (bitmapHeight/height)/2;
            Matrix matrix = new Matrix(); // 缩放矩阵
            matrix.postScale(scaleWidth, scaleHeight); // 将图片宽度、高度分别缩小
            Bitmap targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            ImageSpan imageSpan = new ImageSpan(context, targetBitmap); // 将该图片转为：ImageSpan的Bitmap
            SpannableString spannableString = new SpannableString(content);
            //               被占位的字符串长度: 替代哪些字符串
            spannableString.setSpan(imageSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception while decoding or scaling, including a null bitmap when the
        // resource cannot be decoded.
        return new SpannableString(content);
    }

    /**
     * 设置文本的文字size与颜色
     * @param content 设置的字符串
     * @param start   设置的开始字符索引
     * @param end     设置的结束字符索引
     * @param color   需要设置颜色
     * @param size    需要设置的文字大小
     */
    public static SpannableStringBuilder setStyle(String content, int start, int end, int color, int size) {
        // TextAppearanceSpan takes its size in pixels, and a null family keeps the view's typeface
        // family; start is inclusive, end is exclusive, and both must lie within content.
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        TextAppearanceSpan textSpan = new TextAppearanceSpan(null, Typeface.NORMAL, size, colorStateList, null);
        style.setSpan(textSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 获取文字宽度（有待改进）
     * @param tv TextView
     */
    public static float getTextWidth(TextView tv) {
        // Measures the whole text as one unwrapped line with the view's own paint, so padding,
        // layout line breaks and spans are not counted.
        TextPaint paint = tv.getPaint();
        paint.setTextSize(tv.getTextSize());
        return paint.measureText(tv.getText().toString());
    }

    /**
     * 获取文字高度[已废弃]
     * @param paint Paint
     * @return 返回高度
     */
    @Deprecated
    @SuppressWarnings("unused")
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative above the baseline, so descent minus ascent is the full line height
        // without leading; ascent -28 and descent 7 give 35.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * 获取字符串的宽高
     * @param text 字符串
     * @param textPaint 文字画笔
     * @return 返回字符串所占区域的矩形Rect
     */
    @SuppressWarnings("unused")
    public static Rect getTextRect(String text, Paint textPaint) {
        Rect rect = new Rect();
        // Bounds are relative to a baseline at the origin, so rect.top is usually negative, and
        // the rectangle covers only the inked glyph area.
        textPaint.getTextBounds(text, 0, text.length(), rect); // 指定范围，注意是左闭右开区间[)
        return rect;
    }

    /**
     * 设置相同的宽度
     * wrap_content会让多个组件长度不一
     * @param textViews 多个组件
     * @param params 该组件的布局参数，为null时使用LinearLayout.LayoutParams；width会被设为最大文字宽度
     */
    public static void setSameWidth(TextView[] textViews, ViewGroup.LayoutParams params) {
        float[] textWidthArray = new float[textViews.length];
        for (int i = 0; i < textViews.length; i++)
            textWidthArray[i] = getTextWidth(textViews[i]);
        // Starting at 0 means an empty array yields width 0.
        float max = 0.0f;
        for (int i = 0; i < textViews.length; i++) {
            max = Math.max(max, textWidthArray[i]);
        }
        if (null == params)
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every view receives this same params object, so a later change to it affects all of
        // them; the width is the largest text width truncated to int, without padding.
        params.width = (int) max; // ListView Adapter中一定要设置父容器标签width = match_parent
        for (TextView tv: textViews) {
            tv.setLayoutParams(params);
        }
    }

    /**
     * 设置文本的超链接
     * @param tv textView
     * @param allText 完整的文本
     * @param clickableSpan 该ClickableSpan的回调处理函数
     * @param startIndex 超链接开始字符索引
     * @param endIndex 超链接结束字符索引
     */
    public static void setHyperlink(TextView tv, String allText, ClickableSpan clickableSpan, int startIndex, int endIndex) {
        SpannableString spannableString = new SpannableString(allText);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 前闭后开（1, 2表示：只作用于索引1字符）
        tv.setText(spannableString);
        tv.setMovementMethod(LinkMovementMethod.getInstance()); // 不加点不到
    }

    /**
     * 让TextView内容可滚动
     * @param tv TextView（外层可滚动容器会在按下时被禁止拦截触摸事件，没有的容器传null）
     * @param sv ScrollView
     * @param lv ListView
     * @param gv GridView
     */
    @SuppressWarnings("unused")
    public static void setScroll(TextView tv, final ScrollView sv, final ListView lv, final GridView gv) {
        // ScrollingMovementMethod lets the text scroll inside the view; the touch listener below
        // settles conflicts with scrolling parents.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On DOWN each given parent is told not to intercept, so a drag scrolls the text;
                // on UP interception is allowed again. Returning false lets the TextView still
                // handle every event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (null != sv) sv.requestDisallowInterceptTouchEvent(false);
                        if (null != lv) lv.requestDisallowInterceptTouchEvent(false);
                        if (null != gv) gv.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (null != sv) sv.requestDisallowInterceptTouchEvent(true);
                        if (null != lv) lv.requestDisallowInterceptTouchEvent(true);
                        if (null != gv) gv.requestDisallowInterceptTouchEvent(true);
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * EditText中只可输入数字与小数点分别占数及位数
     * @param et 输入框
     * @param intNumber 整数位数
     * @param decNumber 小数位数
     * @param other 其它的过滤器
     */
    public static void setInputReservedDecimal(EditText et, final int intNumber, final int decNumber, InputFilter other) {
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the typed text, "" drops it, and any other string replaces
                // it. With intNumber 3 and decNumber 2: "." or "0" in an empty field gives "0.";
                // after "123" a typed "4" becomes ".4", giving "123.4"; in "12.34" with the cursor
                // at the end, dend 5 minus the point index 2 is 3, which is not below 3, so
                // further digits are dropped.
                String sourceText = source.toString();
                String destText = dest.toString();
                // When the text already starts with a letter every input passes; when it starts
                // with a digit, input starting with a letter is dropped.
                if (!"".equals(destText) && !"".equals(sourceText)) {
                    if (Character.isDigit(destText.charAt(0)) && Character.isLetter(sourceText.charAt(0))) {
                        return ""; // 首字符为数字时过滤掉输入字母
                    } else if (Character.isLetter(destText.charAt(0))) {
                        return null; // 首字符为字母时不做过滤操作
                    }
                }
                // Deletions arrive with an empty source, and returning "" keeps them as deletions.
                if (TextUtils.isEmpty(sourceText)) return "";
                if (sourceText.equals(".") && destText.length() == 0) return "0.";  // 首位输入"."时改为："0."
                if (sourceText.equals("0") && destText.length() == 0) return "0."; // 首位输入"0"时改为："0."
                // A leading 0 without a point turns the next digit into a decimal, so "0" followed
                // by "5" gives "0.5".
                if (destText.startsWith("0") && !destText.contains(".") && !sourceText.equals(".")) return "." + sourceText;
                if (destText.contains(".")) {
                    // dend is where the edit ends in the old text, so this compares the cursor's
                    // distance past the point with decNumber; a second point is always dropped.
                    if (dend - destText.indexOf(".") >= decNumber + 1 || sourceText.equals(".")) {
                        return ""; // 过滤多余输入数字及重复的小数点
                    }
                } else {
                    // An intNumber of 0 puts no limit on integer digits.
                    if (intNumber == 0) {
                        return null;
                    } else {
                        if (destText.length() == intNumber && !sourceText.equals("."))
                            return "." + sourceText; // 超过整数长度自动添加'.'
                    }
                }
                return null;
            }
        }, other == null ? new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        } : other});
    }

    /**
     * 设置：EditText中输入数字的最大值
     * @param maxMathNumber 输入数字的最大值
     */
    public static void setInputMaxMath(final EditText et, final int maxMathNumber) {
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String sourceText = source.toString();
                String destText = dest.toString();
                try {
                    // The old text and the new input are joined in that order and parsed;
                    // non-numeric text or a value beyond int range throws and is let through by
                    // the catch.
                    int number = Integer.parseInt(destText + sourceText);
                    if (number <= maxMathNumber) {
                        return null;
                    } else {
                        // Instead of dropping only the keystroke, the whole text is replaced by
                        // the maximum and the cursor moved to its end, then the typed input is
                        // discarded.
                        et.setText(String.valueOf(maxMathNumber));
                        et.setSelection(String.valueOf(maxMathNumber).length());
                        return "";
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        }});
    }
}
