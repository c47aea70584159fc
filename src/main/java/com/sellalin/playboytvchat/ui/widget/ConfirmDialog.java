/*
 * Builds and shows a confirmation AlertDialog from values collected in a DialogBuilder. The
 * constructor copies the builder's fields once, so later changes to the builder do not affect an
 * existing ConfirmDialog. Each button press and the back key dismiss the dialog and pass the
 * builder's requestCode to the ButtonListener, so one listener can tell several dialogs apart. The
 * back key is reported as a negative choice even when no negative button was configured.
 */
package com.sellalin.playboytvchat.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * <p>Displays a confirmation dialog configured through a {@link DialogBuilder}.</p>
 */
public class ConfirmDialog {

    private String message;
    private String title;
    private String negativeText;
    private String positiveText;
    /**
     * An opaque tag that comes back unchanged in every listener callback.
     */
    private int requestCode;
    /**
     * May be null; the dialog then still dismisses but reports nothing.
     */
    private ButtonListener listener;

    public ConfirmDialog(DialogBuilder builder, ButtonListener listener) {

        requestCode = builder.requestCode;
        title = builder.title;
        message = builder.message;
        positiveText = builder.positiveText;
        negativeText = builder.negativeText;
        this.listener = listener;
    }

    /**
     * Displays the dialog.
     *
     * @param context The context in which the dialog is to be displayed.
     */
    public void show(final Context context) {

        // A new dialog is created on every show call, so one ConfirmDialog can be shown several
        // times.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The positive button is added in every case, even when positiveText is null.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (listener != null) {
                listener.onPositiveClick2(requestCode);
            }
        });

        // Without negative text the dialog shows only the positive button.
        if (negativeText != null) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onNegativeClick2(requestCode);
                }
            });
        }

        // Intercepts the back key so it reports a negative choice rather than a plain cancel.
        // Returning true marks the key event as handled.
        dialog.setOnKeyListener((dialogInterface, key, keyEvent) -> {
            if (key == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
                if (listener != null) {
                    listener.onNegativeClick2(requestCode);
                }
                return true;
            }

            // Other keys go on to the dialog's normal handling.
            return false;
        });

        dialog.show();
    }

    /**
     * <p>The fluent interface used to configure the dialog. Use setters to configure this builder and ConfirmDialog.show() to display it.</p>
     */
    public static class DialogBuilder {

        private String message;
        private String negativeText;
        private String positiveText;
        private int requestCode;
        private String title;

        /**
         * requestCode is required; message, title and both button texts stay null until their
         * setters are called.
         */
        public DialogBuilder(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Leaving this unset removes the negative button from the dialog.
         */
        public DialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

    }

    /**
     * Both methods receive the requestCode of the dialog that called them.
     */
    public interface ButtonListener {
        public void onNegativeClick2(int requestCode);

        public void onPositiveClick2(int requestCode);
    }
}
