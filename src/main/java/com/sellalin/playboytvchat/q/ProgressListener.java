package com.sellalin.playboytvchat.q;

/**
 * Single callback that reports a tap on a row: the id of the tapped view and the row position.
 */
public interface ProgressListener {
    void onProgressChanged(int id, int position);
}
