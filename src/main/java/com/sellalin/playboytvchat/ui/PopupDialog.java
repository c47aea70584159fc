/*
 * Builds a dimmed, title-less dialog from a frame layout that must contain a cancel_button, plus
 * the title, message, button_layout, left_button, right_button and custom_layout views used by the
 * setters that touch them. Setters reveal their hidden views and return the dialog so calls can be
 * chained. The cancel button, and any side button given a null listener, call dismiss() when no
 * cancel listener is set; otherwise they call that listener instead of dismiss().
 * setContentView(View) and setTitle(int) do nothing, while setContentView(int) adds a layout into
 * custom_layout.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

public class PopupDialog extends Dialog
{
    /**
     * Lets the anonymous click listener hand this dialog to onCancel; set in the constructor
     * before any click can happen.
     */
    private PopupDialog self                                       = null;
    private OnCancelListener cancelListener = null;
    
    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (cancelListener == null)
            {
                dismiss();
            }
            else
            {
                cancelListener.onCancel(self);
            }
        }
    };
    
    public PopupDialog(Context context, int customLayoutId)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        
        self = this;
        
        // Calls the superclass directly because this class's setContentView(View) override ignores
        // its argument.
        super.setContentView(getLayoutInflater().inflate(customLayoutId, null));
        
        findViewById(IdIds.cancel_button).setOnClickListener(cancelClickListener);
        
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Half dim, applied to the area behind the dialog by FLAG_DIM_BEHIND.
        layoutParams.dimAmount = 0.5f;
        this.getWindow().setAttributes(layoutParams);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    
    @Override
    public void setContentView(View view)
    {
       // Intentionally does nothing
    }
    
    @Override
    public void setContentView ( int layoutId )
    {
        LinearLayout customLayout = (LinearLayout)findViewById(IdIds.custom_layout);
        customLayout.setVisibility(View.VISIBLE);
        // Each call adds another inflated layout, so two calls stack both inside custom_layout.
        customLayout.addView(getLayoutInflater().inflate(layoutId, null));
        customLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setOnCancelListener ( OnCancelListener listener )
    {
        super.setOnCancelListener(listener);
        
        // Kept so the cancel button routes to the same listener the superclass uses for back-key
        // cancels.
        cancelListener = listener;
    }

    public static PopupDialog createDialog(Context context)
    {
        return new PopupDialog(context, LayoutIds.popup_dialog);
    }
    
    public static PopupDialog createDialogWithLayout(Context context, int customLayoutId)
    {
        // Uses the standard popup_dialog frame and places the custom layout inside its
        // custom_layout view.
        PopupDialog dlg = new PopupDialog(context, LayoutIds.popup_dialog);
        dlg.setContentView(customLayoutId);
        
        return dlg;
    }
    
    @Override
    public void setTitle(int stringId)
    {
        // Intentionally does nothing
    }
    
    public PopupDialog setTitleText(int stringId)
    {
        TextView title = (TextView)findViewById(IdIds.title);
        title.setText(stringId);
        title.setVisibility(View.VISIBLE);
        
        return this;
    }
    
    public PopupDialog setMessage(String message)
    {
        TextView msg = (TextView)findViewById(IdIds.message);
        msg.setText(message);
        msg.setVisibility(View.VISIBLE);
        
        return this;
    }
    
    public PopupDialog setMessage(int messageId)
    {
        TextView msg = (TextView)findViewById(IdIds.message);
        msg.setText(messageId);
        msg.setVisibility(View.VISIBLE);
        
        return this;
    }

    public PopupDialog setLeftButton(int stringId, View.OnClickListener listener)
    {
        findViewById(IdIds.button_layout).setVisibility(View.VISIBLE);
        
        Button button = (Button)findViewById(IdIds.left_button);
        button.setVisibility(View.VISIBLE);
        
        button.setText(stringId);
        
        // A null listener falls back to the cancel behaviour described on cancelClickListener.
        button.setOnClickListener(listener == null? cancelClickListener : listener);
        
        return this;
    }
    
    public PopupDialog setRightButton(int stringId, View.OnClickListener listener)
    {
        findViewById(IdIds.button_layout).setVisibility(View.VISIBLE);
        
        Button button = (Button)findViewById(IdIds.right_button);
        button.setVisibility(View.VISIBLE);
        
        button.setText(stringId);
        button.setOnClickListener(listener == null? cancelClickListener : listener);
        
        return this;
    }
}
