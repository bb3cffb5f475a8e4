/*
 * Phone-and-password login screen. The confirm tap first requires the protocol checkbox, then
 * validates the fields, saves the phone number to the cache and calls `ApiRequest.login` with the
 * type `default`. The number is checked through the error state that
 * `ProjectUtil.verifyPhoneInputListener` can leave on the field, and the cached number is shown
 * again on the next visit.
 */
package com.fenveria.ui.activitys;

import android.os.Bundle;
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

/**
 * 手机登录Activity
 */
public class PhoneLoginActivity extends JtbBaseActivity {

    private EditText etInputPhoneNum;
    private EditText etInputPsw;
    private ProtocolStatementView psvProtocolStatement;
    private Load2Dialog load2Dialog;

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {

        etInputPhoneNum = (EditText) findViewById(R.id.et_input_phone_num);
        etInputPsw = (EditText) findViewById(R.id.et_input_psw);
        psvProtocolStatement = (ProtocolStatementView) findViewById(R.id.psv_protocol_statement);
        // Both taps go to `onClick`, which tells them apart by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        load2Dialog = new Load2Dialog(activity,"登录中");
    }

    @Override
    protected void renderComplete() {

        //手机输入监测错误
        ProjectUtil.verifyPhoneInputListener(etInputPhoneNum);

        //显示最后一次登录的手机号
        etInputPhoneNum.setText(CacheUtil.getPhone());
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_phone_login;
    }


    //检测提交的信息
    private boolean checkInputInfo(String phoneNum, String psw) {
        // Checks run in order: empty phone, field error, empty password. The first failure shows
        // its toast and returns false, so only one message appears per tap.
        if (BaseUtil.isEmpty(phoneNum)) {
            ToastUtil.Toast(this, "请输入手机号");
            return false;
        }
        if (!BaseUtil.isEmpty(etInputPhoneNum.getError())) {
            ToastUtil.Toast(this, "请输入正确手机号");
            return false;
        }
        if (BaseUtil.isEmpty(psw)) {
            ToastUtil.Toast(this, "请输入密码");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // The checkbox state is written to the static `JtbApp` flag before it is tested,
                // so an unchecked box also stores false.
                JtbApp.isAgreeProtocolStatement = psvProtocolStatement.isCheck();
                if (!JtbApp.isAgreeProtocolStatement) {
                    ToastUtil.Toast(activity, "请先勾选同意用户协议和隐私声明");
                    return;
                }
                String phoneNum = etInputPhoneNum.getText().toString();
                String password = etInputPsw.getText().toString();
                if (checkInputInfo(phoneNum, password)) {
                    load2Dialog.show();
                    // Saved before the result is known, so a number is prefilled next time even if
                    // the login fails.
                    CacheUtil.savePhone(phoneNum);
                    // Both callbacks only dismiss the loading dialog.
                    ApiRequest.getInstance().login(phoneNum, password, "default", new ApiListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            load2Dialog.cancel();
                        }

                        @Override
                        public void onError(String method, String error) {
                            load2Dialog.cancel();
                        }
                    });
                }
                break;
        }
    }
}
