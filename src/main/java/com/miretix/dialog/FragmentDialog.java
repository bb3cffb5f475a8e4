/*
 * Hosts several child fragments in one dialog. The dialog inflates a subclass layout and lets the
 * subclass render it. It then adds every subclass fragment to one container in a single child
 * transaction, showing the first and hiding the rest. Each fragment is stored under the id at the
 * same index, so showFrag and hideFrag can toggle it later. onStart sizes the window, and the
 * window setters depend on the references it stores.
 */
package com.miretix.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 含有Fragment的Dialog
 */
public abstract class FragmentDialog extends AppCompatDialogFragment {
    private FragmentManager fm;
    private View inflate;
    private SparseArray<Fragment> fragMap;
    /**
     * fragMap starts empty and is filled when the view is created; the manager is kept for show().
     */
    protected FragmentDialog(FragmentManager fm) {
        this.fragMap=new SparseArray<>();
        this.fm=fm;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The root is kept so getView(int) can look up children, and
        // rendering runs before the fragments are added.
        inflate = inflater.inflate(getLayoutId(), null);
        rendering(inflate);

        addFragments();
        return inflate;
    }

    private void addFragments() {
        // getFragments is called again on every pass, so it must return the same fragments each
        // time. getFragmentIds must have an id at each index used.
        if (getFragments() == null || getFragments().length <= 0) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < getFragments().length; i++) {
            Fragment fragment = getFragments()[i];
            transaction.add(getFrameLayoutId(), fragment);
            if(i==0) transaction.show(fragment);
            else transaction.hide(fragment);
            fragMap.put(getFragmentIds()[i], fragment);
        }
        // Once the state has been saved a normal commit would throw, so the transaction is
        // committed allowing state loss instead.
        if (getChildFragmentManager().isStateSaved()) transaction.commitAllowingStateLoss();
        else transaction.commit();
    }

    public void show() {
        if(!isVisible()){
            String simpleName="";
            // Before the dialog is attached, getContext is null, so the tag is then empty.
            if(getContext()!=null) simpleName=getContext().getClass().getSimpleName();
            super.show(fm, simpleName);
        }
    }
    public void cancel(){
        if(isVisible()) this.dismiss();
    }

    protected abstract int getFragmentIds()[];

    protected abstract Fragment[] getFragments();

    protected abstract int getFrameLayoutId();

    protected abstract int getLayoutId();

    protected abstract void rendering(View inflate);

    public final <T extends View> T getView(int id) {
        return inflate.findViewById(id);
    }

    /**
     * id must be one registered in addFragments, otherwise fragMap.get returns null. Returns this
     * for chaining.
     */
    public FragmentDialog showFrag(int id) {
        if(this.fragMap.get(id).isHidden()){
            getChildFragmentManager().beginTransaction().show(this.fragMap.get(id)).commitAllowingStateLoss();
        }
        return this;
    }

    public FragmentDialog hideFrag(int id) {
        if(!this.fragMap.get(id).isHidden()){
            getChildFragmentManager().beginTransaction().hide(this.fragMap.get(id)).commitAllowingStateLoss();
        }
        return this;
    }

    private Window window;
    private WindowManager.LayoutParams attributes;
    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        attributes = window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Landscape 2340x1080 gives 1638x756. Portrait 1080x2340 gives a width of 864 and a height
        // of 1404 * 1080 / 2340 = 648.
        if (dm.widthPixels > dm.heightPixels) {
            attributes.width = dm.widthPixels * 7 / 10;
            attributes.height = dm.heightPixels * 7 / 10;
        } else {
            float ratio = (float) dm.widthPixels / dm.heightPixels;
            attributes.width = dm.widthPixels * 4 / 5;
            attributes.height = (int) (dm.heightPixels * 3 / 5 * ratio);
        }
        window.setAttributes(attributes);
    }

    /**
     * window and attributes are assigned only in onStart, so this setter and those below must run
     * after the dialog has started.
     */
    public FragmentDialog setGravity(int gravity) {
        attributes.gravity = gravity;
        window.setAttributes(attributes);
        return this;
    }

    public FragmentDialog setMaxWidth() {
        window.setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        attributes.width = dm.widthPixels;
        window.setAttributes(attributes);
        return this;
    }

    public FragmentDialog setBothSideSpace(int wSpace, int hSpace) {
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The spaces are totals taken from the display size, e.g. 1080 - 100 = 980 px wide.
        attributes.width = dm.widthPixels - wSpace;
        attributes.height = dm.heightPixels - hSpace;
        window.setAttributes(attributes);
        return this;
    }

    public FragmentDialog setBgTransparent() {
        window.setBackgroundDrawableResource(android.R.color.transparent);
        return this;
    }
}
