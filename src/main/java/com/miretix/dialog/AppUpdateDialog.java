/*
 * Shows an update prompt when the local version is below the server's, and on confirm hands the
 * download URL and checksum to an AppUpdateProgressDialog built alongside it. The constructor
 * resolves layout and view ids by resource name at runtime, prepares the window and wires both
 * buttons to onClick. show(boolean, ...) stores the force flag, URL and md5 that onClick later
 * reads, so it must run before a button is tapped.
 */
package com.miretix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miretix.util.ScreenUtil;

public class AppUpdateDialog extends AlertDialog implements View.OnClickListener {

    private final TextView tvUpdateContent;
    private final TextView tvCancel;

    private final int cancelId;
    private final int confirmId;

    private String md5;
    private final AppUpdateProgressDialog appUpdateProgressDialog;

    private boolean isForce;
    private String downloadUrl;

    private AppUpdateDialog(Context context, int updateLayout, int progressLayout) {
        super(context);

        // A layout id of 0 picks the built-in layout by name for the current orientation;
        // getIdentifier itself yields 0 when no such resource exists.
        if (updateLayout == 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateLayout = context.getResources().getIdentifier("dialog_app_update_miretix_land", "layout", context.getPackageName());
            } else {
                updateLayout = context.getResources().getIdentifier("dialog_app_update_miretix_port", "layout", context.getPackageName());
            }
        }
        View view = View.inflate(context, updateLayout, null);
        init(view);

        int updateContentId = context.getResources().getIdentifier("tv_update_content", "id", context.getPackageName());
        // Kept as fields because onClick compares the clicked view's id against them.
        cancelId = context.getResources().getIdentifier("tv_cancel", "id", context.getPackageName());
        confirmId = context.getResources().getIdentifier("tv_confirm", "id", context.getPackageName());
        tvUpdateContent = view.findViewById(updateContentId);
        tvCancel = view.findViewById(cancelId);
        tvCancel.setOnClickListener(this);
        view.findViewById(confirmId).setOnClickListener(this);

        appUpdateProgressDialog = AppUpdateProgressDialog.create(context, progressLayout);
    }

    @Override
    public void show() {
        // Guarding on isShowing makes repeated show and cancel calls no-ops.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void cancel() {
        if (isShowing()) {
            super.cancel();
        }
    }

    /**
     * 显示
     */
    public void show(boolean isForce, int version, int serVersion, String updateContent, String downloadUrl, String md5) {
        this.md5 = md5;
        // Nothing is shown when versions are equal or the local one is newer, e.g. version 5
        // against serVersion 5; md5 above is stored either way.
        if (version < serVersion) {
            show();
            this.isForce = isForce;
            this.downloadUrl = downloadUrl;
            tvCancel.setText(isForce ? "退出APP" : "稍后更新");
            tvUpdateContent.setText(updateContent);
        }
    }

    public static AppUpdateDialog create(Context context, int updateLayout, int progressLayout) {
        return new AppUpdateDialog(context, updateLayout, progressLayout);
    }

    private void init(View view) {
        // Showing then cancelling once runs the dialog's first-show creation, so the custom view
        // set next is not replaced by the alert's own layout on a later show.
        show();
        cancel();
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The window spans the display width minus ScreenUtil.dip2px(30); if that returns 90 on a
        // 1080-pixel display, the width is 990.
        layoutParams.width = (int) (dm.widthPixels - ScreenUtil.dip2px(getContext(), 30.0F));
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == cancelId) {
            // With a forced update, declining ends the whole process via System.exit(0) instead of
            // closing the dialog.
            if (isForce) {
                System.exit(0);
            } else {
                cancel();
            }
        } else if (id == confirmId) {
            // This dialog closes before the progress dialog opens and starts the download.
            cancel();
            appUpdateProgressDialog.show(downloadUrl, md5);
        }
    }
}
