/*
 * Lets PermissionRequester ask whether a named permission is held, through any supplied
 * implementation.
 */
package com.sellalin.playboytvchat.utils;

public interface PermissionChecker {
    boolean hasPermission(String name);
}
