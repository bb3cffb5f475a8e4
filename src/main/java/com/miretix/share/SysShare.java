package com.miretix.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares through the system's send intent.
 */
public class SysShare {

    /**
     * Share target: QQ.
     */
    private static final int TYPE_QQ = 1;

    /**
     * Sends text to the app of the given type (TYPE_QQ); any other type lets the user pick the app.
     */
    public static void shareText(Activity activity, int type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (type == TYPE_QQ) {
            intent.setPackage("com.tencent.mobileqq");
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
