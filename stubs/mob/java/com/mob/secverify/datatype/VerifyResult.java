// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves: the result type of
// VerifyCallback.onComplete. The stand-in never completes a verification, so it carries nothing.
package com.mob.secverify.datatype;

public class VerifyResult {
}
