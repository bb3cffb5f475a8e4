// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves: the result type of
// VerifyCallback.onComplete, with the one member the app reads (the sign-in service's token). The
// stand-in never completes a verification, so none is ever made.
package com.mob.secverify.datatype;

public class VerifyResult {
    private String token;

    public String getToken() {
        return token;
    }
}
