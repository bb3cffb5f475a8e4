/*
 * A TextView that adds strike-through and underline paint flags, dp-sized compound icons, hex or
 * resource colors, a styled sub-range of text, a clickable link without underline, and vertical
 * scrolling inside a ScrollView or RecyclerView. The setStyle overloads resolve a range from
 * indices or search strings, save their arguments in fields and wrap that range in a
 * TextAppearanceSpan. setTxt and setFormatText read those fields back to restyle new text,
 * preferring a saved search string over saved bounds. setOnClickListener only records the
 * listener; the touch listener installed by setVerScroll is what calls it, on a short tap.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * 功能模块：自定义TextView
 */
public class StyleTextView extends AppCompatTextView {

    /**
     * Invoked only from the touch listener installed by setVerScroll.
     */
    private View.OnClickListener onClickListener;
    /**
     * Touch-down position, compared with the up position to tell a tap (under 5 px on each axis)
     * from a scroll.
     */
    private float downX;
    private float downY;
    /**
     * Last range, color, size and style given to setStyle, reapplied by setTxt and setFormatText
     * when the text changes; start and end each hold an Integer index or a String to search for.
     */
    private Object start,end;
    private Object color;
    /**
     * Kept in sp; the five-argument setStyle replaces 0 with the current size before storing it.
     */
    private int sizeSp;
    private int typeface;
    /**
     * Set only by the string-based setStyle; when non-empty it takes precedence over start and end
     * when restyling.
     */
    private String changeStr;
    /**
     * Added to the span start and end in setStyle, and kept for later calls until an offset
     * overload sets them again.
     */
    private int startOffset = 0;
    private int endOffset = 0;


    public StyleTextView(Context context) {
        this(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getPaint().setAntiAlias(true);// 抗锯齿

        // Attributes are read with a null namespace, so they match unprefixed isStrike and
        // isUnderline attributes in the layout XML.
        if (attrs != null) {
            //设置是否为删除线字体（自动设置在xml中）
            boolean isStrike = attrs.getAttributeBooleanValue(null, "isStrike", false);
            if (isStrike) {
                setStrike();
            }

            //设置是否为下划线（自动设置在xml中）
            boolean isUnderline = attrs.getAttributeBooleanValue(null, "isUnderline", false);
            if (isUnderline) {
                setUnderline();
            }
        }
    }

    /**
     * 设置中间横线
     */
    public StyleTextView setStrike() {
        // setFlags replaces the whole flag set instead of adding one flag, so this and
        // setUnderline do not combine; the last call wins.
        getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中间横线
        return this;
    }

    /**
     * 设置底部下划线
     */
    public StyleTextView setUnderline() {
        getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        return this;
    }

    /**
     * 清除下划线
     */
    public StyleTextView clearLine() {
        // Zero clears every paint flag, strike-through and underline alike.
        getPaint().setFlags(0);
        return this;
    }

    /**
     * 设置富文本样式
     *
     * @param format 格式化字符串,参考 String.format()用法
     * @param text   字体对象
     */
    public StyleTextView setFormatText(String format, Object... text) {
        // The formatted string replaces the text as plain text, so earlier spans are dropped
        // before the saved style is reapplied.
        setText(String.format(Locale.getDefault(), format, text));
        // A saved search string is tried first, then saved start and end bounds; with neither, the
        // new text stays unstyled.
        if (!TextUtils.isEmpty(changeStr)) {
            setStyle(changeStr, color, sizeSp, typeface);
        } else if(start!=null && end!=null) {
            setStyle(start, end, color, sizeSp, typeface);
        }
        return this;
    }

    /**
     * 设置富文本样式
     *
     * @param text 字体对象
     */
    public void setTxt(CharSequence text) {
        // super.setText discards old spans; the saved style is then resolved against the new text,
        // so a String bound is searched for afresh.
        super.setText(text);
        if (!TextUtils.isEmpty(changeStr)) {
            setStyle(changeStr, color, sizeSp, typeface);
        } else if(start!=null && end!=null) {
            setStyle(start, end, color, sizeSp, typeface);
        }
    }

    /**
     * 设置文本  优先text
     *
     * @param text    第一个文本
     * @param defText 默认文本
     */
    public void setTxt(CharSequence text, CharSequence defText) {
        // With both values empty the text is cleared, and the early return skips restyling.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(defText)) {
            super.setText("");
            return;
        }
        if (TextUtils.isEmpty(text)) {
            super.setText(defText);
        } else {
            super.setText(text);
        }

        if (!TextUtils.isEmpty(changeStr)) {
            setStyle(changeStr, color, sizeSp, typeface);
        } else if(start!=null && end!=null) {
            setStyle(start, end, color, sizeSp, typeface);
        }
    }

