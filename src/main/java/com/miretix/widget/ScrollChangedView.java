/*
 * Scroll view that remembers which way the finger last moved and passes that state to a listener
 * with every scroll position change. dispatchTouchEvent updates scollType before handing the event
 * to ScrollView, so a scroll caused by a move is reported with the direction of that same move.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollChangedView extends ScrollView {

    /**
     * These are the view's own codes, not MotionEvent constants; SCOLL_DOWN means the finger moved
     * down the screen and SCOLL_UP that it moved up.
     */
    public static final int SCOLL_UP = 1;
    public static final int SCOLL_DOWN = 2;
    public static final int ACTION_DOWN = 3;
    public static final int ACTION_UP = 4;
    private int scollType = 0;
    private float lastMove;
    private float nowMove;

    public ScrollChangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollChangedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollChangedView(Context context) {
        super(context);
    }

    private OnScrollViewListener listener;//滚动监听

    // 设置滚动监听
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    // 监听滚动，传递滚动状态
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Scrolling that continues after the finger lifts, such as a fling, is reported with
            // ACTION_UP.
            listener.onScrollChanged(scollType, t, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastMove is set on DOWN and after each MOVE, so direction is judged against the
                // previous MOVE.
                lastMove = ev.getY();
                scollType = ACTION_DOWN;
                break;

            case MotionEvent.ACTION_MOVE:
                nowMove = ev.getY();

                // A move with no change in y keeps the previous type.
                if (lastMove < nowMove) {
                    // 滚动到上边
                    scollType = SCOLL_DOWN;
                }
                if (lastMove > nowMove) {
                    // 滚动到下边
                    scollType = SCOLL_UP;
                }
                lastMove = nowMove;
                break;

            case MotionEvent.ACTION_UP:
                scollType = ACTION_UP;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollViewListener {
        void onScrollChanged(int scrollType, int top, int oldTop);
    }

}
