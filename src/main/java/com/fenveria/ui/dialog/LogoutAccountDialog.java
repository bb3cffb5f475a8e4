/*
 * Dialog that asks for the account password and, on confirm, sends it through the logoutAccount
 * request. A successful reply finishes the host activity.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;

public class LogoutAccountDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Activity activity;
    private View inflate;

    /**
     * The text is trimmed before sending, so leading or trailing spaces never reach the request.
     */
    private final EditText etInputPsw;

    public LogoutAccountDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_logout_account, null);
        dialog = dialogBuilder.create();
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(this);

        etInputPsw = inflate.findViewById(R.id.et_input_psw);
    }

    public void show() {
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
        if (view.getId() == R.id.tv_confirm) {
            // The request runs asynchronously: the cancel below closes the dialog right after it
            // is sent, not when the reply arrives.
            ApiRequest.getInstance().logoutAccount(etInputPsw.getText().toString().trim(), new ApiListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // Success closes the host activity; errors are toasted by ApiRequest and the
                    // dialog is already gone.
                    activity.finish();
                }

                @Override
                public void onError(String url, String s) {

                }
            });
        }
        // Runs for both buttons. Cancel simply closes, and confirm closes without waiting for the
        // reply.
        cancel();
    }
}
