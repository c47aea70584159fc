package com.sellalin.playboytvchat.user_managment.hotlist;

import com.sellalin.playboytvchat.base.LoggedInView;

/**
 * Presenter for hotlist view
 */
public interface HotlistPresenterContract extends LoggedInView {

}
