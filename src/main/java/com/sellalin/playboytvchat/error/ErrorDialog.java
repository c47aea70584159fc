/*
 * Shows a modal error dialog over an activity, with a headline taken from a string resource and an
 * info line chosen from the exception's type or message. Callers use the static showError or
 * showErrorResource. showError posts to the UI thread, builds the view and shows it there, so it
 * can be called from a background thread. Each call creates a new instance, and both visible
 * buttons simply dismiss the dialog, which then runs the caller's dismiss listener.
 */
package com.sellalin.playboytvchat.error;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorDialog {
    private Activity activity = null;
    private int messageResId = 0;
    private Exception error = null;
    private DialogInterface.OnDismissListener dismissListener = null;
    /**
     * Assigned only in buildView; the button listeners and show rely on buildView having run
     * first.
     */
    private Dialog dialog = null;

    private ErrorDialog(Activity activity, int messageResId, Exception error, DialogInterface.OnDismissListener dismissListener){
        this.activity = activity;
        this.messageResId = messageResId;
        this.error = error;
        this.dismissListener = dismissListener;
    }

    public static void showErrorResource(Activity activity, int messageResId, int errorResId){
        // Wraps the resource text in an Exception so that it appears as the info line, unless it
        // begins with "http".
        Exception error = new Exception(activity.getString(errorResId));
        showError(activity, messageResId, error, null);
    }

    private void buildView(){
        LayoutInflater inflater = activity.getLayoutInflater();

        View content = inflater.inflate(LayoutIds.error_dialog, null);

        View cancelButton = content.findViewById(IdIds.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Dismissing triggers the dismiss listener attached below, if one was given.
                dialog.dismiss();
            }
        });

        TextView message = (TextView)content.findViewById(IdIds.message);
        // Any id of 0 or less shows the downloading string in place of a caller-supplied headline.
        if(messageResId > 0){
            message.setText(messageResId);
        } else {
            message.setText(StringIds.downloading);
        }

        TextView info = (TextView)content.findViewById(IdIds.info);
        // Network exceptions get fixed explanatory strings. Otherwise the message is shown unless
        // it is missing or starts with "http": a message "http 500" yields the no-additional-info
        // text, while "Bad token" is shown as is.
        if(error instanceof SocketTimeoutException){
            info.setText(StringIds.socket_timeout);
        } else if(error instanceof UnknownHostException){
            info.setText(StringIds.unknown_host);
        } else if(error == null || error.getMessage() == null || error.getMessage().startsWith("http")){
            info.setText(StringIds.no_additional_info_available);
        } else {
            info.setText(error.getMessage());
        }

        Button moreButton = (Button)content.findViewById(IdIds.more_button);
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

            }
        });

        Button defaultButton = (Button)content.findViewById(IdIds.ok_button);
        defaultButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        // The translucent theme without a title bar, together with the dim flag, leaves the
        // underlying activity visible but darkened behind the dialog.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(content);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // A null listener, as passed by showErrorResource, means nothing runs on dismiss.
        dialog.setOnDismissListener(dismissListener);

    }

    public static void showError(final Activity activity, final int messageResId, final Exception error, final DialogInterface.OnDismissListener dismissListener){
        // Views must be created and shown on the UI thread, so the whole construction is posted
        // there.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                ErrorDialog dialog = new ErrorDialog(activity, messageResId, error, dismissListener);
                dialog.buildView();

                dialog.show();
            }
        });


    }

    public void show(){
        dialog.show();
    }
}
