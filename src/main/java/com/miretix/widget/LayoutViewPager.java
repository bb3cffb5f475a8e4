/*
 * Shows a fixed set of item views as a carousel that can be swiped almost without end, with the
 * pages beside the current one peeking in at the edges and optionally scaled down. load() lets the
 * parent draw outside the pager's bounds, sizes the pager and installs an adapter that reports a
 * very large virtual page count. The adapter maps each virtual position to a real item with
 * position % mCount and gets item views from the listener. A selected page is reported to the
 * listener either from the page change callback or, if that page had no view yet, from
 * setPrimaryItem; currPage is the state the two share. onMeasure makes the pager exactly as tall
 * as the current item view.
 */
package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 这里实现了左右两边滑动可以露出一部分
 * page之间的间隙
 * 里面的item可以无限滑动
 */
public class LayoutViewPager extends ViewPager {

    /**
     * Virtual page count reported whenever there are items; starting near the middle leaves about
     * 500000 pages to swipe in each direction.
     */
    private int mTotalCount = 1000000;
    /**
     * Number of real items; 0 makes the adapter report no pages at all.
     */
    private int mCount = 0;
    /**
     * Last selected virtual position, written by load and onPageSelected and read by
     * setPrimaryItem and notifyDataChanges.
     */
    private int currPage = -1; // until load selects a page
    private OnLayoutViewPagerListener listener;

    /**
     * Created in load(), so it is null before that; onMeasure checks for this and
     * notifyDataChanges does not.
     */
    private MyPagerAdap mPagerAdapter;

    public LayoutViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public LayoutViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Smallest scale the transformer gives to pages away from the centre; 0 falls back to 0.85.
     */
    private float pageScale;

    /**
     * Width is the screen width times parentWidthScale, and height is width times wh, or
     * WRAP_CONTENT when wh is 0; for example 1080 px * 0.8 = 864 wide, and wh 0.5 gives 432 high.
     * pageMargin is the pixel gap between pages.
     */
    public void setShowBothSidesPart(float parentWidthScale, final float wh, float pageScale, int pageMargin) {
        this.pageScale = pageScale;
        int width = 0;
        int height = 0;

        width = (int) (getResources().getDisplayMetrics().widthPixels * parentWidthScale);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            height = wh != 0f ? (int) (width * wh) : ViewGroup.LayoutParams.WRAP_CONTENT;
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            height = wh != 0f ? (int) (width * wh) : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = height;
        }
        setLayoutParams(params);
        setPageMargin(pageMargin);
        setPageTransformer(true, new MyGallyPageTransformer());
    }

    /**
     * The view must already have a ViewGroup parent. Turning off the parent's child clipping lets
     * the side pages draw outside the pager's own bounds. The fixed call gives 80% of the screen
     * width, wrapped height, scale 1 (side pages not shrunk) and a 20 px gap.
     */
    public void load(int count, OnLayoutViewPagerListener listener) {
        ViewGroup parent = (ViewGroup) getParent();
        parent.setClipChildren(false);
        parent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setShowBothSidesPart(0.8f, 0f, 1f, 20);

        this.mCount = count;
        this.listener = listener;
        // Keeps three pages on each side of the current one attached.
        setOffscreenPageLimit(3);
        setAdapter(mPagerAdapter = new MyPagerAdap());
        // Rounds the middle down to a multiple of mCount so the start maps to item 0: with 3
        // items, 500000 - 500000 % 3 = 499998 and 499998 % 3 = 0. The ternary avoids a modulo by
        // zero when count is 0.
        int startPage = mTotalCount / 2 - (mTotalCount / 2) % (mCount == 0 ? 1 : mCount);
        // currPage is set before the page has a view, so setPrimaryItem can recognise and report
        // it after the next layout.
        setCurrentItem(currPage = startPage);
    }

    /**
     * Requires load() first. Since getItemPosition returns POSITION_NONE, notifyDataSetChanged
     * rebuilds every page from the listener.
     */
    public void notifyDataChanges(int count) {
        if (count == 0) {
            mCount = 0;
            removeAllViews();
            mPagerAdapter.notifyDataSetChanged();
        } else {
            mCount = count;
            setOffscreenPageLimit(3);
            mPagerAdapter.notifyDataSetChanged();
            // Reselects the same virtual position, which with the new count may map to a different
            // real item.
            setCurrentItem(currPage);
        }
    }

    /**
     * The height before the first primary item exists is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the adapter only exists after load()
        View currentView = mPagerAdapter == null ? null : mPagerAdapter.getItemView();
        int currentHeight = 0;
        if (currentView != null) {
            // Measures the item at the pager's width with unlimited height to find how tall it
            // wants to be.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            currentHeight = currentView.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * 通过传进来的parent让其不拦截自己产生的touch事件
     */
    public void requestDisallowInterceptTouchEvent(final View parent) {
        // Replaces any earlier touch listener. The parent is disabled at the first MOVE of a
        // gesture and enabled again on UP; returning false leaves the events to the pager's own
        // handling.
        setOnTouchListener(new OnTouchListener() {
            // Makes sure setEnabled(false) is called only once per gesture.
            private boolean touchDown;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!touchDown) {
                            parent.setEnabled(false);
                            touchDown = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        parent.setEnabled(true);
                        touchDown=false;
                        break;
                }
                return false;
            }
        });
    }

    private class MyPagerAdap extends PagerAdapter {
        private View itemView;
        private int itemPosition = -1;

        public View getItemView() {
            return itemView;
        }

        public MyPagerAdap() {
            super();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Only called while mCount > 0, because getCount is 0 otherwise.
            int index = position % mCount;
            // The returned view must not already have a parent, or addView throws.
            View view = listener.getItemView(index);
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // A page selected before the pager laid it out (load selects one before the next
            // layout) had no view then; it is reported once its view is the primary one.
            boolean selectedEarlier = object != null && position != itemPosition && position == currPage;
            this.itemView = (View) object;
            this.itemPosition = position;
            if (selectedEarlier) listener.onPageSelected(itemView, position % mCount);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            // Reports no pages when there are no items, so the pager shows nothing.
            return mCount == 0 ? 0 : mTotalCount;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as changed, so a data change recreates all of them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Installs a transformer before any setShowBothSidesPart call; with pageScale still 0 it uses
     * 0.85.
     */
    private void init() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded even when not reported, so setPrimaryItem and notifyDataChanges can use
                // it.
                currPage = position;
                // A page not laid out yet is reported by setPrimaryItem instead.
                if (mPagerAdapter.itemPosition != position) return;
                int i = position % mCount;
                listener.onPageSelected(mPagerAdapter.getItemView(), i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setPageTransformer(true, new MyGallyPageTransformer());
    }

    /**
     * Scale is max(minimum, 1 - |position|), where 0 is the centred page and ±1 its neighbours;
     * with a minimum of 0.85, position 0.1 gives 0.9, 0.5 gives 0.85 and 0 gives 1.
     */
    private class MyGallyPageTransformer implements PageTransformer {
        private static final float min_scale = 0.85f;

        @Override
        public void transformPage(@NonNull View page, float position) {
            float scaleFactor = Math.max(pageScale == 0f ? min_scale : pageScale, 1 - Math.abs(position));
            if (position < -1) {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else if (position < 0) {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else if (position >= 0 && position < 1) {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else if (position >= 1) {
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            }
        }
    }

    /**
     * Views are requested and selections reported with the real item index, not the virtual
     * position.
     */
    public interface OnLayoutViewPagerListener {
        void onPageSelected(View itemView, int position);

        View getItemView(int position);
    }
}
