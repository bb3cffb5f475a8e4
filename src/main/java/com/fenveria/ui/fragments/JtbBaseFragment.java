/*
 * Gives the material fragments one shared reaction to becoming visible. When a fragment is shown
 * inside MainActivity, the status bar tint and the background of the root layout's first child are
 * set from the current tab. Tabs 0, 1 and 2 each have their own pair. Any other tab, a hide, or a
 * different host activity leaves both unchanged.
 */
package com.fenveria.ui.fragments;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.ui.activitys.MainActivity;
import com.miretix.util.HolderUtil;
import com.miretix.util.StatusBarUtil;
import com.miretix.widget.BaseFragment;

public abstract class JtbBaseFragment extends BaseFragment {

    @Override
    protected void onShowChanged(boolean isShow) {
        if (isShow && activity instanceof MainActivity) {
            int tab = ((MainActivity) activity).getTab();

            if (tab == 0) {
                StatusBarUtil.setStatusBarTint(activity, ContextCompat.getColor(activity, R.color.col_app));
                HolderUtil.getRootLayout(activity).getChildAt(0).setBackgroundResource(R.color.white);
            } else if (tab == 1) {
                StatusBarUtil.setStatusBarTint(activity, ContextCompat.getColor(activity, R.color.col_80_cd));
                HolderUtil.getRootLayout(activity).getChildAt(0).setBackgroundResource(R.color.white);
            } else if (tab == 2) {
                StatusBarUtil.setStatusBarTint(activity, ContextCompat.getColor(activity, R.color.col_80_cd));
                HolderUtil.getRootLayout(activity).getChildAt(0).setBackgroundResource(R.color.col_f5);
            }
        }
    }
}
