/*
 * Login entry page: phone login and register open other pages, while WeChat and one-click login
 * run here once the protocol box is ticked. Both third-party paths end in serverLogin, which sends
 * the credential with an empty phone; a reply asking to bind a phone opens the bind page with that
 * credential. WeChat results arrive through the OnWeChatLoginListener callbacks: the token
 * callback stores the openid that the user-info callback then logs in with. The page closes after
 * a successful login, or when a result under request code 1 comes back as RESULT_OK.
 */
package com.fenveria.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.app.JtbApp;
import com.fenveria.ui.dialog.WxAuthDialog;
import com.fenveria.ui.widget.ProtocolStatementView;
import com.fenveria.utils.ProjectUtil;
import com.miretix.bean.AccessTokenBean;
import com.miretix.bean.WXUserInfoBean;
import com.miretix.dialog.Load2Dialog;
import com.miretix.mobsdk.SMSUtil;
import com.miretix.util.ToastUtil;
import com.miretix.util.WXState;
import com.miretix.wx.WechatUtil;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

/**
 * 登录方式选择：手机号登录、注册、微信登录、本机号码一键登录
 */
public class LoginActivity extends JtbBaseActivity implements WechatUtil.OnWeChatLoginListener {

    /**
     * 服务器对没有绑定手机号的微信账号的回复
     */
    private static final String WX_NO_PHONE = "请绑定手机号";

    private ProtocolStatementView psvProtocolStatement;
    private WxAuthDialog wxAuthDialog;
    private Load2Dialog load2Dialog;
    private String wxOpenid;

    /**
     * 一键登录的结果：失败提示原因，其他方式登录去手机号登录，取消不提示；
     * 完成时认证服务的 token 交给服务器登录（type mob，如同微信登录的 openid）
     */
    private final VerifyCallback verifyCallback = new VerifyCallback() {
        @Override
        public void onOtherLogin() {
            // Opens the same page as the phone-login button.
            ProjectUtil.gotoActivity(4);
        }

        @Override
        public void onUserCanceled() {
        }

        @Override
        public void onComplete(VerifyResult result) {
            serverLogin(result.getToken(), "mob");
        }

        @Override
        public void onFailure(VerifyException e) {
            // The SDK's message is shown as it is.
            ToastUtil.Toast(activity, e.getMessage());
        }
    };

    @Override
    protected int getContentId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_phone_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_wx_login).setOnClickListener(this);
        findViewById(R.id.tv_one_click_login).setOnClickListener(this);
        psvProtocolStatement = findViewById(R.id.psv_protocol_statement);

        wxAuthDialog = new WxAuthDialog(activity);
        load2Dialog = new Load2Dialog(activity, "登录中");
        // Registers this page to receive the WeChat status, token and user-info callbacks.
        WechatUtil.setOnWeChatListener(this);
    }

    @Override
    protected void renderComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone_login: // 手机号登录
                ProjectUtil.gotoActivity(4);
                break;
            case R.id.tv_register: // 注册
                ProjectUtil.gotoActivity(2);
                break;
            case R.id.tv_wx_login: // 微信登录
                // Only the WeChat and one-click paths require the agreement; phone login and
                // register go ahead without it.
                if (isAgree()) {
                    wxAuthDialog.show();
                }
                break;
            case R.id.tv_one_click_login: // 一键登录
                if (isAgree()) {
                    // Each tap sets up the SDK and submits the privacy grant before pre-login.
                    SMSUtil smsUtil = SMSUtil.getInstance();
                    smsUtil.initMob(activity);
                    smsUtil.mobSubmitPolicyGrant();
                    // 预登录成功后再取本机号码
                    smsUtil.mobPreLogin(new PreVerifyCallback() {
                        @Override
                        public void onComplete(Void data) {
                            smsUtil.mobLogin(verifyCallback);
                        }

                        @Override
                        public void onFailure(VerifyException e) {
                            ToastUtil.Toast(activity, e.getMessage());
                        }
                    });
                }
                break;
        }
    }

    // 是否同意用户协议和隐私声明
    private boolean isAgree() {
        // The checkbox state is copied into the app-wide flag on every call, so the flag also
        // turns false again if the box was unticked.
        JtbApp.isAgreeProtocolStatement = psvProtocolStatement.isCheck();
        if (!JtbApp.isAgreeProtocolStatement) {
            ToastUtil.Toast(activity, "请先勾选同意用户协议和隐私声明");
        }
        return JtbApp.isAgreeProtocolStatement;
    }

    @Override
    public void onWeChatStatus(int state) {
        // Other states are ignored.
        switch (state) {
            case WXState.NOT_INSTALL_APP:
                ToastUtil.Toast(activity, "您未安装微信");
                break;
            case WXState.LOGIN_AUTH_ACT_PULL_FAIL:
                ToastUtil.Toast(activity, "微信打开失败");
                break;
            case WXState.LOGIN_AUTH_CANCEL:
                ToastUtil.Toast(activity, "已取消微信登录");
                break;
            case WXState.LOGIN_AUTH_REJECT:
                ToastUtil.Toast(activity, "已拒绝微信授权");
                break;
        }
    }

    @Override
    public void onWeChatToken(AccessTokenBean accessToken) {
        // onWeChatUserInfo logs in with this value, so this callback has to arrive before the user
        // info does.
        wxOpenid = accessToken.getOpenid();
    }

    @Override
    public void onWeChatUserInfo(WXUserInfoBean wxUserInfoBean) {
        // 微信账号登录（openid 作为密码）
        serverLogin(wxOpenid, "wx");
    }

    /**
     * 以第三方凭证（微信 openid、一键登录 token）登录服务器；没有绑定手机号的先去绑定
     */
    private void serverLogin(String credential, String type) {
        // login toasts the server's msg on success and the error on failure, so the listener only
        // closes the dialog and navigates.
        load2Dialog.show();
        // The phone is empty for third-party logins, and the credential goes in the password
        // field.
        ApiRequest.getInstance().login("", credential, type, new ApiListener<String>() {
            @Override
            public void onSuccess(String data) {
                load2Dialog.cancel();
                finish();
            }

            @Override
            public void onError(String method, String error) {
                load2Dialog.cancel();
                // The check is on the reply text, not on the type, so a one-click login that gets
                // this reply also opens the bind page, with its token passed as "openid".
                if (WX_NO_PHONE.equals(error)) {
                    ProjectUtil.gotoActivity(6, "openid", credential);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑定手机号后已登录
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
