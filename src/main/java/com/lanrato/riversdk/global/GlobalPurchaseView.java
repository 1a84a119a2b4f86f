package com.lanrato.riversdk.global;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.purchase.view.PurchaseView;

/**
 * The global platform's purchase screen: a progress spinner while the purchase runs. It starts
 * the purchase as soon as it is created.
 */
public class GlobalPurchaseView extends PurchaseView {

    public GlobalPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        presenter = new GlobalPurchasePresenter();
        addView(new ProgressBar(activity), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        purchase(activity);
    }
}
