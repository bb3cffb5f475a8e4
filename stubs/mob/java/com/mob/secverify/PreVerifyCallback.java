// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves: the pre-verify
// callback that LoginActivity implements and com.miretix.mobsdk.SMSUtil hands on.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public interface PreVerifyCallback {
    void onComplete(Void data);

    void onFailure(VerifyException e);
}
