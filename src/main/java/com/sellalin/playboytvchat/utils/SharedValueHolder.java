/*
 * Holds one process-wide String that is null until set; because the field is static, every access
 * through INSTANCE reads and writes the same value.
 */
package com.sellalin.playboytvchat.utils;

public final class SharedValueHolder {

    public static final SharedValueHolder INSTANCE = new SharedValueHolder();
    private static String value;

    private SharedValueHolder() {
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String newValue) {
        value = newValue;
    }
}
