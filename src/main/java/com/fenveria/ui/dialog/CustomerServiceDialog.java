/*
 * Confirmation dialog that, on confirm, opens a temporary chat with the first customer-service
 * contact from the app config. It first checks that the chat app's package is installed. It reuses
 * the goods-link layout, hides its content text, and relabels the title and confirm button.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.miretix.util.AppUtil;
import com.miretix.util.ToastUtil;

public class CustomerServiceDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Activity activity;
    private View inflate;

    public CustomerServiceDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_goods_link, null);
        dialog = dialogBuilder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tvConfirm = inflate.findViewById(R.id.tv_confirm);
        tvConfirm.setText("打开");
        tvConfirm.setOnClickListener(this);
        TextView tvContent = inflate.findViewById(R.id.tv_content);
        tvContent.setVisibility(View.GONE);
        ((TextView) inflate.findViewById(R.id.tv_title)).setText("“集图宝”想要打开“QQ”");
    }

    public void show() {
        // Shows only when the dialog is not already showing and the host activity exists and is
        // not finishing, because a dialog cannot attach its window to a finishing activity.
        if (!dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Closing comes first, so every button dismisses the dialog whatever the later checks
        // find.
        cancel();
        if (view.getId() == R.id.tv_confirm) {
            // Needs a loaded config with at least one contact; otherwise a failure toast is shown.
            // Only the first contact's value is used.
            if (JtbApp.initApiConfigBean != null && JtbApp.initApiConfigBean.getSystem().getKf().size() != 0) {
                // Checking the package name first means a missing app produces an install prompt
                // rather than a failed launch.
                if (AppUtil.isInstallApp(activity, "com.tencent.mobileqq")) {
                    AppUtil.userQQTemporaryChat(activity, JtbApp.initApiConfigBean.getSystem().getKf().get(0).getValue());
                } else {
                    ToastUtil.Toast(activity, "请先安装最新版QQ");
                }
            } else {
                ToastUtil.Toast(activity, "获取失败");
            }
        }
    }
}
