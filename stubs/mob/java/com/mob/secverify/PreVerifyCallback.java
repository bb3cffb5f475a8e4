// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves: the pre-verify
// callback that com.miretix.mobsdk.SMSUtil implements.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public interface PreVerifyCallback {
    void onComplete(Void data);

    void onFailure(VerifyException e);
}
