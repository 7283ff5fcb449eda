/*
 * Collects the title, message and buttons in an AlertDialog.Builder and builds the dialog only in
 * show. The setters return this so calls chain. title, message, positiveButton and negativeButton
 * are aliases of the longer setters.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * Title, message and up to two buttons. A button's listener runs instead of the automatic
 * close, so the listener calls dismiss() itself.
 */
public class ConfirmDialog {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ConfirmDialog setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialog setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setMessageText(String message) {
        return setMessage(message);
    }

    public ConfirmDialog setPositiveButton(int label, View.OnClickListener listener) {
        // A null listener still creates the button. The real listener is kept and attached in
        // show.
        builder.setPositiveButton(label, null);
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int label, View.OnClickListener listener) {
        builder.setNegativeButton(label, null);
        negativeListener = listener;
        return this;
    }

    public ConfirmDialog title(int title) {
        return setTitle(title);
    }

    public ConfirmDialog message(int message) {
        return setMessage(message);
    }

    public ConfirmDialog positiveButton(int label, View.OnClickListener listener) {
        return setPositiveButton(label, listener);
    }

    public ConfirmDialog negativeButton(int label, View.OnClickListener listener) {
        return setNegativeButton(label, listener);
    }

    public void show() {
        // Each show builds a new dialog from the builder, and dismiss closes only the last one
        // built.
        dialog = builder.create();
        dialog.show();
        // Listeners are attached after show because the buttons do not exist before it. A button
        // with no listener keeps closing the dialog on its own.
        if (positiveListener != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    public void dismiss() {
        // Before the first show there is no dialog, and this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
