/*
 * Shows a short custom-view toast near the bottom of the screen and reuses it. A repeat call with
 * the same Context only swaps the text and shows it again, while a different Context builds a
 * fresh Toast and TextView.
 */
package com.miretix.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Description: Toast的使用。
 */
public final class ToastUtil {

    private static Context mContext;
    private static Toast toast;
    private static TextView textView;

    public static void Toast(final Context context, final String msg) {
        // Contexts are compared by reference, so an equal but distinct Context object still
        // rebuilds the toast.
        if (toast != null && mContext == context) {
            update(msg);
            return;
        }
        mContext = context;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#ad000000"));
        drawable.setCornerRadius(9f);
        toast = new Toast(mContext);
        textView = new TextView(mContext);
        textView.setPadding(50, 20, 50, 20);
        textView.setTextSize(14);
        textView.setTextColor(Color.WHITE);
        textView.setBackground(drawable);
        textView.setText(msg);
        toast.setGravity(Gravity.BOTTOM, 0, 120);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Requires an earlier Toast call, because until then textView and toast are null.
     */
    public static void update(String msg) {
        textView.setText(msg);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
