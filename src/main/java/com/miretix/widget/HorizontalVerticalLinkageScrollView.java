/*
 * Builds a table with frozen headers from plain views. The left side holds a fixed corner cell
 * above a vertically scrolling label column. The right side holds a horizontally scrolling title
 * row above a content RecyclerView, which sits inside a vertical scroll view inside a horizontal
 * one. Scroll listeners copy offsets in both directions, so titles follow horizontal content
 * scrolls and labels follow vertical ones. The caller fills the four containers through setLayout,
 * while the RecyclerView itself never scrolls and leaves all movement to the wrapping scroll
 * views.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.library.R;

public class HorizontalVerticalLinkageScrollView extends LinearLayout {

    private Context context;
    private RecyclerView rvContent;
    private HorizontalScrollChangeView hscvContent; //内容水平scrollView布局
    private VerticalScrollChangeView vscvLable; //标签垂直scrollview布局
    private VerticalScrollChangeView vscvContent;   //内容垂直scrollView布局
    private HorizontalScrollChangeView hscvTitle;   //标题水平scrollView布局

    private LinearLayout llyFixed;
    private LinearLayout llyTitle;
    private LinearLayout llyLabel;

    /**
     * Calls back at once with the containers built in initUI. The caller adds header cells, label
     * rows and an adapter inside that callback.
     */
    public void setLayout(OnLayout onLayout) {
        onLayout.onLayout(llyFixed, llyTitle, llyLabel, rvContent);
    }

    public interface OnLayout {
        void onLayout(LinearLayout llyFixed, LinearLayout llyTitle, LinearLayout llyLabel, RecyclerView rvContent);
    }

    public HorizontalVerticalLinkageScrollView(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public HorizontalVerticalLinkageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        llyFixed = new LinearLayout(context);
        llyFixed.setGravity(Gravity.CENTER);

        // The label column only follows vertical offsets, so its scrollbar is hidden and just its
        // position moves.
        vscvLable = new VerticalScrollChangeView(context);
        vscvLable.setVerticalScrollBarEnabled(false);
        llyLabel = new LinearLayout(context);
        llyLabel.setGravity(Gravity.CENTER);
        llyLabel.setOrientation(LinearLayout.VERTICAL);
        vscvLable.addView(llyLabel);

        hscvTitle = new HorizontalScrollChangeView(context);
        hscvTitle.setHorizontalScrollBarEnabled(false);
        llyTitle = new LinearLayout(context);
        llyTitle.setGravity(Gravity.CENTER);
        hscvTitle.addView(llyTitle);

        hscvContent = new HorizontalScrollChangeView(context);
        vscvContent = new VerticalScrollChangeView(context);
        hscvContent.setHorizontalScrollBarEnabled(false);
        vscvContent.setHorizontalScrollBarEnabled(false);

        LinearLayout linearLayout = new LinearLayout(context);
        // Measuring with an AT_MOST bound of (1 << 29) - 1 in both directions, instead of the
        // parent's specs, lets the list grow to its content's full size. This gives the outer
        // scroll views something to scroll.
        rvContent = new RecyclerView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int size = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
                super.onMeasure(size, size);
            }
        };
        linearLayout.addView(rvContent);
        vscvContent.addView(linearLayout);
        // The nesting order matters: horizontal outside, vertical inside. Each scroll view then
        // reports only its own axis to the matching header.
        hscvContent.addView(vscvContent);

        LinearLayout leftLinearLayout = new LinearLayout(context);
        leftLinearLayout.setOrientation(LinearLayout.VERTICAL);
        leftLinearLayout.addView(llyFixed);
        leftLinearLayout.addView(vscvLable);
        // Dividers go between the corner and the label column, between and after every label row,
        // and between the title row and the content.
        leftLinearLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
        leftLinearLayout.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divide_gray));
        llyLabel.setShowDividers(SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_END);
        llyLabel.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divide_gray));

        LinearLayout rightLinearLayout = new LinearLayout(context);
        rightLinearLayout.setOrientation(LinearLayout.VERTICAL);
        rightLinearLayout.addView(hscvTitle);
        rightLinearLayout.addView(hscvContent);
        rightLinearLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
        rightLinearLayout.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divide_gray));


        // Left column first, then the right column, side by side in this horizontal LinearLayout.
        addView(leftLinearLayout);
        addView(rightLinearLayout);


        // Each pair of listeners mirrors offsets both ways. When one view sets the other to the
        // offset it already has, View scrolling makes no change and fires no further callback, so
        // the echo stops after one round.
        hscvContent.setOnScrollViewListener(new HorizontalScrollChangeView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollType, int scrollX, int oldScrollX) { // scrollX-当前滚动位置  oldScrollX-之前的滚动位置
                hscvTitle.setScrollX(scrollX);
            }
        });

        hscvTitle.setOnScrollViewListener(new HorizontalScrollChangeView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollType, int scrollX, int oldScrollX) { // scrollX-当前滚动位置  oldScrollX-之前的滚动位置
                hscvContent.setScrollX(scrollX);
            }
        });

        // Vertical content scrolls move the label column to the same scrollY, keeping each label
        // beside its row.
        vscvContent.setOnScrollViewListener(
                new VerticalScrollChangeView.OnScrollViewListener() {
                    @Override
                    public void onScrollChanged(int scrollType, int scrollY, int oldScrollY) {
                        vscvLable.setScrollY(scrollY);
                    }
                });

        vscvLable.setOnScrollViewListener(
                new VerticalScrollChangeView.OnScrollViewListener() {
                    @Override
                    public void onScrollChanged(int scrollType, int scrollY, int oldScrollY) { // scrollY-当前滚动位置  oldScrollY-之前的滚动位置
                        vscvContent.setScrollY(scrollY);
                    }
                });

        rvContent.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }

            //重写下面两个方法，禁止RecyclerView内部滑动
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * 可监听滚动事件的水平ScrollView
     */
    static class HorizontalScrollChangeView extends HorizontalScrollView {

        // 滚动监听接口
        public interface OnScrollViewListener {
            void onScrollChanged(int scrollType, int scrollX, int oldScrollX);
        }

        private OnScrollViewListener onScrollChangeListener;

        public HorizontalScrollChangeView(Context context) {
            super(context);
        }

        public HorizontalScrollChangeView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Forwards only the horizontal offset, with a fixed scrollType of 1, after the base class
         * has updated its scroll state.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (onScrollChangeListener != null) {
                onScrollChangeListener.onScrollChanged(1, l, oldl);
            }
        }

        public void setOnScrollViewListener(OnScrollViewListener listener) {
            onScrollChangeListener = listener;
        }
    }

    static class VerticalScrollChangeView extends ScrollView {

        // 滚动监听接口
        public interface OnScrollViewListener {
            void onScrollChanged(int scrollType, int scrollY, int oldScrollY);
        }

        private OnScrollViewListener onScrollChangeListener;

        public VerticalScrollChangeView(Context context) {
            super(context);
        }

        public VerticalScrollChangeView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Same as the horizontal version, but forwards the vertical offset t and its old value.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (onScrollChangeListener != null) {
                onScrollChangeListener.onScrollChanged(1, t, oldt);
            }
        }

        public void setOnScrollViewListener(OnScrollViewListener listener) {
            onScrollChangeListener = listener;
        }
    }
}
