/*
 * Keeps one process-wide ConfigModel reachable through a lazily created singleton. getConfig
 * returns null until some caller has invoked setConfig, so readers must handle null or run after
 * it is set.
 */
package com.sellalin.playboytvchat.utils;

import app.core.config.model.ConfigModel;

public class AppConfigHolder {

    private static AppConfigHolder instance;

    private ConfigModel config;

    private AppConfigHolder() {}

    public static AppConfigHolder getInstance() {
        if (instance == null) {
            instance = new AppConfigHolder();
        }
        return instance;
    }

    public ConfigModel getConfig() {
        return config;
    }

    public void setConfig(ConfigModel config) {
        this.config = config;
    }
}
