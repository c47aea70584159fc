/*
 * Declares nothing of its own beyond what LoggedInView defines.
 */
package com.sellalin.playboytvchat.points;

import com.sellalin.playboytvchat.base.LoggedInView;

public interface PointsPresenter extends LoggedInView {

}
