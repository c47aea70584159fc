/*
 * Callback for ObservableScrollView scroll offset changes and scroll state changes with overscroll
 * flags.
 */
package com.sellalin.playboytvchat.ui;

public interface ScrollListener
{
    public void onScrollChanged(ObservableScrollView sv, int x, int y, int oldX, int oldY);
    public void onScrollStateChanged2(int state, int oldState, boolean overscrolledTop, boolean overscrolledBottom);
}
