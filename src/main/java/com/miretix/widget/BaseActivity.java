/*
 * Base activity that sets its content from a layout resource id or, when that id is 0, from a view
 * the subclass supplies, then hands off to onCreateUI and later calls renderComplete once, the
 * first time the window gains focus. The typed find helpers wrap findViewById so callers get a
 * specific widget type without a cast. Because the class is abstract and implements
 * View.OnClickListener, subclasses must supply onClick as well as the three abstract methods.
 */
package com.miretix.widget;

import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate, so it is null until onCreate runs.
     */
    protected BaseActivity activity;
    /**
     * Keeps renderComplete to one call per activity instance; onDestroy clears it.
     */
    private boolean isRenderComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = BaseActivity.this;
        // A nonzero id always wins, and getContentView is consulted only when getContentId returns
        // 0.
        if (getContentId() == 0) {
            // Throws NullPointerException with this message when getContentView returns null; the
            // view actually set comes from the later calls, not this one.
            Objects.requireNonNull(getContentView(), "请设置ContentView");
            if (getContentParam() == null) {
                setContentView(getContentView());
            } else {
                setContentView(getContentView(), getContentParam());
            }
        } else {
            setContentView(getContentId());
        }
        // Runs after setContentView, so the find helpers can already locate views here.
        onCreateUI(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: the first focus gain sets the flag and calls renderComplete; a later focus loss
        // and regain do nothing.
        if (!isRenderComplete && hasFocus) {
            isRenderComplete = true;
            renderComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRenderComplete = false;
    }

    /**
     * Default null; override it when getContentId returns 0.
     */
    protected View getContentView() {
        return null;
    }

    /**
     * Null means setContentView is called with the view alone.
     */
    protected ViewGroup.LayoutParams getContentParam() {
        return null;
    }

    /**
     * findViewById infers the type from the return type, so an id bound to a different widget type
     * fails with ClassCastException, and an unknown id returns null.
     */
    protected TextView findTextView(int id) {
        return findViewById(id);
    }

    protected EditText findEditText(int id) {
        return findViewById(id);
    }

    protected ImageView findImageView(int id) {
        return findViewById(id);
    }

    protected Button findButton(int id) {
        return findViewById(id);
    }

    protected ScrollView findScrollView(int id) {
        return findViewById(id);
    }

    protected RecyclerView findRecycleView(int id) {
        return findViewById(id);
    }

    protected ImageButton findImageButton(int id) {
        return findViewById(id);
    }

    protected CheckBox findCheckBox(int id) {
        return findViewById(id);
    }

    protected RadioGroup findRadioGroup(int id) {
        return findViewById(id);
    }

    protected RadioButton findRadioButton(int id) {
        return findViewById(id);
    }

    protected WebView findWebView(int id) {
        return findViewById(id);
    }

    protected SeekBar findSeekBar(int id) {
        return findViewById(id);
    }

    protected ProgressBar findProgressBar(int id) {
        return findViewById(id);
    }

    protected SurfaceView findSurfaceView(int id) {
        return findViewById(id);
    }

    protected Switch findSwitch(int id) {
        return findViewById(id);
    }

    protected Spinner findSpinner(int id) {
        return findViewById(id);
    }

    protected FrameLayout findFrameLayout(int id) {
        return findViewById(id);
    }

    protected ConstraintLayout findConstraintLayout(int id) {
        return findViewById(id);
    }

    protected LinearLayout findLinearLayout(int id) {
        return findViewById(id);
    }

    /**
     * Returning 0 selects the getContentView path.
     */
    protected abstract int getContentId();

    //必须实现，设置内容视图后调用，用于初始化UI控件及监听
    protected abstract void onCreateUI(Bundle savedInstanceState);

    //必须实现，窗口首次获得焦点时调用
    protected abstract void renderComplete();

}
