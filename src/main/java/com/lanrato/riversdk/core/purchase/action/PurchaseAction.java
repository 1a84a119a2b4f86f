package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;

/**
 * A typed chain step; T is what the step before hands on.
 */
public abstract class PurchaseAction<T> extends BaseAction {

    public PurchaseAction(String name) {
        super(name);
    }

    public abstract void execute(Chain chain, T data);

    @SuppressWarnings("unchecked")
    @Override
    void perform(Chain chain, Object data) {
        execute(chain, (T) data);
    }

    /**
     * Ends the chain with failure 10001 and the localised network-error text.
     */
    protected void notifyFailure(Context context, PurchaseListener<Bundle> callback) {
        if (callback != null) {
            callback.onFailure(10001, ResourceUtils.getString(context, "r1_network_error"));
        }
    }

    /**
     * The chain a step runs in; steps read it as their PurchaseActionContext.
     */
    public interface Chain {
    }
}
