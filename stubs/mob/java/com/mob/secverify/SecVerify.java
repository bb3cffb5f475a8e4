// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves. There is no carrier
// one-click login here: both calls answer onFailure with a VerifyException saying so, and log
// that answer with android.util.Log.w under the tag "SecVerify".
package com.mob.secverify;

import android.util.Log;

import com.mob.secverify.common.exception.VerifyException;

public class SecVerify {
    public static final String TAG = "SecVerify";
    public static final String NOT_AVAILABLE = "One-click login is not available here (Mob SDK stand-in)";

    public static void preVerify(PreVerifyCallback callback) {
        Log.w(TAG, "preVerify: " + NOT_AVAILABLE);
        callback.onFailure(new VerifyException(NOT_AVAILABLE));
    }

    public static void verify(VerifyCallback callback) {
        Log.w(TAG, "verify: " + NOT_AVAILABLE);
        callback.onFailure(new VerifyException(NOT_AVAILABLE));
    }
}
