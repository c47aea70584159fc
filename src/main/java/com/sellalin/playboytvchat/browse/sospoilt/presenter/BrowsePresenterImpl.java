/*
 * Final class implementing BrowsePresenter; it declares no members of its own.
 */
package com.sellalin.playboytvchat.browse.sospoilt.presenter;

public final class BrowsePresenterImpl implements BrowsePresenter {
}
