/*
 * Wraps an AlertDialog built from the dialog_wx_auth layout, which has two buttons. Confirm calls
 * WechatUtil.gotoWechatAuth and then closes the dialog, and cancel only closes it. show and cancel
 * act only when the activity is set and not finishing, and only when the dialog's showing state
 * calls for it.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.fenveria.R;
import com.miretix.wx.WechatUtil;

public class WxAuthDialog implements View.OnClickListener {
    private final View inflate;
    private final AlertDialog dialog;
    private Activity activity;

    public WxAuthDialog(Activity activity) {
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_wx_auth, null);

        dialog = builder.create();

        // Zero spacing and a transparent window background let the inflated layout supply the
        // whole visible frame.
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    public void show() {
        if (!dialog.isShowing() && activity != null && !activity.isFinishing())
            dialog.show();
    }

    public void cancel() {
        if (dialog.isShowing() && activity != null && !activity.isFinishing())
            dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm)
            WechatUtil.gotoWechatAuth();

        cancel();
    }
}
