package com.miretix.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Dialog whose whole content is a view built in code; the window itself is borderless and
 * transparent, so the view's own background and margins show.
 */
public class ViewDialog extends android.app.Dialog {

    public ViewDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Sets the layout as content, keeping the layout params (and margins) it carries, and makes the
     * window as wide as the screen.
     */
    protected void initContentView(LinearLayout layout) {
        if (layout.getLayoutParams() != null) {
            setContentView(layout, layout.getLayoutParams());
        } else {
            setContentView(layout);
        }
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
