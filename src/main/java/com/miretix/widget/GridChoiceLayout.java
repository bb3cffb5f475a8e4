/*
 * Vertical LinearLayout that regroups its own children into horizontal rows of columnCount equally
 * wide cells, padding the last row with invisible placeholders. It marks one item as selected by
 * swapping between two background drawables. resetChildView builds the rows: first from the
 * inflated children, and again on later calls, when it unwraps the rows it built before. The click
 * handler it attaches updates the selection, and setChecked and getCheckedPos use the same
 * childList and lastView. A position is an item's index in childList, also stored as a string in
 * the cell's tag.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miretix.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格选择布局
 */
public class GridChoiceLayout extends LinearLayout {
    private OnItemClickListener listener;

    // 每列个数、是否显示分割线、分割线样式drawable、分割线间隔、选中/未选中 drawable
    private final int columnCount, showDivider, dividerPadding;
    private final Drawable divider, defBackground, selBackground;
    private final int checkedPos;// 默认选中项
    private final boolean isRadioBtn;// 是否开启radio样式
    /**
     * Items in grid order, placeholders excluded; positions, tags, setChecked and getCheckedPos
     * all index into it.
     */
    private List<View> childList;
    private Context context;
    private View lastView;// 保存上次选中的子控件

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public GridChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridChoiceLayout);
        columnCount = array.getInt(R.styleable.GridChoiceLayout_columnCount, 4);
        // Passed straight to setShowDividers, so it holds LinearLayout's divider flags; 0 shows
        // none.
        showDivider = array.getInt(R.styleable.GridChoiceLayout_showDivider, 0);
        divider = array.getDrawable(R.styleable.GridChoiceLayout_divider);
        dividerPadding = array.getDimensionPixelSize(R.styleable.GridChoiceLayout_dividerPadding, 0);
        defBackground = array.getDrawable(R.styleable.GridChoiceLayout_defBackground);
        selBackground = array.getDrawable(R.styleable.GridChoiceLayout_selBackground);
        checkedPos = array.getInt(R.styleable.GridChoiceLayout_checkedPos, -1);
        isRadioBtn = array.getBoolean(R.styleable.GridChoiceLayout_isRadioBtn, false);
        array.recycle();

        // The same divider settings go on the outer layout, between rows, and on every row,
        // between cells.
        setDividerDrawable(divider);
        setDividerPadding(dividerPadding);
        setShowDividers(showDivider);
        setOrientation(LinearLayout.VERTICAL);// 竖向LinearLayout
    }

    /**
     * 布局加载完成后按网格重新排列子控件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated XML children exist only from this point, so the first grid is built now.
        resetChildView();
    }

    /**
     * 重新初始化子控件信息并布局
     */
    @SuppressWarnings("ConstantConditions")
    public void resetChildView() {
        // 获取所有的子元素
        List<View> oldList = childList;
        childList = new ArrayList<>();
        ChildClick click = new ChildClick();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 再次调用时，已排好的行取出其中的子控件（跳过空位填充）
            if (oldList != null && child instanceof LinearLayout && oldList.contains(((LinearLayout) child).getChildAt(0))) {
                LinearLayout row = (LinearLayout) child;
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (oldList.contains(row.getChildAt(j))) childList.add(row.getChildAt(j));
                }
                // Detaches the items from the old row so they can be added to new rows; Android
                // refuses to add a view that still has a parent.
                row.removeAllViews();
            } else {
                childList.add(child);
            }
        }
        // 移除所有子控件
        removeAllViews();

        // 获取添加的子控件数目,总行数
        int childCount = childList.size();
        // Ceiling division. Example: 10 items in 4 columns give 10 % 4 = 2, so (10 + 4) / 4 = 3
        // rows; 8 items give 2 rows, and none give 0.
        int rowCount = childCount % columnCount == 0 ? childCount / columnCount : (childCount + columnCount) / columnCount;

        // 添加LinearLayout(每行)
        for (int i = 0; i < rowCount; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);//子元素水平排列
            linearLayout.setDividerDrawable(divider);
            linearLayout.setDividerPadding(dividerPadding);
            linearLayout.setShowDividers(showDivider);
            addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // 按列添加权重为1的子控件
            for (int j = 0; j < columnCount; j++) {
                // 填充控件数量不能超过添加的子控件总数
                int position = i * columnCount + j;
                View cell;
                if (position < childCount) {
                    cell = childList.get(position);
                    // 1.tag赋值
                    cell.setTag(String.valueOf(position));
                    // 2.默认背景色赋值
                    cell.setBackground(defBackground);
                    // 3.赋值选中布局
                    if (position == checkedPos) {
                        // checkedPos applies on every build, so a later call marks that item
                        // again; with the default -1, no item starts selected.
                        lastView = cell;
                        if (null != selBackground) {
                            cell.setBackground(selBackground);
                        }
                    }

                    // 4.动态设置监听
                    cell.setOnClickListener(click);
                } else {// 空位用不可见控件填充,保持对齐
                    // Example: 10 items in 4 columns leave 2 placeholders in the third row; though
                    // disabled and invisible, they still take space, so the real cells keep a
                    // quarter of the width.
                    cell = new ImageView(context);
                    cell.setEnabled(false);
                    cell.setVisibility(View.INVISIBLE);
                }

                // Width 0 with weight 1 splits each row evenly among columnCount cells.
                linearLayout.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private class ChildClick implements OnClickListener {
        @Override
        public void onClick(View view) {
            // In radio mode the selected item cannot be clicked again; otherwise a repeat click
            // reports the same index as both last and new.
            if (isRadioBtn && lastView == view) return;

            // 设置默认背景
            if (null != lastView) lastView.setBackground(defBackground);
            // 设置选中背景
            if (null != selBackground) view.setBackground(selBackground);
            // 回调方法
            if (null != listener) {
                int lastIndex = -1;
                if (lastView != null) {
                    // Tags hold the positions written by resetChildView, parsed back to ints;
                    // lastIndex stays -1 when nothing was selected.
                    lastIndex = Integer.valueOf((String) lastView.getTag());
                }
                int index = Integer.valueOf((String) view.getTag());
                listener.onItemClick(view, lastIndex, index);
            }

            lastView = view;
        }
    }

    /**
     * 根据下标模拟点击事件
     *
     * @param pos 下标
     */
    public void setChecked(int pos) {
        // Goes through the click handler, so the backgrounds, the radio rule and the listener all
        // apply; pos must lie within childList.
        childList.get(pos).performClick();
    }

    /**
     * 获取当前被选中的Item的下标
     *
     * @return 下标位置
     */
    public int getCheckedPos() {
        // -1 when nothing has been selected, otherwise lastView's index in childList.
        return lastView == null ? -1 : childList.indexOf(lastView);
    }

    /**
     * 点击回调
     */
    public interface OnItemClickListener {
        /**
         * lastPosition is -1 when nothing was selected before.
         */
        void onItemClick(View view, int lastPosition, int position);
    }
}
