/*
 * Interface with no methods, so implementing it requires nothing.
 */
package com.sellalin.playboytvchat.browse.sospoilt.presenter;

public interface BrowsePresenter {
}
