/*
 * Process-wide filter that reports a key as a duplicate when it repeats, ignoring case, within
 * 1400 timestamp units of the last accepted key.
 */
package com.sellalin.playboytvchat.opentok;

public class DuplicateGuard {

    private static DuplicateGuard instance;

    private String lastKey;
    private long lastTimestamp;

    private DuplicateGuard(){}

    public static DuplicateGuard getInstance() {
        if (instance == null) {
            instance = new DuplicateGuard();
        }
        return instance;
    }

    /**
     * A duplicate doesn't update the stored state, so the window runs from the last accepted call:
     * after (1000,"a"), (2000,"A") is a duplicate but (2500,"A") is not. The key must be non-null.
     */
    public boolean isDuplicate(long timestamp, String key){
        long diff = timestamp - this.lastTimestamp;
        if(diff < 1400 && key.equalsIgnoreCase(this.lastKey)){
            return true;
        }
        this.lastKey = key;
        this.lastTimestamp = timestamp;
        return false;
    }
}
