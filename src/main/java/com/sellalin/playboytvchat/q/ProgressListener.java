package com.sellalin.playboytvchat.q;

/**
 * Single callback that reports progress changes as a pair of integers.
 */
public interface ProgressListener {
    void onProgressChanged(int i, int j);
}
