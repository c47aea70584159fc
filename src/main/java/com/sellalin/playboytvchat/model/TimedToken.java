/*
 * Plain holder pairing a token string with a long timestamp, each set and read independently.
 */
package com.sellalin.playboytvchat.model;

/**
 * Simple Timed token class
 */
public class TimedToken {
    private String token;
    private long timestamp;

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
