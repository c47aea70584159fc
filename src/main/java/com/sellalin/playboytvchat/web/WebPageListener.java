/*
 * Marker view interface that adds nothing beyond LoggedInView.
 */
package com.sellalin.playboytvchat.web;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface WebPageListener extends LoggedInView {
}
