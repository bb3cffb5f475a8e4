package com.miretix.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles with an indicator line under the selected one, over a fragment area. Tapping a
 * title, or a side swipe passed in through setLeftAndRightGesture, hides the current fragment and
 * shows that title's fragment, so their onHiddenChanged (BaseFragment.onShowChanged) fires.
 * Build it with addFrag, setIndicator and setNavTitle, then commit.
 */
public class TitleFragment extends LinearLayout {

    private final LinearLayout llyTitles;
    private final View indicator;
    private final FrameLayout flyContent;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int defColor = 0xFF999999;
    private int selColor = 0xFF333333;
    private boolean isSelBold;
    private int currIndex = -1;
    private float downX, downY;

    public TitleFragment(Context context) {
        this(context, null);
    }

    public TitleFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        llyTitles = new LinearLayout(context);
        llyTitles.setOrientation(HORIZONTAL);
        addView(llyTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new View(context);
        addView(indicator, new LayoutParams(0, dp(2)));
        flyContent = new FrameLayout(context);
        flyContent.setId(View.generateViewId());
        addView(flyContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Adds a title and its fragment; returns this so calls can be chained.
     */
    public TitleFragment addFrag(FragmentActivity activity, String title, Fragment fragment) {
        fragmentManager = activity.getSupportFragmentManager();
        final int index = fragments.size();
        fragments.add(fragment);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setPadding(0, dp(10), 0, dp(10));
        tvTitle.setOnClickListener(v -> select(index));
        llyTitles.addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        updateTitles();
        return this;
    }

    /**
     * Indicator line colour and width in pixels; it sits centred under the selected title.
     */
    public TitleFragment setIndicator(int color, int widthPx) {
        indicator.setBackgroundColor(color);
        indicator.getLayoutParams().width = widthPx;
        indicator.requestLayout();
        moveIndicator();
        return this;
    }

    /**
     * Title colours as colour resource ids; isSelBold makes the selected title bold.
     */
    public TitleFragment setNavTitle(int defColorRes, int selColorRes, boolean isSelBold) {
        defColor = ContextCompat.getColor(getContext(), defColorRes);
        selColor = ContextCompat.getColor(getContext(), selColorRes);
        this.isSelBold = isSelBold;
        updateTitles();
        return this;
    }

    /**
     * Adds all fragments in one transaction, all but the first hidden, so every fragment has its
     * view; the first one, shown, receives onShowChanged(true) once the transaction has run.
     */
    public void commit() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            ft.add(flyContent.getId(), fragments.get(i));
            if (i > 0) {
                ft.hide(fragments.get(i));
            }
        }
        if (!fragments.isEmpty()) {
            currIndex = 0;
            Fragment first = fragments.get(0);
            ft.runOnCommit(() -> first.onHiddenChanged(false));
        }
        ft.commit();
        updateTitles();
        moveIndicator();
    }

    /**
     * Feed the host's touch events here: a mainly horizontal swipe of at least 50dp goes to the
     * previous title (swipe right, when prevAllowed) or the next one (swipe left, when
     * nextAllowed). The flags are read when the finger lifts.
     */
    public void setLeftAndRightGesture(MotionEvent ev, boolean prevAllowed, boolean nextAllowed) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (Math.abs(dx) < dp(50) || Math.abs(dx) <= Math.abs(dy)) {
                    break;
                }
                if (dx > 0 && prevAllowed && currIndex > 0) {
                    select(currIndex - 1);
                } else if (dx < 0 && nextAllowed && currIndex >= 0 && currIndex < fragments.size() - 1) {
                    select(currIndex + 1);
                }
                break;
        }
    }

    private void select(int index) {
        if (index == currIndex || currIndex < 0) {
            return;
        }
        fragmentManager.beginTransaction()
                .hide(fragments.get(currIndex))
                .show(fragments.get(index))
                .commit();
        currIndex = index;
        updateTitles();
        moveIndicator();
    }

    private void updateTitles() {
        for (int i = 0; i < llyTitles.getChildCount(); i++) {
            TextView tvTitle = (TextView) llyTitles.getChildAt(i);
            boolean sel = i == currIndex;
            tvTitle.setTextColor(sel ? selColor : defColor);
            tvTitle.setTypeface(Typeface.DEFAULT, sel && isSelBold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        moveIndicator();
    }

    private void moveIndicator() {
        int count = fragments.size();
        if (count == 0 || currIndex < 0) {
            return;
        }
        float titleWidth = (float) getWidth() / count;
        indicator.setTranslationX(titleWidth * currIndex + (titleWidth - indicator.getLayoutParams().width) / 2);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
