/*
 * Dialog showing the user agreement and privacy statement, with the two bracketed titles styled as
 * bold links, plus agree and disagree buttons. Each button stores the answer through
 * CacheUtil.setProtocolStatement and then cancels the dialog, so a listener set through
 * setOnCancelListener runs after the answer is saved. show sizes the window to two thirds of the
 * screen width and half its height.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.utils.CacheUtil;
import com.fenveria.utils.ProjectUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.widget.StyleTextView;

public class ProtocolStatementDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Activity activity;
    private View inflate;

    private final StyleTextView stvContent;

    public ProtocolStatementDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_protocol_statement, null);
        dialog = dialogBuilder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        stvContent = inflate.findViewById(R.id.stv_content);

        inflate.findViewById(R.id.tv_no_agree).setOnClickListener(this);
        inflate.findViewById(R.id.tv_agree).setOnClickListener(this);

        // The links open the activities ProjectUtil maps to 16 and 9, with no extra value passed.
        stvContent.setHyperlink("《用户协议》", ContextCompat.getColor(activity, R.color.col_333), Typeface.BOLD, new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View view) {
                ProjectUtil.gotoActivity(16, null);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) { }
        });
        stvContent.setHyperlink("《隐私政策》", ContextCompat.getColor(activity, R.color.col_333), Typeface.BOLD, new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View view) {
                ProjectUtil.gotoActivity(9, null);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) { }
        });
    }

    /**
     * Lets the host check visibility, for example to avoid opening a second prompt while this one
     * is up.
     */
    public boolean isShow() {
        return dialog.isShowing();
    }

    /**
     * The listener fires on every cancel. That includes both buttons and a back press; a back
     * press stores no answer.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener){
        dialog.setOnCancelListener(cancelListener);
    }

    public void show() {
        if (!dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtil.getWidthPixel(activity) / 3 * 2;
            // Example: on a 1080 by 1920 screen the window becomes 720 by 960.
            params.height = ScreenUtil.getHeightPixel(activity) / 2;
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
        switch (view.getId()) {
            case R.id.tv_no_agree: {
                CacheUtil.setProtocolStatement(false);
                break;
            }
            case R.id.tv_agree: {
                CacheUtil.setProtocolStatement(true);
                break;
            }
        }
        // Runs for both buttons after the answer is stored. It is skipped when the activity is
        // finishing, and then no cancel listener fires.
        cancel();
    }
}
