/*
 * Receives either a message string or a failure reason with its exception.
 */
package com.sellalin.playboytvchat.controller;

public interface CallbackListener {

    public void onMessage(String message);

    public void onFailure(String failureReason, Exception e);

}
