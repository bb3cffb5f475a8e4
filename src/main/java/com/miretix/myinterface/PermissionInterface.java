/*
 * Declares an empty interface with no methods or constants.
 */
package com.miretix.myinterface;

public interface PermissionInterface {
}
