package com.sellalin.playboytvchat.iap.c;

/**
 * Callback of a billing step that is not implemented.
 */
public interface Placeholder {

    void notImplemented();
}
