package com.lanrato.riversdk.core.resupply.callback;

/**
 * Choice made in a resupply dialog. onError is called when the dialog could not be shown.
 */
public interface ResupplyDialogListener {

    void onConfirm();

    void onCancel();

    void onError(Exception e);
}
