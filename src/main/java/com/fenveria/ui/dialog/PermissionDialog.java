/*
 * Dialog explaining why the app asks for storage and device-info permissions, listing two reasons
 * in a scrollable text. Confirm starts the permission request through PermissionUtil, and either
 * button closes the dialog. show also sizes the window to two thirds of the screen width, centred.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenveria.R;
import com.miretix.util.PermissionUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.TextViewUtil;

public class PermissionDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Activity activity;
    private View inflate;
    private TextView tvContent;

    public PermissionDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
        dialog = dialogBuilder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tvContent = inflate.findViewById(R.id.tv_content);
        TextViewUtil.setScroll(tvContent,null,null,null);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(this);

        // Appended to whatever text the layout already holds, so each new instance adds these two
        // lines exactly once.
        tvContent.append("1:本地存储,从剪切板获取您复制的素材链接和素材下载\n");
        tvContent.append("2:设备信息,用于分享时判断对应app是否安装");
    }

    public void show() {
        if (!dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
            // Window attributes are changed after show(), once the dialog window exists, so the
            // width set here is the one applied.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Integer division happens first: a 1080-pixel screen gives 1080 / 3 * 2 = 720, and a
            // 1000-pixel one gives 333 * 2 = 666.
            params.width = ScreenUtil.getWidthPixel(activity) / 3 * 2;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    public void cancel() {
        if (dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            // The request is started before the dialog closes. Both buttons then close it.
            PermissionUtil.requestPermission(activity);
        }
        cancel();
    }
}
