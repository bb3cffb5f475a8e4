/*
 * Runs the account registration screen. The user types a phone number, a password and an SMS code;
 * the countdown view requests the code, and the confirm button checks the protocol checkbox and
 * then the three inputs before it sends a register request. The phone field is filled from the
 * cached last phone number and watched by a phone-format listener, and its error text blocks both
 * the code request and the submit. A loading dialog covers the request and is closed on success
 * and on error alike.
 */
package com.fenveria.ui.activitys;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.widget.ProtocolStatementView;
import com.fenveria.utils.CacheUtil;
import com.fenveria.utils.ProjectUtil;
import com.miretix.dialog.Load2Dialog;
import com.miretix.util.BaseUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.CodeCountdownView;

/**
 * 注册账号
 */
public class RegisterActivity extends JtbBaseActivity {

    private EditText etInputPhoneNum, etInputPsw, etInputCheckCode;
    private CodeCountdownView ccvCheckCode;
    private ProtocolStatementView psvProtocolStatement;
    /**
     * Created once in onCreateUI with the text shown while registering; it is shown just before
     * the request and cancelled in both callbacks.
     */
    private Load2Dialog load2Dialog;

    @Override
    protected int getContentId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        initView();
        load2Dialog = new Load2Dialog(activity, "注册中");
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
                // Asks the server to send an SMS code, with the "register" scene, to the phone
                // text exactly as typed.
                ApiRequest.getInstance().sendSmsCode(activity, "register", etInputPhoneNum.getText().toString());
            }

            // Decides whether a tap may request a code. An empty phone field gives a toast and
            // false. Otherwise the result is true only while the field carries no error text, so a
            // field with an error is refused without a toast here.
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
            case R.id.tv_confirm_register: // 确认注册
                // The checkbox state is written to the app-wide JtbApp flag on every confirm tap.
                // When it is unchecked, no input is validated and no request is sent.
                JtbApp.isAgreeProtocolStatement = psvProtocolStatement.isCheck(); // 是否同意用户协议和隐私声明
                if (!JtbApp.isAgreeProtocolStatement) {
                    ToastUtil.Toast(activity, "请先勾选同意用户协议和隐私声明");
                    return;
                }
                String phone = etInputPhoneNum.getText().toString();
                String psw = etInputPsw.getText().toString();
                String code = etInputCheckCode.getText().toString();
                // The phone is cached before the request is sent, so it is kept for the next
                // prefill even if registration then fails.
                if (checkInputInfo(phone, psw, code)) {
                    load2Dialog.show();
                    CacheUtil.savePhone(phone);
                    // Passes "phone" as the fourth argument after phone, password and code. The
                    // returned data is not read in either callback.
                    ApiRequest.getInstance().register(phone, psw, code, "phone", new ApiListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            load2Dialog.cancel();
                        }

                        @Override
                        public void onError(String errorUrl, String errorMessage) {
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

        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // empty phone, phone field error, empty password, empty code. Example: a filled phone with
        // error text and an empty password gives only the wrong-phone toast.
        if (BaseUtil.isEmpty(phone)) {
            ToastUtil.Toast(this, "请输入手机号");
            return false;
        }

        // Reads the error from the EditText rather than from the phone argument, so the result
        // follows the field's current state.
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
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm_register).setOnClickListener(this);
        etInputPhoneNum = findViewById(R.id.et_input_phone_num);
        etInputPsw = findViewById(R.id.et_input_psw);
        etInputCheckCode = findViewById(R.id.et_input_check_code);
        ccvCheckCode = findViewById(R.id.ccv_check_code);
        psvProtocolStatement = findViewById(R.id.psv_protocol_statement);
        // The listener is attached before the cached number is set, so anything it watches also
        // sees the prefilled value.
        ProjectUtil.verifyPhoneInputListener(etInputPhoneNum);
        etInputPhoneNum.setText(CacheUtil.getPhone()); // 默认上次的手机号
    }
}
