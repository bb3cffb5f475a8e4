// Stand-in for the Mob SDK (com.mob), which no registry serves: only the members that
// com.miretix.mobsdk.SMSUtil calls, written from that caller. It keeps what it is given and
// signs nobody in.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;
    private static boolean policyGranted;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
        MobSDK.appKey = appKey;
        MobSDK.appSecret = appSecret;
    }

    /**
     * Records whether the user accepted the privacy policy; the callback is not used here.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
