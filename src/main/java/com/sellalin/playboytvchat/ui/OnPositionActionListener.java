/*
 * Callback that reports an action code together with the list position it applies to.
 */
package com.sellalin.playboytvchat.ui;

public interface OnPositionActionListener {
  void onPositionAction(int action, int position);
}
