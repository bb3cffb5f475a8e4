/*
 * Receives callbacks from the WeChat open SDK through WXEntryBaseActivity. Every hook shown, for
 * requests, responses, login, share, pay and mini-program results, has an empty body, so none of
 * these results is acted on here.
 */
package com.fenveria.ui.activitys;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.miretix.wx.WXEntryBaseActivity;

/**
 * 微信开放平台接收
 */
public class WXEntryActivity extends WXEntryBaseActivity {

    @Override
    protected void onRequest(BaseReq baseReq) {

    }

    @Override
    protected void onResponse(BaseResp baseResp) {

    }

    @Override
    protected void onLogin(BaseResp baseResp) {

    }

    @Override
    protected void onShare(BaseResp baseResp) {

    }

    @Override
    protected void onPay(BaseResp baseResp) {

    }

    @Override
    protected void onMiniProgram(BaseResp baseResp) {

    }
}