    /**
     * 设置字体大小（单位：px）
     *
     * @param px 输入值
     */
    public void setSizeByPX(float px) {
        // Passing the pixel unit bypasses the sp scaling that the single-argument setTextSize
        // applies.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * 设置文字颜色 （加"#"或不加都可）
     *
     * @param color 16进制输入：#rrggbb  #aarrggbb
     */
    public void setColorByHex(String color) {

        // Example: "ff0000" becomes "#ff0000" (length 7) and is accepted; "fff" becomes "#fff"
        // (length 4) and is ignored without changing the color.
        if (!color.startsWith("#")) {
            color = String.format("#%s", color);
        }

        //只接受6位或8位色值
        if (color.length() != 7 && color.length() != 9) {
            return;
        }

        // Color.parseColor throws IllegalArgumentException for characters that are not hex digits,
        // which the length check does not catch.
        super.setTextColor(Color.parseColor(color));
    }

    /**
     * 设置文字颜色
     *
     * @param resID 资源文件
     */
    public void setColorByRes(int resID) {
        // ContextCompat.getColor resolves the resource against the current theme and throws if the
        // id does not exist.
        int color = ContextCompat.getColor(getContext(), resID);
        setTextColor(color);
    }

    /**
     * 设置粗体
     *
     * @param bold 是否粗体
     */
    public void setBold(boolean bold) {
        // Fake bold thickens the strokes through the paint rather than switching to a bold
        // typeface.
        getPaint().setFakeBoldText(bold);
    }

    /**
     * 置左图标
     *
     * @param drawableId 资源文件
     * @param width      设置宽DP
     * @param height     设置高DP
     * @param tintColor  着色 -0不着色
     */
    public void setLeftIcon(int drawableId, int width, int height, int tintColor) {
        // Example: 24 dp at density 3 gives 72 px; the cast drops any fraction.
        int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        Drawable icon = ContextCompat.getDrawable(getContext(), drawableId);
        // A missing drawable leaves the current compound drawables unchanged.
        if (icon == null) return;
        // A tint of 0 means no filter; SRC_ATOP paints the tint over the icon's opaque pixels and
        // keeps its alpha.
        if(tintColor!=0)
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        // setCompoundDrawables draws each drawable at its own bounds, so the bounds must be set
        // first.
        icon.setBounds(0, 0, widthPx, heightPx);
        // The other three slots are set to null, so across these four methods only one icon shows
        // at a time.
        setCompoundDrawables(icon, null, null, null);
    }

    /**
     * 置上图标
     *
     * @param drawableId 资源文件
     * @param width      设置宽DP
     * @param height     设置高DP
     * @param tintColor  着色 -0不着色
     */
    public void setTopIcon(int drawableId, int width, int height, int tintColor) {
        int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        Drawable icon = ContextCompat.getDrawable(getContext(), drawableId);
        if (icon == null) return;
        if(tintColor!=0)
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        icon.setBounds(0, 0, widthPx, heightPx);
        // Same steps as setLeftIcon; only the top slot is filled and the other slots are cleared.
        setCompoundDrawables(null, icon, null, null);
    }

    /**
     * 置右图标
     *
     * @param drawableId 资源文件
     * @param width      设置宽DP
     * @param height     设置高DP
     * @param tintColor  着色 -0不着色
     */
    public void setRightIcon(int drawableId, int width, int height, int tintColor) {
        int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        Drawable icon = ContextCompat.getDrawable(getContext(), drawableId);
        if (icon == null) return;
        if(tintColor!=0)
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        icon.setBounds(0, 0, widthPx, heightPx);
        // Same steps as setLeftIcon; only the right slot is filled and the other slots are
        // cleared.
        setCompoundDrawables(null, null, icon, null);
    }

    /**
     * 置下图标
     *
     * @param drawableId 资源文件
     * @param width      设置宽DP
     * @param height     设置高DP
     * @param tintColor  着色 -0不着色
     */
    public void setBottomIcon(int drawableId, int width, int height, int tintColor) {
        int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        Drawable icon = ContextCompat.getDrawable(getContext(), drawableId);
        if (icon == null) return;
        if(tintColor!=0)
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        icon.setBounds(0, 0, widthPx, heightPx);
        // Same steps as setLeftIcon; only the bottom slot is filled and the other slots are
        // cleared.
        setCompoundDrawables(null, null, null, icon);
    }


    /**
     * 设置垂直滑动
     * <p>
     * 用法：sv/rv/null
     * sv 外层含ScrollView，如无传null   按下时禁止ScrollView拦截事件，抬起时恢复
     * rv 外层含RecyclerView，如无传null 解决RecyclerView拦截TextView事件导致的文字滑动不了
     * <p>
     * 抬起时移动距离很小且设置了点击监听，则视为点击
     */
    public void setVerScroll(final ScrollView sv, final RecyclerView rv) {
        // 设置该TextView垂直滚动
        setVerticalScrollBarEnabled(true);
        // 设置TextView的方法
        setMovementMethod(ScrollingMovementMethod.getInstance());
        // 设置触摸监听接口
        setOnTouchListener((v, event) -> {
            // Only down and up are handled; move events return false, so ScrollingMovementMethod
            // still scrolls the text.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down position is kept in fields for the distance test on up.
                    downX = event.getX();// ACTION_DOWN记录x值
                    downY = event.getY();// ACTION_DOWN记录y值
                    // 禁止外层View拦截事件
                    if (sv != null) sv.requestDisallowInterceptTouchEvent(true);
                    // Blocking interception on down keeps the following move events with this
                    // view, so the text scrolls instead of the outer container.
                    if (rv != null) rv.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // 恢复外层View拦截事件
                    if (sv != null) sv.requestDisallowInterceptTouchEvent(false);
                    // Interception is restored on up, so the outer container can scroll again
                    // after this gesture.
                    if (rv != null) rv.requestDisallowInterceptTouchEvent(false);

                    // ACTION_UP判断x轴和y轴移动距离
                    if (Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5) {
                        // Returning true consumes the up event only when a listener ran; otherwise
                        // the event goes on to the TextView.
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                            return true;
                        }
                    }
                    break;
            }

            // Returning false lets the TextView's own touch handling run, which the movement
            // method needs in order to scroll.
            return false;
        });
    }

    /**
     * 重写点击事件，仅保存监听，由setVerScroll中的触摸监听触发
     *
     * @param l 设置点击监听
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // super is not called, so the view's own click handling never sees this listener; without
        // setVerScroll it is never invoked.
        onClickListener = l;
    }

    /**
     * 更改文本部分样式
     * 颜色为0或未找到位置时不改变样式
     *
     * @param start    开始位置从0开始:String-Integer 文字-数字
     * @param end      结束位置 Integer:-1代表最后一个字
     * @param color    颜色 int or hexString
     * @param sizeSp   字号----0采用原有字号
     * @param typeface Typeface.NORMAL 常规-普通    Typeface.BOLD 粗体    Typeface.ITALIC 斜体    Typeface.BOLD_ITALIC
     * @return StyleTextView链式调用
     */
    public StyleTextView setStyle(Object start, Object end, Object color, int sizeSp, int typeface) {
        // Current size in sp, rounded; example: 42 px at scaledDensity 3 gives 14.
        int oldsizeSp = px2sp(getContext(), getTextSize());

        // Saved so that a later setTxt or setFormatText applies the same style to new text.
        this.start = start;
        this.end = end;
        this.color = color;
        this.sizeSp = sizeSp == 0 ? oldsizeSp : sizeSp;// sizeSp为0时，保持原有字号
        this.typeface = typeface;

        String text = getText().toString();
        // -2 means the range was not resolved; -1 is used as an input meaning the last character.
        // A range that falls outside the text or ends before it starts is left unstyled too.
        int st = -2, ed = -2;// -2 代表未找到初始值

        if (!TextUtils.isEmpty(text)) {
            //获取介于开始结束位置
            if (start instanceof Integer && end instanceof Integer && ((Integer) end <= getText().length())) {
                st = (Integer) start;
                ed = (Integer) end;

                if (ed == -1) ed = text.length() - 1;
            } else if (start instanceof Integer && end instanceof String && text.contains((String) end)) {
                // st is taken as given, and ed is the first index of the end string at or after
                // st, so the span stops on that string's first character.
                st = (Integer) start;
                // The search starts at st, so an end string that appears only before st gives -1.
                ed = text.indexOf((String) end, st);
            } else if (start instanceof String && end instanceof String && text.contains((String) start) && text.contains((String) end)) {
                // Both strings are matched at their first occurrence; example: "Total: 30 yuan"
                // with start "30" and end "yuan" gives st 7 and ed 10, styling "30 y".
                st = text.indexOf((String) start);
                ed = text.indexOf((String) end, st);
            } else if (start instanceof String && end instanceof Integer && text.contains((String) start) && ((Integer) end <= getText().length())) {
                // Here an Integer end other than -1 is an offset from the found start; example:
                // "abc123" with start "c" and end 2 gives st 2 and ed 4, styling "c12".
                st = text.indexOf((String) start);
                ed = (Integer) end;
                if (ed == -1)
                    ed = text.length() - 1;
                else
                    ed += st;
            }

            // A range still at -2 fails st >= 0, so an unresolved range styles nothing.
            if (st >= 0 && st <= ed && ed < text.length()) {
                int argb = 0;

                //字体色
                if (color instanceof Integer) {
                    argb = (Integer) color;
                } else if (color instanceof String) {
                    String hex = (String) color;
                    //判断hex色值
                    if (!hex.startsWith("#")) {
                        hex = String.format("#%s", hex);
                    }
                    argb = Color.parseColor(hex);
                }

                // A color of 0, or a color that is neither Integer nor String, stops here without
                // styling, yet the fields above already hold the new values.
                if (argb == 0) return this;

                //设置文本样式
                SpannableStringBuilder builder = new SpannableStringBuilder(getText());
                ColorStateList textColor = ColorStateList.valueOf(argb);// 同色除非设置alpha
                // TextAppearanceSpan takes its size in px, hence sp2px; the null family keeps the
                // current typeface family.
                TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(null, typeface, sp2px(sizeSp), textColor, null);
                // ed is inclusive, so 1 is added for the exclusive span end; example: st 7 and ed
                // 9 with zero offsets give [7, 10). Offsets that push an end outside the text make
                // setSpan throw IndexOutOfBoundsException.
                builder.setSpan(appearanceSpan, st + startOffset, ed + 1 + endOffset, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                setText(builder);
            }
        }
        return this;
    }

    /**
     * 更改文本部分样式
     *
     * @param changeStr 需要改变的字符串
     * @param color     颜色 int or hexString
     * @param sizeSp    字号
     * @param typeface  Typeface.NORMAL 常规-普通    Typeface.BOLD 粗体    Typeface.ITALIC 斜体    Typeface.BOLD_ITALIC
     * @return StyleTextView链式调用
     */
    public StyleTextView setStyle(String changeStr, Object color, int sizeSp, int typeface) {

        // sizeSp is saved as given; the call below turns 0 into the current size and overwrites
        // this field.
        this.changeStr = changeStr;
        this.color = color;
        this.sizeSp = sizeSp;
        this.typeface = typeface;

        // The fields are set before this check, so a string not found now is still searched for
        // when setTxt supplies new text.
        if (TextUtils.isEmpty(getText()) || TextUtils.isEmpty(changeStr) || !getText().toString().contains(changeStr)) {
            return this;
        }

        // Only the first occurrence is styled; example: "a-b-b" with "b" gives st 2 and inclusive
        // ed 2.
        int st = getText().toString().indexOf(changeStr);
        int ed = st + changeStr.length() - 1;

        // The Integer bounds passed here also overwrite the saved start and end.
        return setStyle(st, ed, color, sizeSp, typeface);
    }

    /**
     * 更改文本部分样式，偏移
     *
     * @param start       开始位置从0开始:String-Integer 文字-数字
     * @param end         结束位置 Integer:-1代表最后一个字
     * @param color       颜色 int or hexString
     * @param sizeSp      字号
     * @param typeface    Typeface.NORMAL 常规-普通    Typeface.BOLD 粗体    Typeface.ITALIC 斜体    Typeface.BOLD_ITALIC
     * @param startOffset 开始偏移量，正负数都可
     * @param endOffset   结束偏移量，正负数都可
     * @return StyleTextView链式调用
     */
    public StyleTextView setStyle(Object start, Object end, Object color, int sizeSp, int typeface, int startOffset, int endOffset) {
        // The offsets persist in fields and apply to every later setStyle call, including restyles
        // from setTxt, until they are set again.
        this.startOffset = startOffset;
        this.endOffset = endOffset;

        return setStyle(start, end, color, sizeSp, typeface);
    }

    /**
     * 更改文本部分样式，偏移
     *
     * @param changeStr   需要改变的字符串
     * @param color       颜色 int or hexString
     * @param sizeSp      字号
     * @param typeface    Typeface.NORMAL 常规-普通    Typeface.BOLD 粗体    Typeface.ITALIC 斜体    Typeface.BOLD_ITALIC
     * @param startOffset 开始偏移量，正负数都可
     * @param endOffset   结束偏移量，正负数都可
     * @return StyleTextView链式调用
     */
    public StyleTextView setStyle(String changeStr, Object color, int sizeSp, int typeface, int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        return setStyle(changeStr, color, sizeSp, typeface);
    }


    /**
     * 设置部分文字为超链接
     *
     * @param changeStr         需要改变的字符串
     * @param color             颜色 int or hexString    ---0 采用原有颜色
     * @param typeface          Typeface.NORMAL 常规-普通    Typeface.BOLD 粗体    Typeface.ITALIC 斜体    Typeface.BOLD_ITALIC
     * @param hyperlinkListener 链接事件
     */
    public void setHyperlink(String changeStr, Object color, int typeface, HyperlinkListener hyperlinkListener) {

        // Unlike setStyle, nothing is saved, so text set later through setTxt carries no link.
        if (TextUtils.isEmpty(getText()) || TextUtils.isEmpty(changeStr) || !getText().toString().contains(changeStr)) {
            return;
        }

        int st = getText().toString().indexOf(changeStr);
        if (st < 0) return;
        // ed is exclusive here, one past the last character, unlike the inclusive ed in setStyle.
        int ed = st + changeStr.length();

        //字体颜色
        int argb = 0;
        if (color instanceof Integer) {
            argb = (Integer) color;
        } else if (color instanceof String) {
            String hex = (String) color;
            //判断hex色值
            if (!hex.startsWith("#")) {
                hex = String.format("#%s", hex);
            }
            argb = Color.parseColor(hex);
        }
        //采用原有颜色
        if (argb == 0) {
            // A 0 color falls back to the current text color; the next check stops only when that
            // color is also 0.
            argb = getCurrentTextColor();
        }
        if (argb == 0) return;

        SpannableStringBuilder builder = new SpannableStringBuilder(getText());

        ColorStateList textColor = ColorStateList.valueOf(argb);// 同色除非设置alpha
        // getTextSize already returns px, so the link keeps the view's size.
        TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(null, typeface, (int) getTextSize(), textColor, null);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (hyperlinkListener != null) {
                    hyperlinkListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the paint's link color and underline; the underline is then
                // removed, and the listener runs last so it can change both.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (hyperlinkListener != null) {
                    hyperlinkListener.updateDrawState(ds);
                }
            }
        };
        // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either end of the range join the link.
        builder.setSpan(clickableSpan, st, ed, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(appearanceSpan, st, ed, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setText(builder);
        // ClickableSpan receives taps only through LinkMovementMethod; this replaces any
        // ScrollingMovementMethod set by setVerScroll.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);// 按下背景色
    }

    /**
     * sp转px
     */
    private int sp2px(float spVal) {
        // Adding 0.5 before the cast rounds to the nearest pixel; example: 14 sp at scaledDensity
        // 3 gives 42 px.
        return (int) (spVal * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * px转sp
     */
    private int px2sp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding in reverse; example: 43 px at scaledDensity 3 is 14.33, which gives 14.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 超链接监听
     */
    public interface HyperlinkListener {
        /**
         * Called from the ClickableSpan with the view that was tapped.
         */
        void onClick(View widget);

        /**
         * Receives the link paint after its underline has been removed, so the link can be drawn
         * differently.
         */
        void updateDrawState(TextPaint ds);
    }
}
