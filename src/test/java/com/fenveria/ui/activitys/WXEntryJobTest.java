// Job A21
package com.fenveria.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.miretix.bean.AccessTokenBean;
import com.miretix.bean.WXUserInfoBean;
import com.miretix.wx.WechatUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryJobTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> reported = new ArrayList<>();

    /** WeChat answers: its SDK sends resp to the app's entry (entry is the class WeChat names). */
    void answer(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=" + app.getString(com.fenveria.R.string.wx_app_id);
        args.bundle = bundle;
        args.launchMode = 0;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // the manifest's alias leads to the app's entry screen
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatResultsReachWechatUtil() {
        WechatUtil.setOnWeChatListener(new WechatUtil.OnWeChatLoginListener() {
            public void onWeChatStatus(int state) {
                reported.add("login " + state);
            }

            public void onWeChatToken(AccessTokenBean accessToken) {
            }

            public void onWeChatUserInfo(WXUserInfoBean wxUserInfoBean) {
            }
        });
        WechatUtil.setOnWeChatShareListener(state -> reported.add("share " + state));
        WechatUtil.setOnWeChatPayListener(state -> reported.add("pay " + state));

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(auth, "WXEntryActivity");
        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(auth, "WXEntryActivity");
        answer(new SendMessageToWX.Resp(), "WXEntryActivity");
        PayResp pay = new PayResp();
        answer(pay, "WXPayEntryActivity");
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(pay, "WXPayEntryActivity");
        assertEquals("[login 6, login 5, share 17, pay 20, pay 21]", reported.toString());
    }
}
