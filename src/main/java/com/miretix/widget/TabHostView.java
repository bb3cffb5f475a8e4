package com.miretix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * Bottom tab bar over a fragment area, for a FragmentActivity. Each tab has an icon and a title
 * in a normal and a selected look, and one fragment class. A tab's fragment is created and added
 * the first time the tab is selected; switching tabs hides the current fragment and shows the new
 * one, so their onHiddenChanged (BaseFragment.onShowChanged) fires, for the first tab as well.
 */
public class TabHostView extends LinearLayout {

    private final FrameLayout flyContent;
    private final LinearLayout llyTabs;
    private final List<Class<?>> fragClasses = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<int[]> icons = new ArrayList<>();
    private int defColor = 0xFF666666;
    private int selColor = 0xFF1E88E5;
    private int currTab = -1;

    public TabHostView(Context context) {
        this(context, null);
    }

    public TabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        flyContent = new FrameLayout(context);
        flyContent.setId(View.generateViewId());
        addView(flyContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        llyTabs = new LinearLayout(context);
        llyTabs.setOrientation(HORIZONTAL);
        llyTabs.setBackgroundColor(0xFFFFFFFF);
        addView(llyTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a tab; returns this so calls can be chained.
     *
     * @param defIcon drawable of the tab when not selected
     * @param selIcon drawable of the tab when selected
     * @param frag    fragment class shown by the tab (needs a public no-argument constructor)
     */
    public TabHostView addTab(int defIcon, int selIcon, String title, Class<?> frag) {
        final int index = fragClasses.size();
        fragClasses.add(frag);
        fragments.add(null);
        icons.add(new int[]{defIcon, selIcon});

        int pad = dp(4);
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, pad, 0, pad);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(defIcon);
        item.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTitle.setTextColor(defColor);
        item.addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(v -> setTab(index));
        llyTabs.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    /**
     * Title colours of normal and selected tabs, as colour resource ids.
     */
    public TabHostView setColor(int defColorRes, int selColorRes) {
        defColor = ContextCompat.getColor(getContext(), defColorRes);
        selColor = ContextCompat.getColor(getContext(), selColorRes);
        updateTabs();
        return this;
    }

    /**
     * Selects a tab: its fragment is shown (added first if it is new) and the current one hidden.
     */
    public void setTab(int index) {
        if (index == currTab) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (currTab >= 0 && fragments.get(currTab) != null) {
            ft.hide(fragments.get(currTab));
        }
        currTab = index;
        showFragment(ft, index);
        ft.commit();
        updateTabs();
    }

    public int getTab() {
        return currTab;
    }

    /**
     * Replaces the tab's fragment with a new instance of the class; shown at once when the tab is
     * selected, otherwise the next time it is.
     */
    public void reloadFragView(int index, Class<?> fragment) {
        fragClasses.set(index, fragment);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (fragments.get(index) != null) {
            ft.remove(fragments.get(index));
            fragments.set(index, null);
        }
        if (index == currTab) {
            showFragment(ft, index);
        }
        ft.commit();
    }

    /**
     * A new fragment is added shown; the manager reports no change for that (adding it hidden and
     * then showing it reports a hide first), so it gets onHiddenChanged(false) once the
     * transaction has run and its view exists.
     */
    private void showFragment(FragmentTransaction ft, int index) {
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            fragment = getFragmentManager().getFragmentFactory()
                    .instantiate(getContext().getClassLoader(), fragClasses.get(index).getName());
            fragments.set(index, fragment);
            Fragment added = fragment;
            ft.add(flyContent.getId(), fragment).runOnCommit(() -> added.onHiddenChanged(false));
        } else {
            ft.show(fragment);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < llyTabs.getChildCount(); i++) {
            LinearLayout item = (LinearLayout) llyTabs.getChildAt(i);
            boolean sel = i == currTab;
            ((ImageView) item.getChildAt(0)).setImageResource(icons.get(i)[sel ? 1 : 0]);
            ((TextView) item.getChildAt(1)).setTextColor(sel ? selColor : defColor);
        }
    }

    private FragmentManager getFragmentManager() {
        return ((FragmentActivity) getContext()).getSupportFragmentManager();
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
