/*
 * Shows download progress for an update APK: show(url, md5) opens the dialog, registers a progress
 * listener with UpdateUtil, then starts UpdateUtil.downloadApk. Listener callbacks move the bar
 * and text while loading, close the dialog on success, and close it with a toast on error. Layout
 * and view ids are resolved by resource name as in AppUpdateDialog, with 0 meaning the
 * orientation's default layout.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.util.UpdateUtil;

import java.io.File;

class AppUpdateProgressDialog extends AlertDialog {

    private final TextView tvLoadAppProgress;
    private final ProgressBar pbLoadApp;

    private AppUpdateProgressDialog(Context context, int progressLayout) {
        super(context);

        if (progressLayout == 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                progressLayout = context.getResources().getIdentifier("dialog_app_update_progress_miretix_land", "layout", context.getPackageName());
            } else {
                progressLayout = context.getResources().getIdentifier("dialog_app_update_progress_miretix_port", "layout", context.getPackageName());
            }
        }
        View view = View.inflate(context, progressLayout, null);
        init(view);

        int loadAppId = context.getResources().getIdentifier("pb_load_app", "id", context.getPackageName());
        int loadAppProgressId = context.getResources().getIdentifier("tv_load_app_progress", "id", context.getPackageName());

        pbLoadApp = view.findViewById(loadAppId);
        tvLoadAppProgress = view.findViewById(loadAppProgressId);
        // The bar runs 0 to 100 so the percentage parsed in onLoading maps straight onto it.
        pbLoadApp.setMax(100);
    }

    @Override
    public void show() {
        if (!isShowing()) super.show();
    }

    @Override
    public void cancel() {
        if (isShowing()) super.cancel();
    }

    /**
     * 显示
     */
    public void show(String downloadUrl, String md5) {
        show();
        // The listener is registered before downloadApk runs so callbacks from that download reach
        // this dialog.
        UpdateUtil.setOnUpdateProgress(new UpdateUtil.OnUpdateProgress() {
            @Override
            public void onSuccess(File file) {
                AppUpdateProgressDialog.this.cancel();
            }

            @Override
            public void onLoading(final String progress) {
                // Posting to the text view queues the update on the main thread, where Android
                // requires view changes to happen.
                tvLoadAppProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        tvLoadAppProgress.setText(progress);
                        // Expects progress to start with an integer followed by a percent sign and
                        // takes the digits before it: "42%" gives 42.
                        int percent = Integer.parseInt(progress.substring(0, progress.indexOf("%")));
                        pbLoadApp.setProgress(percent);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the dialog closes first, then a toast asks the user to download
                // again.
                AppUpdateProgressDialog.this.cancel();
                ToastUtil.Toast(AppUpdateProgressDialog.this.getContext(), "下载失败,请重新下载");
            }
        });
        UpdateUtil.downloadApk(getContext(), downloadUrl, md5);
    }

    public static AppUpdateProgressDialog create(Context context, int progressLayout) {
        return new AppUpdateProgressDialog(context, progressLayout);
    }

    private void init(View view) {
        // Same first-show step as AppUpdateDialog.init: creating the dialog once keeps the custom
        // view set next in place.
        show();
        cancel();
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps do nothing; the download callbacks are what close it.
        setCancelable(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width is the display width minus ScreenUtil.dip2px(30), centred.
        layoutParams.width = (int) (dm.widthPixels - ScreenUtil.dip2px(getContext(), 30.0F));
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);
    }
}
