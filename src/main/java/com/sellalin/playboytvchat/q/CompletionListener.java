/*
 * Single no-argument callback signalling that an operation has finished.
 */
package com.sellalin.playboytvchat.q;

public interface CompletionListener {
    void onComplete();
}
