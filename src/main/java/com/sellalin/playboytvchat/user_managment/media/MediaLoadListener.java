/*
 * Callback contract reporting media load completion, integer progress, or failure with a JSON
 * string.
 */
package com.sellalin.playboytvchat.user_managment.media;

public interface MediaLoadListener {

	void onLoadFinished();

	void onLoadProgress(int progress);

	void onLoadFailed(String json);
}
