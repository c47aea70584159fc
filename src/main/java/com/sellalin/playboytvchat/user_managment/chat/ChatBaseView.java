/*
 * Marker type for chat screens; declares nothing beyond LoggedInView.
 */
package com.sellalin.playboytvchat.user_managment.chat;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface ChatBaseView extends LoggedInView {
}
