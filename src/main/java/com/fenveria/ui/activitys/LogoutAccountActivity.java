/*
 * Shows the account-cancellation notice; confirming opens LogoutAccountDialog, which handles the
 * password step. The page extends BaseActivity directly, so JtbBaseActivity's clipboard goods-link
 * prompt does not run here.
 */
package com.fenveria.ui.activitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.ui.dialog.LogoutAccountDialog;
import com.miretix.widget.ActionBarLayout;
import com.miretix.widget.BaseActivity;

/**
 * 注销账户：注销须知，确认后输入密码注销（LogoutAccountDialog，成功后关闭本页）
 */
public class LogoutAccountActivity extends BaseActivity {

    private LogoutAccountDialog logoutAccountDialog;

    @Override
    protected int getContentId() {
        return R.layout.activity_logout_account;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        ActionBarLayout ablLogoutAccount = findViewById(R.id.abl_logout_account); // 标题栏
        ablLogoutAccount.setTitleText("注销账户");
        ablLogoutAccount.setTitleSize(18);
        ablLogoutAccount.setTitleTypeface(Typeface.BOLD);
        ablLogoutAccount.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity, R.color.col_333));
        ablLogoutAccount.setLeftPadding(10, 5, 10, 5);
        // Only the left (back) button is handled; other action bar clicks do nothing.
        ablLogoutAccount.setOnClickCallback(id -> {
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // One dialog per page, created up front and shown again on each tap.
        logoutAccountDialog = new LogoutAccountDialog(activity);
    }

    @Override
    protected void renderComplete() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) { // 申请注销
            logoutAccountDialog.show();
        }
    }
}
