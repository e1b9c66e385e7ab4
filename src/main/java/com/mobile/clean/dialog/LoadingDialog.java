/*
 * Wraps a single AlertDialog that shows a spinner view, with or without a message. The show
 * methods all lead to showLoading, which replaces any current spinner with a new
 * ProgressDialogView and applies the cancel settings. It also installs cancel and dismiss
 * listeners that stop the spinner and drop its reference. The dialog is created once in the
 * constructor and reused, so repeated shows change its content instead of opening new windows.
 * dismissLoading hides it and sets it cancelable again.
 */
package com.mobile.clean.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.mobile.clean.R;
import com.mobile.clean.views.ProgressDialogView;

public class LoadingDialog {

    private Context context;
    private ProgressDialogView progressView;
    private AlertDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
    }

    public void showDefault() {
        showMessage("");
    }

    public void showMessage(String message) {
        showWithCancelListener(message, true, null);
    }

    public void showWithCancelListener(String message, boolean canCancel, final DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, canCancel, false, cancelListener);
    }

    public void showLoading(String message, boolean canCancel, boolean canCancelOnTouchOutside, final DialogInterface.OnCancelListener cancelListener) {
        // Only null falls back to the loading string; an empty message shows the spinner with its
        // text hidden.
        if (message == null) {
            message = context.getResources().getString(R.string.loading);
        }
        // Stops the previous spinner before replacing it, so its animation does not keep running.
        if (progressView != null) {
            progressView.stopLoading();
            progressView = null;
        }
        progressView = new ProgressDialogView(context);
        progressView.setTextVisible(!TextUtils.isEmpty(message));
        progressView.setText(message);
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(canCancelOnTouchOutside);
        // Both listeners stop the spinner; on cancel, the caller's listener is notified first.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialogInterface);
                }
                if (progressView != null) {
                    progressView.stopLoading();
                    progressView = null;
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (progressView != null) {
                    progressView.stopLoading();
                    progressView = null;
                }
            }
        });
        // If the dialog is already showing, only the content is swapped; show() runs only on first
        // display, and each new spinner is started.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        progressView.startLoading();
        // Set after show(), so this view replaces the layout that AlertDialog installs when it is
        // first shown.
        dialog.setContentView(progressView);
    }


    public void dismissLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                // Restores the constructor's cancelable default; showLoading sets it again on the
                // next call.
                dialog.setCancelable(true);
            }
        }

    }



}
