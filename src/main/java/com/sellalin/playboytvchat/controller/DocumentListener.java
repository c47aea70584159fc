package com.sellalin.playboytvchat.controller;

/**
 * The CallbackListener of a screen that fetches documents through the controllers.
 */
public interface DocumentListener extends CallbackListener {
}
