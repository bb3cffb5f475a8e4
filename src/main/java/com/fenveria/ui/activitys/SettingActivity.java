/*
 * Shows the settings screen: a title bar whose left icon closes it, four rows that each open
 * another screen through ProjectUtil.gotoActivity, and a line with the current version. Views and
 * listeners are bound in onCreateUI. The version line is filled in renderComplete from a string
 * fixed in code and formatted into the curr_version_s resource.
 */
package com.fenveria.ui.activitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.utils.ProjectUtil;
import com.miretix.widget.ActionBarLayout;
import com.miretix.widget.BaseActivity;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    private ActionBarLayout ablSetting;
    private LinearLayout llyPrivacyPolicy, llyUserProtocol, llyUpdatePsw;
    private TextView tvCurrVersion;

    @Override
    protected int getContentId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        ablSetting = findViewById(R.id.abl_setting); // 标题栏
        ablSetting.setTitleText(getString(R.string.setting));
        ablSetting.setTitleSize(18);
        ablSetting.setTitleTypeface(Typeface.BOLD);
        ablSetting.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity, R.color.col_333));
        ablSetting.setLeftPadding(10, 5, 10, 5);
        // Only the left-icon click is handled; other click ids from the bar do nothing.
        ablSetting.setOnClickCallback(id -> {
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });

        llyPrivacyPolicy = findViewById(R.id.lly_privacy_policy); // 隐私政策
        llyUserProtocol = findViewById(R.id.lly_user_protocol); // 用户协议
        llyUpdatePsw = findViewById(R.id.lly_update_psw); // 修改密码
        tvCurrVersion = findViewById(R.id.tv_curr_version); // 当前版本信息
        llyPrivacyPolicy.setOnClickListener(this);
        llyUserProtocol.setOnClickListener(this);
        llyUpdatePsw.setOnClickListener(this);
        // The logout row gets a listener but is not kept in a field, since only its id is needed
        // in onClick.
        findViewById(R.id.lly_logout_account).setOnClickListener(this);

    }

    @Override
    protected void renderComplete() {
        // The version shown is this literal, not a value read at runtime.
        String version = "1.0.2";
        tvCurrVersion.setText(getString(R.string.curr_version_s, version));
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one numeric code passed to ProjectUtil.gotoActivity. Any other id
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.lly_logout_account: // 注销账户
                ProjectUtil.gotoActivity(20);
                break;
            case R.id.lly_privacy_policy: // 隐私政策
                ProjectUtil.gotoActivity(9);
                break;
            case R.id.lly_user_protocol: // 用户协议
                ProjectUtil.gotoActivity(16);
                break;
            case R.id.lly_update_psw: // 修改密码
                ProjectUtil.gotoActivity(18);
                break;
        }
    }


}
