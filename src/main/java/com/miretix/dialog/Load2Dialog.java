/*
 * Wraps an AlertDialog whose view is inflated from a layout holding a tip text and a
 * CustomLoadingView, with a transparent window background and outside touches ignored. show starts
 * the loading view after showing, and cancel stops it before cancelling. Each does nothing if the
 * dialog is already in that state or the activity is null or finishing.
 */
package com.miretix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miretix.library.R;
import com.miretix.widget.CustomLoadingView;

public class Load2Dialog {

    private        Activity           activity;
    private final AlertDialog         dialog;
    private final View                inflate;
    private final TextView            tvTip;
    private final CustomLoadingView   clvLoading;

    public Load2Dialog(Activity activity, String tip) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_load2, null);
        dialog = builder.create();
        // Zero spacing on every side keeps the builder from padding the inflated layout.
        dialog.setView(inflate, 0,0,0,0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        tvTip = inflate.findViewById(R.id.tv_tip);
        clvLoading = inflate.findViewById(R.id.clv_loading);
        tvTip.setText(tip);
    }

    public void show() {
        if (!dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
            clvLoading.start();
        }
    }

    public void cancel() {
        if (dialog.isShowing() && activity != null && !activity.isFinishing()) {
            clvLoading.stop();
            dialog.cancel();
        }
    }
}
