/*
 * Checked exception carrying only a message, used to report response-structure field problems.
 */
package com.miretix.okhttplib;

public class JsonStateException extends Exception {
    public JsonStateException(String detailMessage) {
        super(detailMessage);
    }
}
