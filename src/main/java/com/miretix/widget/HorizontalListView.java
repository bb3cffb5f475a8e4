/*
 * Builds a horizontally scrolling strip of image, text or image-over-text items inside the
 * LinearLayout that must already be this scroll view's first child. init creates count items one
 * at a time. Each new empty view goes to onHolderView so the caller can fill it, gets a click
 * handler that reports to onIconClick, and is stored in conMap by position. setSpace and
 * defaultClick look items up in conMap, so both need init to have run first.
 */
package com.miretix.widget;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class HorizontalListView extends HorizontalScrollView {

    /**
     * Layout mode passed to init; any other value makes setHorizontalListView add nothing at every
     * position.
     */
    public static final int ONLY_IMG = 0x01;
    public static final int ONLY_TEXT = 0x02;
    public static final int BOTH = 0x03;


    /**
     * onHolderView receives the newly created views for one position, with null for the part the
     * mode lacks. onIconClick reports a click with the row container, the clicked item view and
     * its position.
     */
    public interface onHorizontalListViewListener {
        void onHolderView(ImageView iv, TextView tv, int position);

        void onIconClick(LinearLayout ll, View v, int position);
    }

    private LinearLayout mLinearLayout;
    private Context mContext;
    /**
     * Maps each position to its top-level item view: an ImageView, a TextView, or the vertical
     * LinearLayout for BOTH. The placeholder shown for an empty strip is never stored here.
     */
    private HashMap<Integer, Object> conMap = new HashMap<>();
    private onHorizontalListViewListener mListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setHorizontalScrollBarEnabled(false);
    }

    public void init(int count, int state, onHorizontalListViewListener listener) {
        mListener = listener;
        // The row container comes from the layout, not from code. If the first child is missing or
        // is not a LinearLayout, this cast or the next call throws.
        mLinearLayout = (LinearLayout) getChildAt(0);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < count; i++) {
            setHorizontalListView(i, state);
        }
        // With no items, a centered placeholder as wide as the default display and 100 px high is
        // shown. The listener gets it with a null ImageView and position 0 so it can restyle it,
        // but it gets no click handler and is not stored in conMap.
        if(count == 0){
            TextView textView = new TextView(mContext);
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Service.WINDOW_SERVICE);
            textView.setWidth(windowManager.getDefaultDisplay().getWidth());
            textView.setHeight(100);
            textView.setText("暂无数据");
            textView.setGravity(Gravity.CENTER);
            listener.onHolderView(null, textView, 0);
            mLinearLayout.addView(textView);
        }
    }

    private void setHorizontalListView(int position, int state) {
        if (state == ONLY_IMG) {
            final ImageView iv = new ImageView(mContext);
            mListener.onHolderView(iv, null, position);
            setOnClickListener(iv, position);
            mLinearLayout.addView(iv);
            conMap.put(position, iv);
        } else if (state == ONLY_TEXT) {
            final TextView tv = new TextView(mContext);
            mListener.onHolderView(null, tv, position);
            setOnClickListener(tv, position);
            mLinearLayout.addView(tv);
            conMap.put(position, tv);
        } else if (state == BOTH) {
            // BOTH stacks the image over the text in a vertical column with 5 px padding. The
            // image takes weight 1, so it absorbs any spare height, and the text sits 5 px below
            // it.
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(5, 5, 5, 5);
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            imageParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView tv = new TextView(mContext);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            textParams.topMargin = 5;
            ll.addView(iv, imageParams);
            ll.addView(tv, textParams);
            // The listener runs after both children are in the column but before the column joins
            // the row, so it sees the final view pair for this position.
            mListener.onHolderView(iv, tv, position);
            setOnClickListener(ll, position);
            mLinearLayout.addView(ll);
            conMap.put(position, ll);
        }
    }

    public void setSpace(int leftRight, int topBottom) {
        mLinearLayout.setPadding(leftRight, topBottom, leftRight, topBottom);
        // The item type is read from position 0 only; with an empty strip firstItem is null and only the
        // outer padding changes.
        Object firstItem = conMap.get(0);

        if (firstItem instanceof ImageView) {
            // Every item but the last gets right padding leftRight, so gaps appear only between
            // items. For example, three items with leftRight 10 get 10, 10 and 0; the outer edges
            // use the container padding set above.
            for (int i = 0; i < conMap.size(); i++) {
                ImageView imageView = (ImageView) conMap.get(i);
                if (i == (conMap.size() - 1)) {
                    imageView.setPadding(0, 0, 0, 0);
                } else {
                    imageView.setPadding(0, 0, leftRight, 0);
                }
            }
        }
        if (firstItem instanceof TextView) {
            for (int i = 0; i < conMap.size(); i++) {
                TextView textView = (TextView) conMap.get(i);
                if (i == (conMap.size() - 1)) {
                    textView.setPadding(0, 0, 0, 0);
                } else {
                    textView.setPadding(0, 0, leftRight, 0);
                }
            }
        }
        // For BOTH columns this replaces, rather than adds to, the 5 px padding they were built
        // with.
        if (firstItem instanceof LinearLayout) {
            for (int i = 0; i < conMap.size(); i++) {
                LinearLayout linearLayout = (LinearLayout) conMap.get(i);
                if (i == (conMap.size() - 1)) {
                    linearLayout.setPadding(0, 0, 0, 0);
                } else {
                    linearLayout.setPadding(0, 0, leftRight, 0);
                }
            }
        }
    }


    /**
     * Simulates a tap on the item at position, which runs the handler from setOnClickListener and
     * so reaches onIconClick. An unknown position finds null and does nothing.
     */
    public void defaultClick(int position) {
        Object o = conMap.get(position);
        if (o instanceof ImageView) {
            ImageView iv = (ImageView) o;
            iv.performClick();
        }
        if (o instanceof TextView) {
            TextView tv = (TextView) o;
            tv.performClick();
        }
        if (o instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) o;
            ll.performClick();
        }
    }


    /**
     * Each handler captures the position it was created for and passes the row container along
     * with the clicked view.
     */
    private void setOnClickListener(View v, final int position) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onIconClick(mLinearLayout, v, position);
            }
        });
    }


}
