/*
 * Answers permission checks from boolean preferences keyed by the permission string; a key never
 * stored counts as granted.
 */
package com.sellalin.playboytvchat.utils;

import android.content.SharedPreferences;

public class SharedPrefsFlag implements PermissionChecker {
    private SharedPreferences prefs;

    public SharedPrefsFlag(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public boolean hasPermission(String permission) {
        return prefs.getBoolean(permission, true);
    }
}
