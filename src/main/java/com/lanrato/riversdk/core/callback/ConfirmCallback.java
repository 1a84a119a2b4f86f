package com.lanrato.riversdk.core.callback;

/**
 * The two answers of a confirm dialog.
 */
public interface ConfirmCallback {

    void onConfirm();

    void onCancel();
}
