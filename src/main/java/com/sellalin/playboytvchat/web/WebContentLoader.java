/*
 * Declares a view that loads a page by URL and reports errors.
 */
package com.sellalin.playboytvchat.web;

import com.sellalin.playboytvchat.base.ErrorView;

public interface WebContentLoader extends ErrorView {

    void loadPage(String url);
}
