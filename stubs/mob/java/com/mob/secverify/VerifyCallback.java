// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves: the verify (one-click
// login) callback that LoginActivity implements and com.miretix.mobsdk.SMSUtil hands on.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

public interface VerifyCallback {
    void onOtherLogin();

    void onUserCanceled();

    void onComplete(VerifyResult data);

    void onFailure(VerifyException e);
}
