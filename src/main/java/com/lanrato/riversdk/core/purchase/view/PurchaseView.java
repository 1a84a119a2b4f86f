/*
 * Abstract purchase screen built on IView. It forwards each lifecycle event it overrides, the
 * activity result and back presses to a BasePurchasePresenter. The presenter field starts null and
 * is left for subclasses to assign; until then each forwarded call is skipped. Subclasses use
 * showAnim for a pulsing loading icon and purchase to hand the inherited mBundle to the presenter,
 * together with the purchase callback taken out of SDKCallbackInstance.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.Map;

public abstract class PurchaseView extends IView {

    public static final String TAG = "PurchaseView";
    public static final String API_KEY = "API_KEY";
    public static final String PURCHASEINFO = "PURCHASEINFO";

    protected BasePurchasePresenter presenter;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    /**
     * INVISIBLE hides the view but keeps its layout space, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Activity context) {
        if (presenter != null) {
            presenter.onCreate(context);
        }
    }

    @Override
    public void onStart(Activity context) {
        if (presenter != null) {
            presenter.onStart(context);
        }
    }

    @Override
    public void onResume(Activity context) {
        if (presenter != null) {
            presenter.onResume(context);
        }
    }

    @Override
    public void onPause(Activity context) {
        if (presenter != null) {
            presenter.onPause(context);
        }
    }

    @Override
    public void onStop(Activity context) {
        if (presenter != null) {
            presenter.onStop(context);
        }
    }

    @Override
    public void onDestroy(Activity context) {
        if (presenter != null) {
            presenter.onDestroy(context);
        }
    }

    @Override
    public void onRestart(Activity context) {
        if (presenter != null) {
            presenter.onRestart(context);
        }
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Back is treated as cancelling the purchase; with no presenter the press does nothing here.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * Fades the image from opaque to transparent and back without end. Alpha runs from 1 to 0,
     * REVERSE then plays it from 0 to 1, and the set's duration gives each half 800 ms, so one
     * full pulse takes 1.6 s.
     */
    protected void showAnim(ImageView imageView) {
        AnimatorSet lLoadingWorkAS = new AnimatorSet();
        ObjectAnimator lLoadingAnimator = ObjectAnimator.ofFloat(imageView, "alpha", new float[] {1, 0});
        lLoadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        lLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        lLoadingWorkAS.play(lLoadingAnimator);
        lLoadingWorkAS.setDuration(800);
        lLoadingWorkAS.start();
    }

    @RiverLogger
    protected void purchase(Activity activity) {

        LogHelper.d(TAG, "purchase" + " activity=" + activity );

        // With no presenter nothing is fetched or removed, so a registered callback stays in the
        // registry.
        if (presenter != null) {

            // When no PURCHASE callback is registered, this fallback is used; it only logs the
            // status and the map's msg entry.
            SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallbackOrDefault(SDKCallbackInstance.SDKCallbackType.PURCHASE, new SDKCallback() {
                @Override
                public void onResult(int status, Map<String, String> resultMap) {
                    String msg = resultMap.get("msg");
                    LogHelper.e(TAG, "purchase callback is null!! the purchase statusCode:" + status + " the purchase msg:" + msg);
                }
            });
            // The callback is removed only after it has been read, so the local reference still
            // receives the result while the registry no longer holds it.
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
            presenter.startPurchaseFromBundle(activity, mBundle, callback);
        }
    }
}
