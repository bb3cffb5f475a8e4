/*
 * Handles results the messaging SDK sends back to the app: onCreate hands the launching intent to
 * the shared API, which calls onReq or onResp on this activity. Each response goes first to
 * onResponse. It is then sorted by command type into login, payment, share or mini-program
 * handling, each of which reports to a static callback. The activity always finishes afterwards,
 * and subclasses supply the six hooks.
 */
package com.miretix.wx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.miretix.util.WXState;

public abstract class WXEntryBaseActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatUtil.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        onRequest(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        onResponse(baseResp);
        // The login, share and mini-program hooks run before their callback; the payment hook runs
        // after it.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                onLogin(baseResp);
                // Only denial, cancellation and success report an auth result; other error codes
                // report nothing. The cast to the auth response happens only on success, where its
                // code is passed on.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        WechatUtil.authResult("reject");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        WechatUtil.authResult("cancel");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        final SendAuth.Resp r = (SendAuth.Resp) baseResp;
                        WechatUtil.authResult(r.code);
                        break;
                }
                break;
            }
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                switch (baseResp.errCode) {
                    // Success reports 20 and user cancel reports 21; other outcomes send no
                    // payment callback.
                    case BaseResp.ErrCode.ERR_OK:
                        WechatUtil.payCallback(20);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        WechatUtil.payCallback(21);
                    default:
                        break;
                }
                onPay(baseResp);
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                onShare(baseResp);
                // The share callback gets the same state whatever the error code.
                WechatUtil.shareCallback(WXState.SHARE);
                break;
            }
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                onMiniProgram(baseResp);
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                String extraData = launchMiniProgramResp.extMsg; //小程序回调传送过来的参数
                // Always reports 0, together with the mini program's extMsg.
                WechatUtil.miniProgramCallback(0, extraData);
                break;
            }
            default:
                break;
        }
        finish();
    }

    protected abstract void onRequest(BaseReq baseReq);

    protected abstract void onResponse(BaseResp baseResp);

    protected abstract void onPay(BaseResp baseResp);

    protected abstract void onShare(BaseResp baseResp);

    protected abstract void onLogin(BaseResp baseResp);

    protected abstract void onMiniProgram(BaseResp baseResp);
}
