/*
 * Base fragment that builds its root view in onCreateView, either by inflating a layout id or by
 * taking a view from the subclass, stores it for the typed find helpers and passes it to
 * onCreateUI. Hidden-state changes from show and hide transactions are forwarded, inverted, to
 * onShowChanged. Helper methods commit add transactions and can replace this fragment with a fresh
 * instance of a given class. The find helpers read the stored root, so they work only after
 * onCreateView has run.
 */
package com.miretix.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Root returned by onCreateView; null until then, and every find helper calls findViewById on
     * it.
     */
    private View view;
    /**
     * Filled from getActivity() in onCreateView only.
     */
    public Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Cleared so each onCreateView call builds its root anew.
        view = null;
        if (getContentId() == 0) {
            Objects.requireNonNull(getContentView(), "请设置ContentView");
            if (getContentParam() == null) {
                view = getContentView();
            } else {
                view = getContentView();
                // Layout params go straight onto the supplied view, since no parent is involved
                // here.
                view.setLayoutParams(getContentParam());
            }
        } else {
            // Inflating with a null parent means the layout_* attributes on the XML root get no
            // parent to build params from.
            view = inflater.inflate(getContentId(), null);
        }
        // The subclass sets up the root before the framework receives it.
        onCreateUI(view, container, savedInstanceState);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: hide() delivers hidden=true, so onShowChanged gets false; show() gives true.
        onShowChanged(!hidden);
    }

    protected View getContentView() {
        return null;
    }

    protected ViewGroup.LayoutParams getContentParam() {
        return null;
    }

    /**
     * Returns this, not the added fragment, so calls can be chained on the caller.
     */
    public BaseFragment add(FragmentManager fm, int container, BaseFragment fragment) {
        fm.beginTransaction().add(container, fragment).commit();
        return this;
    }

    /**
     * Same as add, but the transaction goes on the back stack, so Back pops the added fragment.
     */
    public BaseFragment addAndToStack(FragmentManager fm, int container, BaseFragment fragment) {
        fm.beginTransaction().add(container, fragment).addToBackStack(null).commit();
        return this;
    }

    /**
     * Removes this fragment, creates a new instance of the class, adds it to the container and
     * returns that new instance.
     */
    public BaseFragment reload(FragmentManager fm, int container, Class<? extends BaseFragment> fragment) {
        // commit throws IllegalStateException once state has been saved; the retry commits
        // allowing state loss.
        try {
            fm.beginTransaction().remove(this).commit();
        } catch (IllegalStateException e) {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        BaseFragment newFragment = null;
        try {
            // Reflection needs an accessible no-argument constructor; otherwise the catch below
            // runs.
            newFragment = fragment.newInstance();
            try {
                fm.beginTransaction().add(container, newFragment).commit();
            } catch (IllegalStateException e) {
                fm.beginTransaction().add(container, newFragment).commitAllowingStateLoss();
            }
        } catch (IllegalAccessException | java.lang.InstantiationException | Fragment.InstantiationException e) {
            e.printStackTrace();
        }
        // Null when instantiation failed, though this fragment has still been removed.
        return newFragment;
    }

    protected TextView findTextView(int id) {
        return view.findViewById(id);
    }

    protected EditText findEditText(int id) {
        return view.findViewById(id);
    }

    protected ImageView findImageView(int id) {
        return view.findViewById(id);
    }

    protected Button findButton(int id) {
        return view.findViewById(id);
    }

    protected ScrollView findScrollView(int id) {
        return view.findViewById(id);
    }

    protected RecyclerView findRecycleView(int id) {
        return view.findViewById(id);
    }

    protected ImageButton findImageButton(int id) {
        return view.findViewById(id);
    }

    protected CheckBox findCheckBox(int id) {
        return view.findViewById(id);
    }

    protected RadioGroup findRadioGroup(int id) {
        return view.findViewById(id);
    }

    protected RadioButton findRadioButton(int id) {
        return view.findViewById(id);
    }

    protected WebView findWebView(int id) {
        return view.findViewById(id);
    }

    protected SeekBar findSeekBar(int id) {
        return view.findViewById(id);
    }

    protected ProgressBar findProgressBar(int id) {
        return view.findViewById(id);
    }

    protected SurfaceView findSurfaceView(int id) {
        return view.findViewById(id);
    }

    protected Switch findSwitch(int id) {
        return view.findViewById(id);
    }

    protected Spinner findSpinner(int id) {
        return view.findViewById(id);
    }

    protected FrameLayout findFrameLayout(int id) {
        return view.findViewById(id);
    }

    protected ConstraintLayout findConstraintLayout(int id) {
        return view.findViewById(id);
    }

    protected LinearLayout findLinearLayout(int id) {
        return view.findViewById(id);
    }

    /**
     * The result type is inferred at the call site, so any View subclass can be fetched.
     */
    protected <T extends View> T findCustomView(int id) {
        return view.findViewById(id);
    }

    /**
     * Returning 0 selects the getContentView path, which then must not return null.
     */
    protected abstract int getContentId();

    /**
     * Receives the root that onCreateView will return and the container it was called with.
     */
    protected abstract void onCreateUI(View root, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called with true when shown and false when hidden.
     */
    protected abstract void onShowChanged(boolean isShow);

}
