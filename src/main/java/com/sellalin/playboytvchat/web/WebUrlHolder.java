/*
 * Holds one URL string for the whole process. The single instance reads and writes a static field
 * shared by all its callers.
 */
package com.sellalin.playboytvchat.web;

public final class WebUrlHolder {
    public static final WebUrlHolder instance = new WebUrlHolder();

    private static String url;

    private WebUrlHolder() {}

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        WebUrlHolder.url = url;
    }
}
