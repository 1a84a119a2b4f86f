/*
 * Presents a two-button confirm/cancel prompt built on a DialogWrapper. The constructor builds the
 * dialog right away. Each button click records the click with RiverDataMonitor, dismisses the
 * dialog, then calls the callback's onConfirm or onCancel if a callback was given. show() only
 * opens the dialog while the owning activity is alive, and setCancelable and dismiss pass straight
 * through to the wrapper.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * 二次选择弹框
 */
public class ConfirmDialog {
    public static final String TAG = "ResupplyDialog";

    private DialogWrapper dialog;

    private Activity activity;

    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private ConfirmCallback callback;

    public ConfirmDialog(Activity activity, String title, String message,
                          String confirmText, String cancelText, final ConfirmCallback callback) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.callback = callback;

        // The wrapper is created here, before buildDialog runs, so the null check inside
        // buildDialog never fires on the constructor path.
        dialog = new DialogWrapper(activity);

        buildDialog(activity, title, message, confirmText, cancelText, callback);
    }

    private void buildDialog(Activity activity, String title, String message,
                             String confirmText, String cancelText, final ConfirmCallback callback) {
        if (dialog == null) {
            dialog = new DialogWrapper(activity);
        }

        // The calls are chained, so each setter must return the same wrapper for the buttons to
        // land on this dialog.
        dialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RiverDataMonitor.getInstance().trackViewClick(this, view);
                        // The dialog is dismissed before the callback runs, so the callback always
                        // sees it already closed.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RiverDataMonitor.getInstance().trackViewClick(this, view);
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
    }


    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }


    public void show() {
        // When ActivityUtils.isActivityAlive reports the activity is not alive, this call does
        // nothing and the dialog is never shown.
        if (dialog != null && ActivityUtils.isActivityAlive(activity)) {
            dialog.show();
        }
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
