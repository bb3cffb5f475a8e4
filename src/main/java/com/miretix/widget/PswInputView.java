/*
 * Shows a fixed-length numeric entry as a row of equal cells, drawing one mask glyph per typed
 * digit and divider marks between the cells, while the real text stays transparent. The
 * constructor reads the styled attributes, builds the two paints and then configures the edit
 * field. onTextChanged records the length and requests a redraw, and onDraw uses that length to
 * decide how many cells show the glyph. The listener is told whenever the length equals the cell
 * count.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;

public class PswInputView extends AppCompatEditText {

    private final int dividerResId;
    private final int dividerSize;
    private final int dividerPadding;
    private String cipherText;//隐藏的文本样式
    private int cipherTextSize;
    /**
     * Number of cells, which is also the maximum input length through the length filter, so the
     * text cannot grow past it.
     */
    private int bitCount;//位数
    /**
     * Cached by onTextChanged so that onDraw knows how many cells to fill.
     */
    private int textLength;//文字长度

    private Paint mDividePaint;
    private TextPaint mChangedTextPaint;

    private OnPswInputViewListener listener;

    public void setOnPswInputViewListener(OnPswInputViewListener listener) {
        this.listener = listener;
    }

    public PswInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PswInputView);
        dividerResId = typedArray.getResourceId(R.styleable.PswInputView_pivDivider, 0);
        dividerSize = typedArray.getDimensionPixelSize(R.styleable.PswInputView_pivDividerSize, 1);
        dividerPadding = typedArray.getDimensionPixelSize(R.styleable.PswInputView_pivDividerPadding, 0);
        cipherText = typedArray.getString(R.styleable.PswInputView_pivHideSign);
        bitCount = typedArray.getInt(R.styleable.PswInputView_pivBitCount, 4);
        typedArray.recycle();

        // A missing or empty hide sign falls back to an asterisk, so every typed digit still shows
        // something.
        if (TextUtils.isEmpty(cipherText)) cipherText = "*";
        int color = getCurrentTextColor();
        cipherTextSize = (int) getTextSize();
        mChangedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);//定义文本操作工具
        mChangedTextPaint.setColor(color);//定义字体颜色
        mChangedTextPaint.setTextSize(cipherTextSize);//定义字体大小
        mChangedTextPaint.setStyle(Paint.Style.FILL);//定义画笔风格

        mDividePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//定义分割线画笔
        // A divider that is not a color resource (for instance a drawable, or the default id 0)
        // makes getColor throw; the paint then keeps its default color, and the line branch in
        // onDraw still uses it.
        try{
            int dividerColor = ContextCompat.getColor(getContext(), dividerResId);
            mDividePaint.setColor(dividerColor);//分割线颜色
        }catch(Exception e){
            // 分割线资源不是颜色时忽略
        }
        mDividePaint.setStyle(Paint.Style.FILL);//定义分割线画笔风格
        mDividePaint.setStrokeWidth(dividerSize);//定义分割线大小

        setEdittext();
    }

    private void setEdittext() {
        setGravity(Gravity.CENTER_VERTICAL);//设置EditText垂直居中
        // Transparent text hides the real digits that the superclass draws, so only the glyphs
        // from onDraw are visible.
        setTextColor(getResources().getColor(android.R.color.transparent));//设置EditText字体默认颜色
        setCursorVisible(false);//关闭显示光标
        setInputType(InputType.TYPE_CLASS_NUMBER);//设置inputType
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(bitCount)});//设置长度
    }

    @Override
    protected void onDraw(Canvas canvas) {//重写onDraw方法，进行自己想要展示内容的绘制
        super.onDraw(canvas);

        int height = getHeight();//获取控件高度
        int width = getWidth();//获取控件宽度
        canvas.save();

        /**画分割线*/
        int space = width / bitCount;//每个间隔宽度
        for (int i = 1; i < bitCount; i++) {
            int startX = space * i;

            Bitmap dividerBitmap = BitmapFactory.decodeResource(getResources(), dividerResId);
            // When the divider resource does not decode to a bitmap, a vertical line is drawn
            // instead, shortened by half the padding at the top and at the bottom.
            if (dividerBitmap == null) {
                //绘制线
                canvas.drawLine(startX, dividerPadding / 2, startX, height - dividerPadding / 2, mDividePaint);
            } else {
                //绘制bitmap
                canvas.drawBitmap(dividerBitmap, startX, 0, mDividePaint);
            }
        }

        /**展示文本*/
        for (int i = 0; i < textLength; i++) {//循环绘制文本
            int s = i * space;
            int e = s + space;
            // This is the cell centre: for cell 1 with space 100 it is 150, and shifting left by a
            // quarter of a 40px text size puts the glyph at x 140. With height 80 the baseline y
            // is (40 + 80) / 2 = 60, which roughly centres the glyph vertically.
            int textStartX = (s + e) / 2;
            canvas.drawText(cipherText, textStartX - cipherTextSize / 4, (cipherTextSize + height) / 2, mChangedTextPaint);//文本样式
        }

        canvas.restore();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {//实现自己的监听方法，主要更新文本长度
        textLength = text.length();
        invalidate();
        // Fires each time the length reaches the cell count, so deleting and retyping the last
        // digit reports again.
        if (listener != null && textLength == bitCount) listener.onFinish(text);
    }

    public interface OnPswInputViewListener {
        void onFinish(CharSequence s);
    }

}
