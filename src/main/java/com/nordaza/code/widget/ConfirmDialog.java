/*
 * Builds and shows dialogs from a shared singleton in three forms: a two-button AlertDialog whose
 * buttons report to a DialogCallback, a one-button message AlertDialog, and a custom layout with a
 * text and a dismiss button. Two further methods show a caller's own view in a plain dialog or a
 * progress dialog. Each of the many named variants forwards to one of these forms unchanged. The
 * only state is the cancelable flag, which only the two-button form reads, so a value set once
 * stays for every later two-button dialog.
 */
package com.nordaza.code.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.nordaza.xbzgz.R;

/**
 * Shared dialog helper. The first button calls clickOk, the second clickCancel.
 */
public class ConfirmDialog {

    /**
     * clickOk receives the label of the button pressed, not user input. clickCancel comes only
     * from the second button, not from back or an outside tap.
     */
    public interface DialogCallback {
        void clickOk(String data);

        void clickCancel();
    }

    /**
     * Created lazily by getInstance, whose synchronization stops two threads from making two
     * instances.
     */
    private static ConfirmDialog instance;

    /**
     * Starts true and lasts across calls because the instance is shared.
     */
    private boolean cancelable = true;

    public static synchronized ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    /**
     * Affects only dialogs from show and its four aliases.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Title/message form with two buttons. */
    public void show(Context ctx, String title, String message, Drawable icon,
                     final String okText, String cancelText, final DialogCallback cb) {
        // cb is called without a null check, so a callback must be given. Each button closes the
        // dialog after its listener runs, as AlertDialog buttons do.
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // okText is final so the listener can capture it and report the clicked
                        // label.
                        cb.clickOk(okText);
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.clickCancel();
                    }
                })
                .show();
    }

    /**
     * Same as show under another name, as are the next three methods.
     */
    public void showConfirm(Context ctx, String title, String message, Drawable icon,
                            String okText, String cancelText, DialogCallback cb) {
        show(ctx, title, message, icon, okText, cancelText, cb);
    }

    public void showConfirmDialog(Context ctx, String title, String message, Drawable icon,
                                  String okText, String cancelText, DialogCallback cb) {
        show(ctx, title, message, icon, okText, cancelText, cb);
    }

    public void showWithImage(Context ctx, String title, String message, Drawable icon,
                              String okText, String cancelText, DialogCallback cb) {
        show(ctx, title, message, icon, okText, cancelText, cb);
    }

    public void showImageDialog(Context ctx, String title, String message, Drawable icon,
                                String okText, String cancelText, DialogCallback cb) {
        show(ctx, title, message, icon, okText, cancelText, cb);
    }

    /** Message form with one button. */
    public void showMessage(Context ctx, boolean cancelable, Drawable icon, String title,
                            String message, final String buttonText, final DialogCallback cb) {
        // The cancelable parameter hides the shared field, so this form ignores setCancelable.
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.clickOk(buttonText);
                    }
                })
                .show();
    }

    /**
     * Same as showMessage, as are the next two methods.
     */
    public void showDialog(Context ctx, boolean cancelable, Drawable icon, String title,
                           String message, String buttonText, DialogCallback cb) {
        showMessage(ctx, cancelable, icon, title, message, buttonText, cb);
    }

    public void showNoticeDialog(Context ctx, boolean cancelable, Drawable icon, String title,
                                 String message, String buttonText, DialogCallback cb) {
        showMessage(ctx, cancelable, icon, title, message, buttonText, cb);
    }

    public void showTipDialog(Context ctx, boolean cancelable, Drawable icon, String title,
                              String message, String buttonText, DialogCallback cb) {
        showMessage(ctx, cancelable, icon, title, message, buttonText, cb);
    }

    /** Layout form: the layout holds dialog_msg_text and the dismiss button dialog_msg_btn. */
    public void showLayout(Context ctx, String message, String buttonText, int layoutResId,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        // Inflated without a parent. The layout must contain dialog_msg_text and dialog_msg_btn,
        // or findViewById returns null.
        View layout = View.inflate(ctx, layoutResId, null);
        ((TextView) layout.findViewById(R.id.dialog_msg_text)).setText(message);
        TextView button = (TextView) layout.findViewById(R.id.dialog_msg_btn);
        button.setText(buttonText);
        // The dialog is created before the listener so the click can dismiss this same instance;
        // the button reports to no callback.
        final Dialog dialog = new AlertDialog.Builder(ctx).setView(layout).setCancelable(cancelable).create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same as showLayout.
     */
    public void showMessageDialog(Context ctx, String message, String buttonText, int layoutResId,
                                  boolean cancelable, boolean cancelOnTouchOutside) {
        showLayout(ctx, message, buttonText, layoutResId, cancelable, cancelOnTouchOutside);
    }

    /** Shows a dialog holding the given view and returns it. */
    public Dialog createDialog(Activity activity, View layout, boolean cancelable) {
        // show builds and displays the dialog, so it is already showing when returned; the caller
        // dismisses it.
        return new AlertDialog.Builder(activity).setView(layout).setCancelable(cancelable).show();
    }

    /** Shows a ProgressDialog whose content is the given view and returns it. */
    public ProgressDialog createProgressDialog(Context ctx, View layout, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setCancelable(cancelable);
        // ProgressDialog installs its own content when first shown, so the custom view is set
        // after show to replace it.
        dialog.show();
        dialog.setContentView(layout);
        return dialog;
    }
}
