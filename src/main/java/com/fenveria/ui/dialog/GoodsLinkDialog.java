/*
 * Dialog that shows a goods link in a scrollable text field. On confirm it opens the activity
 * ProjectUtil maps to 5, passing that text under "goodsLink". Either button closes the dialog
 * afterwards.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenveria.R;
import com.fenveria.utils.ProjectUtil;
import com.miretix.util.AppUtil;
import com.miretix.util.TextViewUtil;

public class GoodsLinkDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Activity activity;
    private View inflate;
    private TextView tvContent;

    public GoodsLinkDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_goods_link, null);
        dialog = dialogBuilder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(this);

        tvContent = inflate.findViewById(R.id.tv_content);
        TextViewUtil.setScroll(tvContent,null,null,null);
    }

    /**
     * The text is set only when the dialog actually opens. If it is already showing, the new
     * content is ignored and the old text stays.
     */
    public void show(String content) {
        if (!dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
            tvContent.setText(content);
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
            // The link is read back from the view, so it is whatever the last successful show put
            // there.
            ProjectUtil.gotoActivity(5, "goodsLink", tvContent.getText().toString());
        }
        AppUtil.copyText(activity, "");
        cancel();
    }
}
