package com.miretix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Banner of count pages, each an ImageView that the listener fills, with a row of dots marking the
 * current page. It can page by itself every few milliseconds and can run endlessly (after the last
 * page comes the first). Positions given to the listener are always 0..count-1.
 */
public class BannerCycleView2 extends FrameLayout {

    /** Page count of an endless banner; its first shown page is in the middle. */
    private static final int ENDLESS_COUNT = 100000;

    private final ViewPager viewPager;
    private final LinearLayout llyIndicator;
    private boolean isAutoPlay;
    private int intervalMs;
    private boolean isShowIndicator;
    private boolean isCycle;
    private int count;
    private OnBannerCycleListener listener;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(!isCycle && next >= count ? 0 : next);
            postDelayed(this, intervalMs);
        }
    };

    public BannerCycleView2(Context context) {
        this(context, null);
    }

    public BannerCycleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llyIndicator = new LinearLayout(context);
        llyIndicator.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(8);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.setMargins(0, margin, 0, margin);
        llyIndicator.setGravity(Gravity.CENTER);
        addView(llyIndicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null && count > 0) {
                    listener.onPageScrolled(position % count, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (listener != null && count > 0) {
                    listener.onPageSelected(position % count);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Horizontal placement of the dots, a Gravity value such as Gravity.CENTER.
     */
    public void setIndicatorGravity(int gravity) {
        llyIndicator.setGravity(gravity);
    }

    /**
     * Space in pixels above and below the row of dots.
     */
    public void setTopAndBottom(int px) {
        LayoutParams params = (LayoutParams) llyIndicator.getLayoutParams();
        params.topMargin = px;
        params.bottomMargin = px;
        llyIndicator.setLayoutParams(params);
    }

    /**
     * @param isAutoPlay      page by itself
     * @param intervalMs      time between two automatic page turns
     * @param isShowIndicator show the row of dots
     */
    public void setConfig(boolean isAutoPlay, int intervalMs, boolean isShowIndicator) {
        this.isAutoPlay = isAutoPlay;
        this.intervalMs = intervalMs;
        this.isShowIndicator = isShowIndicator;
    }

    /**
     * Builds count pages from the first one; with no pages the listener gets onBannerIsZero.
     *
     * @param isCycle endless paging: after the last page comes the first, and before the first the
     *                last
     */
    public void loadData(boolean isCycle, int count, OnBannerCycleListener listener) {
        this.isCycle = isCycle && count > 1;
        this.count = count;
        this.listener = listener;
        removeCallbacks(autoPlay);
        llyIndicator.removeAllViews();
        llyIndicator.setVisibility(isShowIndicator ? VISIBLE : GONE);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.setMargins(dp(3), 0, dp(3), 0);
            llyIndicator.addView(dot, params);
        }
        viewPager.setAdapter(new BannerAdapter());
        if (count == 0) {
            listener.onBannerIsZero(this);
            return;
        }
        viewPager.setCurrentItem(this.isCycle ? ENDLESS_COUNT / 2 - (ENDLESS_COUNT / 2) % count : 0, false);
        updateIndicator();
        startAutoPlay();
    }

    /**
     * Position 0..count-1 of the page shown.
     */
    public int getCurrPage() {
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner pauses the automatic paging.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private void startAutoPlay() {
        removeCallbacks(autoPlay);
        if (isAutoPlay && count > 1 && intervalMs > 0) {
            postDelayed(autoPlay, intervalMs);
        }
    }

    private void updateIndicator() {
        int curr = getCurrPage();
        for (int i = 0; i < llyIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == curr ? Color.WHITE : 0x80888888);
            llyIndicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return isCycle ? ENDLESS_COUNT : count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int pos = position % count;
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(v -> listener.onBannerClick(v, pos));
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onBannerCycleView(imageView, pos);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerCycleListener {
        /**
         * There are no pages; view is the banner.
         */
        void onBannerIsZero(View view);

        /**
         * Fill the page (an ImageView) for position.
         */
        void onBannerCycleView(View view, int position);

        void onBannerClick(View view, int position);

        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
