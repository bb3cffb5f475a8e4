/*
 * Runs the password change screen, which follows the registration flow: phone, new password and
 * SMS code fields, a countdown view that requests the code, and a confirm button that validates
 * the inputs and calls updatePsw in "forget" mode. There is no protocol checkbox, and going back
 * comes from the title bar's left icon. A successful request closes the screen, while an error
 * leaves it open with the inputs kept. The phone field is filled from the cache and cached again
 * on each submit that passes validation.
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
 * 修改密码
 */
public class UpdatePswActivity extends JtbBaseActivity {

    private ActionBarLayout actionBarLayout;
    private EditText etInputPhoneNum, etInputPsw, etInputCheckCode;
    private CodeCountdownView ccvCheckCode;
    /**
     * Created with empty text in onCreateUI; it is shown for the duration of updatePsw and
     * cancelled in both callbacks.
     */
    private Load2Dialog load2Dialog;

    @Override
    protected int getContentId() {
        return R.layout.activity_update_psw;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        initView();
        load2Dialog = new Load2Dialog(activity, "");
    }

    /**
     * Relies on initView having already assigned ccvCheckCode and etInputPhoneNum.
     */
    @Override
    protected void renderComplete() {
        // 点击发送验证码的监听
        ccvCheckCode.setOnCountdownListener(new CodeCountdownView.OnCountdownListener() {
            @Override
            public void onCountdownListener(MotionEvent event, View view) {
                // Requests an SMS code for the typed phone number, passing the same "register"
                // scene string as the registration screen.
                ApiRequest.getInstance().sendSmsCode(activity, "register", etInputPhoneNum.getText().toString());
            }

            // An empty phone field gives a toast and false. Otherwise a tap may request a code
            // only while the field has no error text; that case gives no toast.
            @Override
            public boolean enabledCondition() {
                // 启用条件：手机号输入框内容有误时禁止
                if (BaseUtil.isEmpty(etInputPhoneNum.getText())) {
                    ToastUtil.Toast(activity, "请输入手机号");
                    return false;
                }

                return BaseUtil.isEmpty(etInputPhoneNum.getError());
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.tv_confirm: // 确认
                String phone = etInputPhoneNum.getText().toString();
                String psw = etInputPsw.getText().toString();
                String code = etInputCheckCode.getText().toString();
                // Only validated input gets here. The phone is cached before the request, so it is
                // kept even when the change fails.
                if (checkInputInfo(phone, psw, code)) {
                    load2Dialog.show();
                    CacheUtil.savePhone(phone);
                    // "forget" is the first argument, ahead of phone, new password and code.
                    ApiRequest.getInstance().updatePsw("forget", phone, psw, code, new ApiListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // On success the dialog is hidden and the screen closes; the returned
                            // data is not read.
                            load2Dialog.cancel();
                            finish();
                        }

                        @Override
                        public void onError(String errorUrl, String errorMessage) {
                            // On error only the dialog closes, so the screen and its inputs stay
                            // for another try.
                            load2Dialog.cancel();
                        }
                    });
                }
                break;
        }
    }

    /**
     * 检查输入信息
     *
     * @param phone 手机号
     * @param psw   密码
     * @param code  验证码
     * @return 是否合法
     */
    private boolean checkInputInfo(String phone, String psw, String code) {

        // Stops at the first failure with its own toast, in this order: empty phone, phone field
        // error, empty password, empty code. Example: a filled phone with no error and an empty
        // code gives only the enter-code toast.
        if (BaseUtil.isEmpty(phone)) {
            ToastUtil.Toast(this, "请输入手机号");
            return false;
        }

        // Uses the field's current error text, not the phone argument.
        if (!BaseUtil.isEmpty(etInputPhoneNum.getError())) {
            ToastUtil.Toast(this, "请输入正确手机号");
            return false;
        }

        if (BaseUtil.isEmpty(psw)) {
            ToastUtil.Toast(this, "请输入密码");
            return false;
        }

        if (BaseUtil.isEmpty(code)) {
            ToastUtil.Toast(this, "请输入验证码");
            return false;
        }

        return true;
    }

    /**
     * 初始化视图控件
     */
    private void initView() {

        actionBarLayout = findViewById(R.id.abl_update_psw); // 标题栏
        actionBarLayout.setTitleText("修改密码");
        actionBarLayout.setTitleSize(18);
        actionBarLayout.setTitleTypeface(Typeface.BOLD);
        actionBarLayout.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity, R.color.col_333));
        actionBarLayout.setLeftPadding(10, 5, 10, 5);
        // Only the left-icon click is handled, and it finishes the activity.
        actionBarLayout.setOnClickCallback(id -> {
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        etInputPhoneNum = findViewById(R.id.et_input_phone_num);
        etInputPsw = findViewById(R.id.et_input_psw);
        etInputCheckCode = findViewById(R.id.et_input_check_code);
        ccvCheckCode = findViewById(R.id.ccv_check_code);
        // The listener is attached before the cached number is set, so the prefilled value passes
        // through it as well.
        ProjectUtil.verifyPhoneInputListener(etInputPhoneNum);
        etInputPhoneNum.setText(CacheUtil.getPhone()); // 默认上次的手机号
    }
}
