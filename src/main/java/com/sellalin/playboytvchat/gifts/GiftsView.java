/*
 * View callbacks for the gifts screen: the cached user photo path and the parsed gift list.
 */
package com.sellalin.playboytvchat.gifts;

import com.sellalin.playboytvchat.base.ErrorView;

import java.util.List;

public interface GiftsView extends ErrorView {
	void onUserPhotoCached(String path);

	void showGifts(List<GiftModel> gifts);
}
