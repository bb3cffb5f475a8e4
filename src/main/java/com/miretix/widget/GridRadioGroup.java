/*
 * Lays its children out in a grid with a fixed number of columns and lets one child at a time be
 * chosen, like a radio group. The constructor reads the column count, gaps and per-child column
 * spans from XML attributes. onMeasure caches padding, counts rows, sets a common cell size and
 * rewrites each child's layout params. onLayout then places children cell by cell, skipping cells
 * covered by spans, and routes each child's click to setCheckedState, which updates checked and
 * selected states and notifies the listener.
 */
package com.miretix.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GridRadioGroup extends ViewGroup {
    private final int verticalInterval;
    private final int horizontalInterval;
    private int maxChildWidth = 0;
    private int maxChildHeight = 0;
    //列总数
    private int columnTotal;
    private int rowTotal;
    /**
     * Maps a child index to the number of columns that child covers. Indexes absent from the map
     * take one column.
     */
    private Map<Integer, Integer> colSpanMap;
    /**
     * Holds children in the order onLayout first placed them. setCheckedState and clearCheck act
     * only on these views, so nothing can be selected before the first layout.
     */
    private final List<View> viewList = new ArrayList<>();
    private OnCheckedChangeListener listener;
    /**
     * Holds an id waiting to be applied by onLayout. It is reset to 0 once a child with that id
     * has been clicked.
     */
    private int checkId;
    private View checkedItemView;
    /**
     * Padding is cached by onMeasure and read by onLayout, so layout relies on measure having run
     * first.
     */
    private int paddingStart;
    private int paddingTop;
    private int paddingEnd;
    private int paddingBottom;


    public interface OnCheckedChangeListener {
        void onCheckedChanged(GridRadioGroup gridRadioGroup, int checkedId, int position);
    }


    public GridRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        colSpanMap = new HashMap<>();
        // The column count defaults to 4 when the attribute is missing.
        columnTotal = attrs.getAttributeIntValue("http://com.miretix.widget", "column", 4);
        verticalInterval = attrs.getAttributeIntValue("http://com.miretix.widget", "verticalInterval", 0);
        horizontalInterval = attrs.getAttributeIntValue("http://com.miretix.widget", "horizontalInterval", 0);
        // colSpan is a comma-separated list of index:span pairs, for example "1:2,5:3". A
        // non-numeric part throws NumberFormatException, and a pair without a colon throws
        // ArrayIndexOutOfBoundsException.
        String colSpans = attrs.getAttributeValue("http://com.miretix.widget", "colSpan");
        attrs.getAttributeValue("http://com.miretix.widget", "rowSpan");
        if (!TextUtils.isEmpty(colSpans)) {
            String[] colSpanEntries = colSpans.split(",");
            // Both branches build the same map, but Collectors.toMap throws IllegalStateException
            // on a repeated index, while the loop keeps the last span given for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                colSpanMap.putAll(Arrays.stream(colSpanEntries).map(new java.util.function.Function<String, String[]>() {
                    @Override
                    public String[] apply(String s) {
                        return s.split(":");
                    }
                }).collect(Collectors.toMap(new java.util.function.Function<String[], Integer>() {
                    @Override
                    public Integer apply(String[] strings) {
                        return Integer.parseInt(strings[0]);
                    }
                }, new java.util.function.Function<String[], Integer>() {
                    @Override
                    public Integer apply(String[] strings) {
                        return Integer.parseInt(strings[1]);
                    }
                })));
            } else {//版本低的使用普通方法解析
                for (String single : colSpanEntries) {
                    String[] indexAndSpan = single.split(":");
                    colSpanMap.put(Integer.parseInt(indexAndSpan[0]), Integer.parseInt(indexAndSpan[1]));
                }
            }
        }
    }


    /**
     * Only records the id. The matching child is clicked during the next layout pass.
     */
    public void check(int id) {
        this.checkId = id;
    }

    public View getCheckedItemView() {
        return checkedItemView;
    }

    public int getCheckedRadioButtonId() {
        return checkedItemView == null ? View.NO_ID : checkedItemView.getId();
    }

    public void clearCheck() {
        for (View view : viewList) {
            if (view instanceof RadioButton)
                ((RadioButton) view).setChecked(false);
            view.setSelected(false);
            checkedItemView = null;
        }

    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Counts the cells taken by spans beyond their first column, so a cell number can be
        // turned into a child index. With 4 columns and colSpan "1:2", child 1 fills cells 1 and 2
        // and the counter becomes 1. The loop then jumps to i = 3, where cell 3 maps to child 2.
        int pass_spaned_cell = 0;
        for (int j = 0; j < rowTotal; j++) {
            for (int i = 0; i < columnTotal; i++) {
                int index = j * columnTotal + i - pass_spaned_cell;
                if (index < getChildCount()) {
                    View child = getChildAt(index);
                    //l,t,r,b分别是当前这一个view相对于父外部容器的左,上,右,下 的距离
                    int specifiedChildRealWidth = (getMeasuredWidth() - paddingStart - paddingEnd - horizontalInterval * (columnTotal - 1)) / columnTotal;
                    int childHeight = child.getMeasuredHeight();
                    int childX = paddingStart + specifiedChildRealWidth * i + horizontalInterval * i;
                    int childY = paddingTop + childHeight * j + verticalInterval * j;
                    if (colSpanMap.containsKey(index)) {//如果当前的子View有跨列,就要将宽度变为多列宽
                        Integer span = colSpanMap.get(index);
                        if (span == null)
                            span = 1;
                        // Using the numbers above, a span of 2 gives 2 * 92 + 10 = 194, which
                        // includes the one gap it crosses.
                        int specifiedChildSpannedRealWidth = specifiedChildRealWidth * span + horizontalInterval * (span - 1);
                        child.layout(childX, childY, childX + specifiedChildSpannedRealWidth, childY + childHeight);
                        pass_spaned_cell = pass_spaned_cell + span - 1;//跳过多列的剩余列号
                        i = i + span - 1;
                    } else {
                        child.layout(childX, childY, childX + specifiedChildRealWidth, childY + childHeight);
                    }
                    if (!viewList.contains(child)) {
                        viewList.add(child);
                    }
                    // The click listener is set again on each layout pass, replacing any listener
                    // the child already had.
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setCheckedState(v);
                        }
                    });
                    // The id set by check() is applied here, once, at the first layout pass that
                    // finds it, so a later layout does not undo the user's choice.
                    if (child.getId() == checkId) {
                        checkId = 0;
                        // performClick goes through the listener above, so the check runs through
                        // setCheckedState and reaches the change listener.
                        child.performClick();
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a size first. That size stays in force for any dimension whose mode
        // is not AT_MOST.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //在测量自身之前要测量所有子View
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Each span adds span - 1 extra cells to the number of cells the children need.
        int addCell = 0;
        for (Integer value : colSpanMap.values()) {
            addCell += (value - 1);
        }
        int childNeedCellNum = getChildCount() + addCell;
        // Rounds up: 10 cells in 4 columns gives (10 + 4) / 4 = 3 rows.
        rowTotal = childNeedCellNum % columnTotal == 0 ? childNeedCellNum / columnTotal : (childNeedCellNum + columnTotal) / columnTotal;
        paddingStart = getPaddingStart() == 0 ? getPaddingLeft() : getPaddingStart();
        paddingTop = getPaddingTop();
        paddingEnd = getPaddingEnd() == 0 ? getPaddingRight() : getPaddingEnd();
        paddingBottom = getPaddingBottom();
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // getMaxWidth also sets maxChildWidth, which the loop below reads, so this call has to
        // come before it.
        int maxWidth = getMaxWidth(wSize);
        int maxHeight = getMaxHeight();
        if (wMode == MeasureSpec.AT_MOST && hMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(maxWidth, maxHeight);
        } else if (wMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(maxWidth, hSize);
        } else if (hMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSize, maxHeight);
        }
        // Gives every child the common cell height and a width of maxChildWidth times its span.
        // These layout params then feed later measure passes.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
            if (colSpanMap.containsKey(i)) {//重新调整子view的宽度--跨列
                Integer span = colSpanMap.get(i);
                if (span == null) {
                    span = 1;
                }
                childLayoutParams.width = maxChildWidth * span;//计算当前的渲染的view所占的合适宽度
            } else {
                childLayoutParams.width = maxChildWidth;
            }
            childLayoutParams.height = maxChildHeight;
            child.setLayoutParams(childLayoutParams);
        }
    }

    private int getMaxWidth(int wSize) {
        // With wSize 400, no padding, gap 10 and 4 columns, the cell width is (400 - 30) / 4 = 92.
        // The returned width is 92 * 4 + 30 = 398, which drops the remainder of the integer
        // division.
        int maxWidth = ((wSize - paddingStart - paddingEnd - horizontalInterval * (columnTotal - 1)) / columnTotal);
        maxChildWidth = maxWidth;
        maxWidth = maxWidth * columnTotal + paddingStart + paddingEnd + horizontalInterval * (columnTotal - 1);
        return maxWidth;
    }

    private int getMaxHeight() {
        int maxHeight;
        // maxChildHeight is a field that is never lowered here, so it keeps the tallest height
        // seen over all measure passes.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            if (maxChildHeight < childHeight) {
                maxChildHeight = childHeight;
            }
        }
        // With a cell height of 50, 3 rows and a gap of 8, this gives 150 + 16 = 166, plus
        // vertical padding.
        maxHeight = (maxChildHeight * rowTotal + paddingTop + paddingBottom) + verticalInterval * (rowTotal - 1);
        return maxHeight;
    }

    private void setCheckedState(View child) {
        // Clicking the view that is already selected does nothing, so the listener fires only when
        // the selection changes.
        if (checkedItemView != child) {
            int id = child.getId();
            for (int i = 0; i < viewList.size(); i++) {
                View item = viewList.get(i);
                // Only RadioButton children are checked or unchecked, but every item gets its
                // selected state set, so other views can show the choice.
                if (item instanceof RadioButton) {
                    RadioButton rb = (RadioButton) item;
                    if (rb == child) {
                        rb.setChecked(true);
                    } else {
                        rb.setChecked(false);
                    }
                }
                if (item == child) {
                    checkedItemView = item;
                    item.setSelected(true);
                    if (listener != null) {
                        // When the view has no id, its position in viewList is passed in place of
                        // the id.
                        listener.onCheckedChanged(this, id != View.NO_ID ? id : i, i);
                    }
                } else {
                    item.setSelected(false);
                }
            }
        }
    }
}
