/*
 * Marker contract for the gifts presenter that adds nothing to LoggedInView.
 */
package com.sellalin.playboytvchat.gifts;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface GiftsPresenterContract extends LoggedInView {

}
