package com.lanrato.riversdk.core.floatview.size;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A global-layout listener on one view's tree, registered at construction and removed by dispose.
 */
public abstract class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener, Disposable {

    private View view;

    public ViewLayoutListener(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public abstract void onGlobalLayout();

    @Override
    public void dispose() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view = null;
        }
    }
}
