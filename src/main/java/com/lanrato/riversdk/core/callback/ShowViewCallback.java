package com.lanrato.riversdk.core.callback;

/**
 * Told when an SDK screen is shown and when it is dismissed.
 */
public abstract class ShowViewCallback extends ResultCallback {

    @Override
    public abstract void onViewShow();

    @Override
    public abstract void onViewDismiss();
}
