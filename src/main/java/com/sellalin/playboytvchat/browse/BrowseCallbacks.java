/*
 * Declares two no-argument hooks, one to refresh and one to reset browsing.
 */
package com.sellalin.playboytvchat.browse;

public interface BrowseCallbacks {

    void onBrowseRefresh();

    void onBrowseReset();
}
