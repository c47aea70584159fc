/*
 * MVP view that can also be given an exception and a custom tag to show.
 */
package com.sellalin.playboytvchat.base;

public interface ErrorView extends MvpView {

    void showError(Exception e, String errorCustomTag);

}
