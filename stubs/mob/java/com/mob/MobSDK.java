// Stand-in for the Mob SDK (com.mob), which no registry serves: only the members that
// com.miretix.mobsdk.SMSUtil calls, written from that caller. It keeps nothing and signs nobody in.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }

    /**
     * Takes whether the user accepted the privacy policy; nothing is done with it here.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
