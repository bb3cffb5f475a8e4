/*
 * Share sheet with three targets, each sharing the app's configured share URL. Two targets go
 * through WechatUtil.shareUrl and the third through the system share via SysShare. Each tap first
 * checks that the target's app is installed, then reads the URL from the app config, showing a
 * toast if the app or the config is missing. Tapping the content view closes the sheet.
 */
package com.fenveria.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fenveria.R;
import com.fenveria.app.JtbApp;
import com.miretix.share.SysShare;
import com.miretix.util.AppUtil;
import com.miretix.util.ToastUtil;
import com.miretix.wx.ShareDialog;
import com.miretix.wx.ShareTypeInfo;
import com.miretix.wx.WechatUtil;

import java.util.ArrayList;

public class ShareFriendDialog extends ShareDialog {

    private final Context context;

    /**
     * No content view is passed, so the base class supplies one. The context must be an Activity
     * for the third target, because shareText casts it.
     */
    public static ShareFriendDialog create(Context context) {
        return new ShareFriendDialog(context, null);
    }

    public ShareFriendDialog(Context context, View contentView) {
        super(context, contentView);
        this.context = context;
        setShareConfig();
        getContentView().setOnClickListener(v -> cancel());
    }

    /**
     * The type numbers 1 to 3 set here are the keys that shareText and checkIsInstallApp switch
     * on, so a new entry needs a case in both.
     */
    private void setShareConfig() {
        ArrayList<ShareTypeInfo> shareTypeInfos = new ArrayList<>();
        shareTypeInfos.add(new ShareTypeInfo(1, "", R.drawable.icon_share_wx, "微信"));
        shareTypeInfos.add(new ShareTypeInfo(2, "", R.drawable.icon_share_cicle, "朋友圈"));
        shareTypeInfos.add(new ShareTypeInfo(3, "", R.drawable.icon_share_qq, "QQ好友"));
        setShareTypeData(shareTypeInfos);
        // One column per target, so all three fit in a single row.
        setSpanCount(shareTypeInfos.size());
        setIconSizeDp(45);
        setOnItemClickListener((itemView, position, shareTypeInfo) -> {
            if (!checkIsInstallApp(shareTypeInfo)) {
                return;
            }
            // Reached only when checkIsInstallApp returned true.
            shareText(shareTypeInfo);
        });
    }

    private void shareText(ShareTypeInfo shareTypeInfo) {
        // Needs the config's share URL, the only value used.
        if (JtbApp.initApiConfigBean != null && JtbApp.initApiConfigBean.getShare() != null) {

            // An unknown type matches no case and shares nothing.
            switch (shareTypeInfo.getType()) {
                case 1: {
                    WechatUtil.shareUrl("集图宝", "集图宝", R.mipmap.icon_logo, true, JtbApp.initApiConfigBean.getShare().getUrl());
                    break;
                }
                case 2: {
                    WechatUtil.shareUrl("集图宝", "集图宝", R.mipmap.icon_logo, false, JtbApp.initApiConfigBean.getShare().getUrl());
                    break;
                }
                case 3: {
                    SysShare.shareText((Activity) context, 1, JtbApp.initApiConfigBean.getShare().getUrl());
                    break;
                }
            }
        } else {
            ToastUtil.Toast(getContext(), "获取失败");
        }
    }

    private boolean checkIsInstallApp(ShareTypeInfo shareTypeInfo) {
        // Types 1 and 2 share one package check and type 3 uses another. Any other type passes
        // unchecked.
        if (shareTypeInfo.getType() == 1 || shareTypeInfo.getType() == 2) {
            if (!AppUtil.isInstallApp(context, "com.tencent.mm")) {
                ToastUtil.Toast(context, "您未安装微信");
                return false;
            }
        } else if (shareTypeInfo.getType() == 3) {
            if (!AppUtil.isInstallApp(context, "com.tencent.mobileqq")) {
                ToastUtil.Toast(context, "您未安装QQ");
                return false;
            }
        }
        return true;
    }
}
