/*
 * Binds a phone number to a WeChat account that has none. The user requests a code for the typed
 * number, and confirming then registers the phone, the code and the WeChat openid, which also logs
 * the user in. The phone field's error text is the check used both before sending a code and
 * before confirming. On success the page returns RESULT_OK to its caller; on failure it only
 * closes the loading dialog.
 */
package com.fenveria.ui.activitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.utils.CacheUtil;
import com.fenveria.utils.ProjectUtil;
import com.miretix.dialog.Load2Dialog;
import com.miretix.util.BaseUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.ActionBarLayout;
import com.miretix.widget.CodeCountdownView;

/**
 * 绑定手机号（微信登录的账号没有手机号时）；intent 的 "openid" 为微信账号
 */
public class BindPhoneActivity extends JtbBaseActivity {

    private EditText etInputPhoneNum, etInputCheckCode;
    private CodeCountdownView ccvCheckCode;
    private Load2Dialog load2Dialog;
    private String openid;

    @Override
    protected int getContentId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        // May be null if the caller sent no extra; it is passed unchanged as the password of the
        // register call.
        openid = getIntent().getStringExtra("openid");

        ActionBarLayout actionBarLayout = findViewById(R.id.abl_bind_phone); // 标题栏
        actionBarLayout.setTitleText("绑定手机号");
        actionBarLayout.setTitleSize(18);
        actionBarLayout.setTitleTypeface(Typeface.BOLD);
        actionBarLayout.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity, R.color.col_333));
        actionBarLayout.setLeftPadding(10, 5, 10, 5);
        actionBarLayout.setOnClickCallback(id -> {
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        etInputPhoneNum = findViewById(R.id.et_input_phone_num);
        etInputCheckCode = findViewById(R.id.et_input_check_code);
        ccvCheckCode = findViewById(R.id.ccv_check_code);
        // Both checks below treat non-empty error text on this field as an invalid number.
        ProjectUtil.verifyPhoneInputListener(etInputPhoneNum);

        load2Dialog = new Load2Dialog(activity, "绑定中");
    }

    @Override
    protected void renderComplete() {
        // 点击发送验证码的监听
        ccvCheckCode.setOnCountdownListener(new CodeCountdownView.OnCountdownListener() {
            @Override
            public void onCountdownListener(MotionEvent event, View view) {
                // Sends type "bind"; sendSmsCode shows the success or failure toast itself.
                ApiRequest.getInstance().sendSmsCode(activity, "bind", etInputPhoneNum.getText().toString());
            }

            @Override
            public boolean enabledCondition() {
                // 启用条件：手机号输入框内容有误时禁止
                if (BaseUtil.isEmpty(etInputPhoneNum.getText())) {
                    // An empty field is reported and refused here; a typed number that carries
                    // error text is refused by the return below, without a toast.
                    ToastUtil.Toast(activity, "请输入手机号");
                    return false;
                }
                return BaseUtil.isEmpty(etInputPhoneNum.getError());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) { // 绑定
            String phone = etInputPhoneNum.getText().toString();
            String code = etInputCheckCode.getText().toString();
            if (checkInputInfo(phone, code)) {
                load2Dialog.show();
                CacheUtil.savePhone(phone);
                // 绑定即以微信账号注册（已注册的手机号则绑定到它），成功后已登录
                ApiRequest.getInstance().register(phone, openid, code, "wx", new ApiListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // register's token handling has already saved the token when this runs;
                        // RESULT_OK tells a caller that started this page for a result that login
                        // is done.
                        load2Dialog.cancel();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String errorUrl, String errorMessage) {
                        // register toasts the error itself, so only the dialog is closed here.
                        load2Dialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, with a toast: empty phone, then a phone
     * with error text, then an empty code.
     */
    private boolean checkInputInfo(String phone, String code) {
        if (BaseUtil.isEmpty(phone)) {
            ToastUtil.Toast(this, "请输入手机号");
            return false;
        }
        if (!BaseUtil.isEmpty(etInputPhoneNum.getError())) {
            ToastUtil.Toast(this, "请输入正确手机号");
            return false;
        }
        if (BaseUtil.isEmpty(code)) {
            ToastUtil.Toast(this, "请输入验证码");
            return false;
        }
        return true;
    }
}
