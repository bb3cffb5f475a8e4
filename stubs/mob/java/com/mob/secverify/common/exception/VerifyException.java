// Stand-in for the Mob SDK (com.mob.secverify), which no registry serves: the error handed to
// the callbacks' onFailure.
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }
}
