/*
 * Checks WechatUtil round trips on a device without WeChat. Requests started through the util, the
 * share dialog included, report a status to the registered listeners. Responses built with the
 * WeChat SDK are then sent over the SDK's channel and must reach the same listeners through the
 * app's entry activity. Each listener writes a short line into states, so one list comparison
 * checks which listeners fired, in what order, and with what status.
 */
package com.miretix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenveria.ui.activitys.WXEntryActivity;
import com.miretix.bean.AccessTokenBean;
import com.miretix.bean.WXPayInfo;
import com.miretix.bean.WXUserInfoBean;
import com.miretix.library.R;
import com.miretix.wx.ShareDialog;
import com.miretix.wx.ShareTypeInfo;
import com.miretix.wx.WechatUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Jobs L16 and A21
@RunWith(RobolectricTestRunner.class)
public class WechatJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one line, such as share 1, so order and values are checked together.
     */
    private final List<String> states = new ArrayList<>();

    @Test
    public void requestsReportNoWechatAndWechatResultsReachTheListeners() {
        // The same app id appears in the content URI that deliver sends.
        WechatUtil.init(app, "wx0123456789abcdef", "secret");
        WechatUtil.setOnWeChatListener(new WechatUtil.OnWeChatLoginListener() {
            public void onWeChatStatus(int state) { states.add("login " + state); }
            public void onWeChatToken(AccessTokenBean accessToken) { states.add("token"); }
            public void onWeChatUserInfo(WXUserInfoBean wxUserInfoBean) { states.add("user"); }
        });
        WechatUtil.setOnWeChatShareListener(state -> states.add("share " + state));
        WechatUtil.setOnWeChatOpenMiniProgramListener((state, result) -> states.add("mini " + state + result));
        WechatUtil.setOnWeChatPayListener(state -> states.add("pay " + state));

        // the share sheet hands the tapped item to the caller
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShareDialog dialog = new ShareDialog(activity, new TextView(activity));
        dialog.setShareTypeData(new ArrayList<>(Arrays.asList(
                new ShareTypeInfo(1, "", R.drawable.icon_share_wx, "微信"),
                new ShareTypeInfo(2, "", R.drawable.icon_share_cicle, "朋友圈"))));
        // A tap shares a link. pos == 0 is true only for the first item, so tapping the second
        // item passes false.
        dialog.setOnItemClickListener((view, pos, info) -> WechatUtil.shareUrl(info.getName(), "", R.drawable.icon_share_wx, pos == 0, "http://127.0.0.1/s"));
        dialog.showFullScreen();
        // Idling lets the dialog lay out its grid so that its children exist.
        shadowOf(Looper.getMainLooper()).idle();
        // content view -> its frame -> the sheet, whose second child is the item grid
        RecyclerView grid = (RecyclerView) ((ViewGroup) dialog.getContentView().getParent().getParent()).getChildAt(1);
        // In each cell the second child holds the name, so cell 1 must show the second item's
        // name.
        assertEquals("朋友圈", ((TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).getText().toString());
        // The tap goes through the dialog's listener to shareUrl, which records the first share 1
        // below.
        grid.getChildAt(1).performClick();

        // no WeChat on the device: every request reports status 1 (not installed)
        WechatUtil.gotoWechatAuth();
        // Each request reports 1 on its own listener. shareMiniProgram reports through the share
        // listener, and gotoMiniProgram reports through the mini listener with an empty result,
        // since the line reads mini 1.
        WechatUtil.shareMiniProgram("t", "gh_1", "pages/a", "http://127.0.0.1/m", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        WechatUtil.gotoMiniProgram("gh_1", "pages/a");
        WechatUtil.gotoPay(new WXPayInfo());
        assertEquals(Arrays.asList("share 1", "login 1", "share 1", "mini 1", "pay 1"), states);

        // WeChat's answers come back through the entry activity
        states.clear();
        // The cancelled login is expected to arrive as login 5, a default PayResp as pay 20, and a
        // default share response as share 17. The mini-program response should arrive as mini 0
        // followed by its extMsg.
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        deliver(auth, "WXEntryActivity");
        // Pay responses go to the WXPayEntryActivity entry and all others to WXEntryActivity.
        deliver(new PayResp(), "WXPayEntryActivity");
        deliver(new SendMessageToWX.Resp(), "WXEntryActivity");
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "from-mini";
        deliver(mini, "WXEntryActivity");
        assertEquals(Arrays.asList("login 5", "pay 20", "share 17", "mini 0from-mini"), states);
    }

    /** Sends the response as WeChat does (the SDK's channel) to the app's .wxapi entry and starts that screen. */
    private void deliver(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        // The response fields go into the bundle the way the SDK writes them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target is the app's own package and its .wxapi class for the given entry name.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=wx0123456789abcdef";
        args.bundle = bundle;
        // send must report success. Robolectric records the started intent instead of launching
        // it, and the next line takes it.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // the manifest's alias leads to the app's entry screen
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        // Creating the screen with that intent must pass the response on to the listeners and
        // leave the activity finishing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }
}
