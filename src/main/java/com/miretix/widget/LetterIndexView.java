/*
 * Draws a vertical strip of 27 index entries ("#" then A to Z) and reports the entry under the
 * finger to a listener. onDraw divides the height into equal slots and centres one letter in each,
 * colouring the chosen one differently. dispatchTouchEvent maps the touch Y to the same slots and
 * updates choose, then redraws. On release it clears the choice and sends an empty string. Whether
 * a background is drawn follows a mode read from XML attributes.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miretix.library.R;

/**
 * 自定义字母索引View
 */
public class LetterIndexView extends View {

	/**
	 * Values of the bgShowModel attribute; showBG holds the current visibility that onDraw reads.
	 */
	private final int BG_SHOW_MODEL_HIDDEN = 0;			//背景平时隐藏,拖动索引时显示,手指松开时隐藏
	private final int BG_SHOW_MODEL_ALWAYS_HIDDEN = 1;	//背景始终隐藏
	private final int BG_SHOW_MODEL_ALWAYS_SHOW = 2;	//背景始终显示

	private final int bgColor;				//背景颜色
	private final int bgShowModel;			//背景显示模式
	private final int defLetterColor;		//默认字母画笔颜色
	private final int selLetterColor;		//选中的字母画笔颜色

	/**
	 * One paint shared by all letters, reset after each one so the selected styling does not carry
	 * over.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showBG;					//是否显示背景
	private String[] letterArray = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T","U", "V", "W", "X", "Y", "Z",};
	/**
	 * Index of the highlighted entry, or -1 when none.
	 */
	private int choose = -1;
	private onTouchLetterChangeListener listener;

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LetterIndexView);
		bgColor = ta.getColor(R.styleable.LetterIndexView_bgColor, Color.parseColor("#55000000"));
		bgShowModel=ta.getInt(R.styleable.LetterIndexView_bgShowModel,BG_SHOW_MODEL_ALWAYS_HIDDEN);
		defLetterColor = ta.getColor(R.styleable.LetterIndexView_defLetterColor, Color.GRAY);
		selLetterColor = ta.getColor(R.styleable.LetterIndexView_selLetterColor, Color.parseColor("#FF7125"));
		ta.recycle();
		// Starts hidden unless the mode is always-show; any other value also leaves it false.
		if (bgShowModel==BG_SHOW_MODEL_ALWAYS_HIDDEN || bgShowModel==BG_SHOW_MODEL_HIDDEN)
			showBG=false;
		else if (bgShowModel==BG_SHOW_MODEL_ALWAYS_SHOW)
			showBG=true;

		// Being clickable makes the base touch handling take the gesture, so MOVE and UP events
		// keep arriving.
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Slot height: for example, a height of 545 gives (545 - 5) / 27 = 20, and letter i has
		// its baseline at 20 * (i + 1), the bottom of its slot.
		int gap = (height - 5) / letterArray.length;

		//绘制整个背景
		if (showBG) {
			canvas.drawColor(bgColor);
		}

		//绘制字母
		for (int i = 0; i < letterArray.length; i++) {
			mPaint.setColor(defLetterColor);
			//弄成粗体
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			//抗锯齿
			mPaint.setAntiAlias(true);
			//设置字体大小
			mPaint.setTextSize(36);
			if (i == choose) {
				mPaint.setColor(selLetterColor);
				mPaint.setFakeBoldText(true);	//粗体
			}

			float x = width / 2 - mPaint.measureText(letterArray[i]) / 2;
			canvas.drawText(letterArray[i], x, gap * i + gap, mPaint);
			mPaint.reset();//重置
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With no listener, the view does not take the gesture at all.
		if (listener==null) return false;

		// The touched letter comes from the Y position, in the slots onDraw draws the letters in. It
		// can be out of range above or below them, so each use is bounds-checked.
		final int touchedIndex = (int) (event.getY() / ((getHeight() - 5) / letterArray.length));
		final int oldChoose = choose;
		final onTouchLetterChangeListener listener = this.listener;

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Fires only when the finger enters a new, valid slot, so the listener is called
				// once for each letter crossed.
				if (touchedIndex != oldChoose && touchedIndex >= 0 && touchedIndex < letterArray.length) {
					if (listener != null) {
						choose = touchedIndex;
						listener.onTouchLetterChange(event,letterArray[touchedIndex]);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// Shows the background on touch in every mode except always-hidden.
				if (bgShowModel!=BG_SHOW_MODEL_ALWAYS_HIDDEN)
					showBG=true;
				if (touchedIndex != oldChoose && touchedIndex >= 0 && touchedIndex < letterArray.length) {
					if (listener != null) {
						choose = touchedIndex;
						listener.onTouchLetterChange(event,letterArray[touchedIndex]);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Hides the background unless it is always shown, and sends "" to tell the
				// listener the finger was lifted or the gesture was cancelled.
				if (bgShowModel!=BG_SHOW_MODEL_ALWAYS_SHOW)
					showBG = false;
				choose = -1;
				listener.onTouchLetterChange(event,"");
				invalidate();
				break;
		}
		// Continues with normal dispatch, which (as the view is clickable) takes the event.
		return super.dispatchTouchEvent(event);
	}

	public void setOnTouchLetterChangeListener(onTouchLetterChangeListener listener) {
		this.listener = listener;
	}

	public interface onTouchLetterChangeListener {
		void onTouchLetterChange(MotionEvent event, String s);
	}
}
