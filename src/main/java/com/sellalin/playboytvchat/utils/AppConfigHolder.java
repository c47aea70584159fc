package com.sellalin.playboytvchat.utils;

import b.a.a.e.b_2;

public class AppConfigHolder {

    private static AppConfigHolder instance;

    private b_2 config;

    private AppConfigHolder() {}

    /**
     * Lazily creates the single holder; config stays null until setConfig is called.
     */
    public static AppConfigHolder getInstance() {
        if (instance == null) {
            instance = new AppConfigHolder();
        }
        return instance;
    }

    public b_2 getConfig() {
        return config;
    }

    public void setConfig(b_2 config) {
        this.config = config;
    }
}
