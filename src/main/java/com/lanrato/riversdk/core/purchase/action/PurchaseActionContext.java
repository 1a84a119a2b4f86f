package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseRequestBuilder;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of a chain of steps, with what the steps read. The steps run in the order given.
 */
public class PurchaseActionContext implements PurchaseAction.Chain {

    private static final String TAG = "PurchaseActionContext";

    public final WeakReference<Activity> activityRef;
    public final PurchaseListener<Bundle> callback;
    public final PurchaseInfo purchaseInfo;
    public final PurchaseRequestBuilder paramsBuilder;
    /**
     * The store's config.
     */
    public final PlatformInfo.PlatformConfig platformInfo;
    private final List<BaseAction> actions;
    private int index = 0;

    public PurchaseActionContext(List<BaseAction> actions, Activity activity, PurchaseListener<Bundle> callback,
                                 PurchaseInfo purchaseInfo, PurchaseRequestBuilder paramsBuilder,
                                 PlatformInfo.PlatformConfig platformInfo) {
        this.actions = new ArrayList<BaseAction>(actions);
        this.activityRef = new WeakReference<Activity>(activity);
        this.callback = callback;
        this.purchaseInfo = purchaseInfo;
        this.paramsBuilder = paramsBuilder;
        this.platformInfo = platformInfo;
    }

    /**
     * Runs the next step, or ends the chain when none is left.
     */
    public void proceed(Object data) {
        if (index >= actions.size()) {
            // Every step ends with a callback, so running past the last one means no step took it.
            LogHelper.w(TAG, "no step left for " + data);
            callback.onFailure(20060, "no purchase step left");
            return;
        }
        BaseAction action = actions.get(index++);
        LogHelper.i(TAG, "proceed " + action.getName());
        action.perform(this, data);
    }
}
