/*
 * Shared base for purchase presenters: subclasses supply the purchase, pre-registration reward and
 * pre-registration check flows. This class holds a data-access object, an atomic busy flag and a
 * helper that reports a code and optional message to an SDKCallback. It answers every activity
 * lifecycle call with an empty body, so a subclass overrides only the events it needs.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.lifecycle.ActivityListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements ActivityListener {

    public static final String TAG = "BasePurchasePresenter";
    protected PurchaseDao purchaseDao = null;
    /**
     * Starts false; atomic so that isBusy, setBusy and cancel called from different threads see
     * the latest value.
     */
    protected AtomicBoolean running = new AtomicBoolean(false);

    public abstract void startPurchaseFromBundle(Activity activity, Bundle extras, SDKCallback callback) ;


    public abstract void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform,
                                              PurchaseInfo purchaseInfo, StorePurchaseData preStorePurchaseData, PurchaseListener<Bundle> listener) ;

    public abstract void checkUserFromPreRegister(Context context, PlatformInfo.Platform platform,
                                                  PurchaseInfo purchaseInfo, PurchaseListener<Bundle> listener) ;

    public BasePurchasePresenter() {
        purchaseDao = new PurchaseDao();
    }

    /**
     * A null callback gets nothing. The map holds "msg" only for non-empty text, so
     * notifyResult(-1, "", cb) delivers code -1 with an empty map, while notifyResult(-1,
     * "timeout", cb) delivers {msg=timeout}.
     */
    protected static void notifyResult(int code, String msg, SDKCallback callback) {
        if (callback == null) {
            return;
        }

        Map<String, String> result = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(msg)) {
            result.put("msg", msg);
        }

        callback.onResult(code, result);
    }

    @Override
    public void onCreate(Activity context) {
    }

    @Override
    public void onStart(Activity context) {
    }

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {
    }

    @Override
    public void onStop(Activity context) {
    }

    @Override
    public void onDestroy(Activity context) {
    }

    @Override
    public void onRestart(Activity context) {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns the text unchanged here; PurchasePresenter overrides it to pull out a bracketed tag.
     */
    public String extractBracketed(String resp) {
        return resp;
    }

    public boolean isBusy() {
        if (null != running) {
            return running.get();
        } else {
            return false;
        }
    }

    public void setBusy(boolean state) {
        if(null != running) {
            running.set(state);
        }
    }

    /**
     * Cancelling marks the presenter busy, so isBusy returns true afterwards until setBusy(false)
     * is called.
     */
    public void cancel() {
        setBusy(true);
    }

    /**
     * Three outcomes: onFailure carries a code and message, onError adds a result map, and
     * onSuccess carries only the map.
     */
    public interface PurchaseCallback {

        void onFailure(int result, String msg);

        void onError(int result, String msg, Map<String, Object> resultMapInfo);

        void onSuccess(Map<String, Object> resultMapInfo);
    }
}
