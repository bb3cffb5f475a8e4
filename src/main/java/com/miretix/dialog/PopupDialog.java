/*
 * Shows a dialog just below an anchor view: a translucent shade fills the screen beneath the
 * anchor, and the given content sits on white at its top. The constructor briefly shows and
 * cancels the dialog so its window exists, then installs a FrameLayout holding the shade and the
 * content. Each show call moves and sizes the window to run from the anchor's bottom edge to the
 * display bottom.
 */
package com.miretix.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.miretix.util.HolderUtil;

/**
 * 在指定view底下弹出AlertDialog
 */
public class PopupDialog extends AlertDialog {

    /**
     * Full-size backdrop behind the content; clicking it cancels the dialog.
     */
    private LinearLayout llyShade;
    private Window window;
    private Context context;

    public PopupDialog(Context context, View contentView) {
        super(context);
        this.context = context;
        initUI(contentView);
    }

    private FrameLayout getLayout(View contentView) {
        FrameLayout layout = new FrameLayout(context);
        HolderUtil.setLayoutParams(layout, -1,-1,0,0);

        llyShade = new LinearLayout(context);
        llyShade.setOrientation(LinearLayout.VERTICAL);
        llyShade.setBackgroundColor(Color.parseColor("#55000000"));
        layout.addView(llyShade);
        HolderUtil.setLayoutParams(llyShade, -1,-1,0,0);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        // Clickable content consumes its own taps, so touches on it do not reach the shade
        // underneath and cancel the dialog.
        contentLayout.setClickable(true);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -2);
        contentParams.bottomMargin = 200;
        contentLayout.addView(contentView);
        layout.addView(contentLayout, contentParams);

        llyShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        return layout;
    }

    private void initUI(View contentView) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 先show再cancel，让对话框的窗口创建出来
        show();
        cancel();
        window = getWindow();
        window.setContentView(getLayout(contentView));
        // Dimming comes from the shade layer's color, not the window.
        window.setDimAmount(0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void show(View view) {
        show(view, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 0);
        // The five-argument show leaves the shade transparent, so this overload restores the
        // translucent color after showing.
        llyShade.setBackgroundColor(Color.parseColor("#55000000"));
    }

    public void show(View view, int yOffset) {
        show(view, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, yOffset);
        llyShade.setBackgroundColor(Color.parseColor("#55000000"));
    }

    public void show(View view, int width, int gravity, int xOffset, int yOffset) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        int[] location = new int[2];
        view.getLocationInWindow(location);

        layoutParams.x = xOffset;
        // With Gravity.TOP this puts the window under the anchor: anchor at window y 300, height
        // 100, status bar 60, offset 0 gives 340.
        layoutParams.y = location[1] + view.getHeight() - statusBarHeight + yOffset;
        layoutParams.gravity = gravity;
        // A width of zero is treated as wrap content.
        layoutParams.width = width==0?LinearLayout.LayoutParams.WRAP_CONTENT:width;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Height fills from the anchor's bottom to the display bottom, e.g. 2000 - (300 + 100 + 0)
        // = 1600.
        layoutParams.height = dm.heightPixels - (location[1] + view.getHeight() + yOffset);

        window.setAttributes(layoutParams);
        llyShade.setBackgroundColor(Color.TRANSPARENT);
        super.show();
    }

    /**
     * 触发指定id的view的点击事件
     */
    public void performClick(int viewId) {
        View view = findViewById(viewId);
        // The id must exist in the dialog's views, otherwise findViewById returns null and this
        // call throws.
        view.performClick();
    }
}
