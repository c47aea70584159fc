/*
 * Shows each popup message at most once, keyed by the message text. The first show() for a message
 * stores a flag in app preferences and displays the dialog. Any later call for the same text
 * dismisses the dialog instead, and a null context does nothing.
 */
package com.sellalin.playboytvchat.ui;

import android.content.Context;

import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.xpandedlibrary.LayoutIds;

public class PopupMessageDialog extends PopupDialog {

  private Context context;
  private String message=null;

  public PopupMessageDialog(Context context,String message) {
    super(context, LayoutIds.popup_dialog);
    this.context = context;
    this.message=message;
  }

  public static PopupMessageDialog create(Context context,String message) {
    return new PopupMessageDialog(context,message);
  }

  @Override
  public void show() {
    if(context==null)return;

    // The message string itself is the preference key, so two dialogs with identical text share
    // one flag.
    if(!AppPreferences.isFlirtFlagSet(context,message)) {
      AppPreferences.markFlirtFlag(context,message);
      super.show();
    }else{
      dismiss();
    }

  }
}
