/*
 * Wraps an AlertDialog holding a RoundProgressBar, so callers set colors and progress through this
 * object while it guards showing and closing against the host activity's state.
 */
package com.miretix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miretix.library.R;
import com.miretix.widget.RoundProgressBar;

public class CircleProgressDialog {

    private final RoundProgressBar rpbProgress;
    private final AlertDialog dialog;
    private final View inflate;
    private Activity activity;

    public CircleProgressDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_circle_progress, null);
        dialog = builder.create();
        // Zero view spacing and the transparent window background leave only the inflated layout
        // visible.
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        rpbProgress = inflate.findViewById(R.id.rpb_progress);
    }

    /**
     * Takes color resource ids, resolved through the activity, while roundWidth is passed to the
     * bar unchanged.
     */
    public void setStyle(int circleColorId, int circleProgressColorId, float roundWidth, int textColorId) {
        rpbProgress.setCircleColor(ContextCompat.getColor(activity, circleColorId));
        rpbProgress.setCircleProgressColor(ContextCompat.getColor(activity, circleProgressColorId));
        rpbProgress.setRoundWidth(roundWidth);
        rpbProgress.setTextColor(ContextCompat.getColor(activity, textColorId));
    }

    public void setProgress(int progress) {
        rpbProgress.setProgress(progress);
    }

    public void show() {
        // Shows only when not already visible and the activity is present and not finishing;
        // otherwise the call does nothing.
        if (!dialog.isShowing() && !(activity == null || activity.isFinishing())) dialog.show();
    }

    public void cancel() {
        // The same activity check applies on close, so cancel after the activity starts finishing
        // leaves the dialog alone.
        if (dialog.isShowing() && !(activity == null || activity.isFinishing())) {
            dialog.cancel();
        }
    }

}
