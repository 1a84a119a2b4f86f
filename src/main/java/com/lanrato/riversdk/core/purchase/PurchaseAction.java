/*
 * Keeps the state of one purchase run and threads it through a chain of asynchronous store and
 * server callbacks. Each entry point copies runId into id and sets running, and every callback
 * first compares id with runId. Outcomes leave only through succeed, fail or cancel, which clear
 * running, so whichever reaches them first is the one reported. Every step also tells
 * actionListener how it went, and the cancelled flag is checked between steps. The builder setters
 * must be called before an entry point, and release or destroy ends the run.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.purchase.action.BaseAction;
import com.lanrato.riversdk.core.purchase.action.PurchaseActionContext;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;
import com.lanrato.riversdk.core.purchase.listener.BasePurchaseActionListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.task.PurchaseManager;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the store side of the purchase flows against the store client of the platform (Google Play
 * or ONE store). A purchase goes: query unfinished purchases, product details, order from the
 * server, store purchase, delivery to the server, consume. Unfinished purchases of the product
 * being bought go to the chain steps instead. Each flow ends with exactly one call of the callback;
 * release ends the run, and answers that come after it are dropped.
 */
public class PurchaseAction {

    private static final String TAG = "PurchaseAction";

    /**
     * Selects the store client in billing() and tags each StorePurchaseData; only ONESTORE selects
     * ONE store, every other value selects Google Play.
     */
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    private PurchaseInfo purchaseInfo;
    private PurchaseListener callback;
    /**
     * Never null: the default value and the setter both substitute a BasePurchaseActionListener,
     * so the steps report progress without null checks.
     */
    private BasePurchaseActionListener actionListener = new BasePurchaseActionListener();
    private PurchaseRequestBuilder serverAction;
    private final List<BaseAction> actions = new ArrayList<BaseAction>();
    /**
     * Free-form options set by the caller; this class reads only "useOldStatusCode", in
     * launchStore.
     */
    private final Map<String, Object> extParams = new HashMap<String, Object>();
    /**
     * Set through setCancelled and only read when the next store or server answer arrives; a
     * request already sent still completes.
     */
    private volatile boolean cancelled = false;
    /**
     * Bumped by release, so answers of an ended run are told apart.
     */
    private volatile int runId = 0;
    /**
     * True from the start of a flow until its outcome is reported.
     */
    private volatile boolean running = false;

    public PurchaseAction() {
    }

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseAction setListener(PurchaseListener<?> listener) {
        this.callback = listener;
        return this;
    }

    public PurchaseAction setActionListener(BasePurchaseActionListener actionListener) {
        this.actionListener = actionListener == null ? new BasePurchaseActionListener() : actionListener;
        return this;
    }

    public PurchaseAction setServerAction(PurchaseRequestBuilder serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    public PurchaseAction addActions(BaseAction[] newActions) {
        if (newActions != null) {
            actions.addAll(Arrays.asList(newActions));
        }
        return this;
    }

    public void putExtParam(String key, Object value) {
        extParams.put(key, value);
    }

    public PurchaseListener getCallback() {
        return callback;
    }

    public void setCallback(PurchaseListener callback) {
        this.callback = callback;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Looked up on every call rather than cached, so each step uses the client for the platform
     * set at that moment.
     */
    private StoreBilling billing() {
        return StoreBilling.get(platform == PlatformInfo.Platform.ONESTORE ? StoreBilling.ONE_STORE : StoreBilling.GOOGLE_PLAY);
    }

    // ============================== purchase ==============================

    public void purchase(final Activity activity) {
        // The run this call belongs to; every callback compares it with the current runId.
        final int id = runId;
        running = true;
        LogHelper.i(TAG, "purchase platform=" + platform + " productId=" + (purchaseInfo == null ? null : purchaseInfo.getProductId()));
        // Checked before any async work, so the caller gets code 20060 at once.
        if (purchaseInfo == null || StringUtils.isEmpty(purchaseInfo.getProductId()) || serverAction == null) {
            fail(id, 20060, "Empty parameters");
            return;
        }
        billing().queryPurchases(new StoreBilling.Callback<List<StoreBilling.Purchase>>() {
            @Override
            public void onResult(int code, String message, List<StoreBilling.Purchase> result) {
                if (id != runId) {
                    return;
                }
                List<StorePurchaseData> same = new ArrayList<StorePurchaseData>();
                List<StorePurchaseData> others = new ArrayList<StorePurchaseData>();
                // Unfinished purchases of the product being bought are redone through the chain;
                // the others are only reported to queryPurchaseEnd.
                for (StorePurchaseData data : toStoreData(result)) {
                    (purchaseInfo.getProductId().equals(data.getProductId()) ? same : others).add(data);
                }
                // Progress uses 1 for success, so a query error is passed on as its raw store
                // code.
                actionListener.queryPurchaseEnd(code == StoreBilling.OK ? 1 : code, others);
                // Cancel is checked only once the query has answered, so a pending query always
                // completes first.
                if (cancelled) {
                    cancel(id);
                } else if (!same.isEmpty()) {
                    runChain(id, activity, same);
                } else {
                    queryDetailsThenOrder(id, activity);
                }
            }
        });
    }

    private void queryDetailsThenOrder(final int id, final Activity activity) {
        List<String> ids = new ArrayList<String>();
        ids.add(purchaseInfo.getProductId());
        billing().queryProductDetails(itemType(purchaseInfo.getPurchaseType()), ids, new StoreBilling.Callback<List<String>>() {
            @Override
            public void onResult(int code, String message, List<String> result) {
                if (id != runId) {
                    return;
                }
                // Details stay null when the store returns nothing or the JSON does not parse; the
                // order is still requested, with null details.
                PurchaseProductDetails details = null;
                try {
                    if (result != null && !result.isEmpty()) {
                        details = PurchaseProductDetails.fromJson(new JSONObject(result.get(0)));
                    }
                } catch (Exception e) {
                    LogHelper.w(TAG, "product details parse error:" + e);
                }
                if (cancelled) {
                    cancel(id);
                } else {
                    requestOrder(id, activity, details);
                }
            }
        });
    }

    private void requestOrder(final int id, final Activity activity, final PurchaseProductDetails details) {
        // The builder returns the form fields plus the endpoint under "url"; the url is taken out
        // so it is not posted as a field.
        Map<String, String> params = serverAction.buildOrderParams(activity.getApplicationContext(), purchaseInfo, details);
        String url = params.remove("url");
        NetRequestManager.getInstance().postRequest(activity, url, params, false, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (id != runId) {
                    return;
                }
                // An order needs result 1 from the server and a non-empty order id from
                // parseOrder; otherwise the server's code, or 10001 when it sends none, is
                // reported.
                OrderInfo orderInfo = result.optInt("result") == 1 ? serverAction.parseOrder(result, purchaseInfo, details) : null;
                if (orderInfo == null || StringUtils.isEmpty(orderInfo.getOrderId())) {
                    actionListener.getOrderIdEnd(0, null);
                    fail(id, result.optInt("code", 10001), result.optString("msg"));
                    return;
                }
                actionListener.getOrderIdEnd(1, orderInfo);
                // Cancelled after the order was made: progress gets -1 for the store step that
                // never ran, then the run ends as cancelled.
                if (cancelled) {
                    actionListener.inAppPurchaseEnd(-1, null);
                    cancel(id);
                    return;
                }
                launchStore(id, activity, orderInfo);
            }

            @Override
            public void callbackError(String strError) {
                if (id != runId) {
                    return;
                }
                actionListener.getOrderIdEnd(0, null);
                // A transport error is reported like a refused order, as 10001 with the error
                // text.
                fail(id, 10001, strError);
            }
        });
    }

    private void launchStore(final int id, final Activity activity, OrderInfo orderInfo) {
        billing().launchPurchaseFlow(activity, purchaseInfo.getProductId(), orderInfo.getOrderId(), new StoreBilling.Callback<StoreBilling.Purchase>() {
            @Override
            public void onResult(int code, String message, StoreBilling.Purchase result) {
                if (id != runId) {
                    return;
                }
                if (code != StoreBilling.OK || result == null) {
                    // 1 means purchased to the listener, so a cancel is told as -1.
                    actionListener.inAppPurchaseEnd(code == StoreBilling.USER_CANCELED ? -1 : code, null);
                    // With useOldStatusCode set to Boolean.TRUE, a user cancel goes to onFailure
                    // with the store's cancel code instead of onCancel.
                    if (code == StoreBilling.USER_CANCELED && !Boolean.TRUE.equals(extParams.get("useOldStatusCode"))) {
                        cancel(id);
                    } else {
                        // The code is put in brackets in front of the message, so it stays visible
                        // where only the text is shown.
                        fail(id, code, "[" + code + "]" + message);
                    }
                    return;
                }
                // Paid: the purchase is delivered even if the player pressed back meanwhile.
                StorePurchaseData data = toStoreData(result);
                actionListener.inAppPurchaseEnd(1, data);
                deliver(id, activity, data);
            }
        });
    }

    private void deliver(final int id, Activity activity, final StorePurchaseData data) {
        final List<StorePurchaseData> purchases = new ArrayList<StorePurchaseData>();
        purchases.add(data);
        // A one-element list, because the deliver hooks take batches; it ends up either in the
        // delivered or in the failed list of deliverEnd.
        actionListener.deliverStart(purchases);
        Map<String, String> params = serverAction.buildParams(activity.getApplicationContext(), purchaseInfo, data);
        String url = params.remove("url");
        NetRequestManager.getInstance().postRequest(activity, url, params, false, new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (id != runId) {
                    return;
                }
                if (result.optInt("result") == 1) {
                    // Consumed only after the server confirmed delivery, and with no callback, so
                    // the consume result does not change the success reported next.
                    billing().consume(data.getPurchaseToken(), null);
                    actionListener.deliverEnd(1, purchases, new ArrayList<StorePurchaseData>());
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", data.getProductId());
                    // The success bundle carries only the productId.
                    succeed(id, bundle);
                } else {
                    // Server refused: the purchase is left unconsumed and goes into deliverEnd's
                    // failed list.
                    actionListener.deliverEnd(0, new ArrayList<StorePurchaseData>(), purchases);
                    fail(id, result.optInt("code", 10001), result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String strError) {
                if (id != runId) {
                    return;
                }
                actionListener.deliverEnd(0, new ArrayList<StorePurchaseData>(), purchases);
                fail(id, 10001, strError);
            }
        });
    }

    /**
     * Hands purchases to the chain steps; a purchase the chain delivers is consumed.
     */
    private void runChain(final int id, Activity activity, final List<StorePurchaseData> purchases) {
        // Routes the chain's outcome into this run's succeed, fail and cancel with the captured
        // id, so chain answers that arrive after release are dropped too.
        PurchaseListener<Bundle> chainCallback = new PurchaseListener<Bundle>() {
            @Override
            public void onFailure(int statusCode, String statusMessage) {
                fail(id, statusCode, statusMessage);
            }

            @Override
            public void onCancel() {
                cancel(id);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> errorData) {
                // Errors and failures from the chain both reach onFailure; errorData is dropped.
                fail(id, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // The chain reports which product it delivered, and every purchase of that product
                // in the batch is consumed: two purchases of p1 and a success for p1 consume both.
                String productId = result == null ? null : result.getString("productId");
                for (StorePurchaseData data : purchases) {
                    if (data.getProductId().equals(productId)) {
                        billing().consume(data.getPurchaseToken(), null);
                    }
                }
                succeed(id, result);
            }
        };
        // The chain gets the steps added by addActions, the same server builder and this
        // platform's entry in PlatformInfo.configs.
        new PurchaseActionContext(actions, activity, chainCallback, purchaseInfo, serverAction, PlatformInfo.configs.get(platform)).proceed(purchases);
    }

    // ============================== product details ==============================

    public void queryProductIdDetails(Context context, int type, List<String> productIds) {
        // Same run bookkeeping as purchase: the answer counts only while runId is unchanged.
        final int id = runId;
        running = true;
        billing().queryProductDetails(itemType(type), productIds, new StoreBilling.Callback<List<String>>() {
            @Override
            public void onResult(int code, String message, List<String> result) {
                if (id != runId) {
                    return;
                }
                if (code != StoreBilling.OK) {
                    fail(id, code, "[" + code + "]" + message);
                    return;
                }
                try {
                    JSONObject details = new JSONObject();
                    // Builds one object keyed by productId; a later entry with the same productId
                    // replaces the earlier one, and any entry that fails to parse fails the whole
                    // query with ERROR.
                    for (String json : result) {
                        JSONObject item = new JSONObject(json);
                        details.put(item.optString("productId"), item);
                    }
                    // Unlike the other flows, the success result here is a JSONObject, not a
                    // Bundle.
                    succeed(id, details);
                } catch (Exception e) {
                    fail(id, StoreBilling.ERROR, "[" + StoreBilling.ERROR + "]" + e.getMessage());
                }
            }
        });
    }

    // ============================== pre-register ==============================

    /**
     * Claims the pre-register reward: the given purchase, or else the owned purchases, go to the
     * chain steps.
     */
    public void getPreRegisterReward(final Activity activity, StorePurchaseData preStorePurchaseData) {
        final int id = runId;
        running = true;
        // A purchase passed in skips the store query and is the chain's only input.
        if (preStorePurchaseData != null) {
            List<StorePurchaseData> purchases = new ArrayList<StorePurchaseData>();
            purchases.add(preStorePurchaseData);
            runChain(id, activity, purchases);
            return;
        }
        billing().queryPurchases(new StoreBilling.Callback<List<StoreBilling.Purchase>>() {
            @Override
            public void onResult(int code, String message, List<StoreBilling.Purchase> result) {
                if (id != runId) {
                    return;
                }
                // Every owned purchase, of any product, is handed to the chain.
                runChain(id, activity, toStoreData(result));
            }
        });
    }

    /**
     * Whether the player owns the pre-register product. The answer and the purchase are stored
     * with the user, and the success bundle holds "isFromPreRegister".
     */
    public void checkUserFromPreRegister(final Context context) {
        final int id = runId;
        running = true;
        // Read before the query; when it is empty no purchase can match, and the answer is false.
        final String preRegisterId = PurchaseManager.getPreRegisterId(context);
        billing().queryPurchases(new StoreBilling.Callback<List<StoreBilling.Purchase>>() {
            @Override
            public void onResult(int code, String message, List<StoreBilling.Purchase> result) {
                if (id != runId) {
                    return;
                }
                if (code != StoreBilling.OK) {
                    fail(id, code, "[" + code + "]" + message);
                    return;
                }
                StorePurchaseData preRegister = null;
                for (StorePurchaseData data : toStoreData(result)) {
                    // When several owned purchases match, the last one in the list wins.
                    if (StringUtils.isNotEmpty(preRegisterId) && preRegisterId.equals(data.getProductId())) {
                        preRegister = data;
                    }
                }
                if (preRegister != null) {
                    // Stored only on a match; a false answer leaves any earlier stored values as
                    // they are.
                    UserInformation.getInstance().setPurchaseFlag(true);
                    UserInformation.getInstance().setStorePurchaseData(preRegister);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromPreRegister", preRegister != null);
                succeed(id, bundle);
            }
        });
    }

    // ============================== lifecycle ==============================

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the store's activity result on so that a pending launchPurchaseFlow callback can
        // answer; the Activity argument is not used.
        billing().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The screen is gone: a running flow is cancelled, then the action is released.
     */
    public void destroy(Context context) {
        // Reports onCancel for a flow still waiting, before release bumps runId and silences its
        // late answers.
        if (running) {
            cancel(runId);
        }
        release(context);
    }

    /**
     * Ends the run: steps, the cancel flag and pending answers are dropped.
     */
    public void release(Context context) {
        // Any callback holding the old id now returns at its first check.
        runId++;
        running = false;
        cancelled = false;
        // The chain steps are dropped, so each run has to add its actions again.
        actions.clear();
    }

    // ============================== helpers ==============================

    @SuppressWarnings("unchecked")
    private void succeed(int id, Object result) {
        // Drops outcomes of an ended run and any second outcome of the same run.
        if (id != runId || !running) {
            return;
        }
        // Cleared before calling back, so an outcome raised from inside the callback is ignored.
        running = false;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private void fail(int id, int code, String message) {
        if (id != runId || !running) {
            return;
        }
        running = false;
        LogHelper.w(TAG, "failure code=" + code + " msg=" + message);
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    private void cancel(int id) {
        if (id != runId || !running) {
            return;
        }
        running = false;
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Type 1 is a subscription; anything else an in-app product.
     */
    private static String itemType(int type) {
        // For example, 1 gives "subs", while 0, 2 or -1 give "inapp".
        return type == 1 ? "subs" : "inapp";
    }

    /**
     * Purchases that fail to parse are left out, so this list can be shorter than the store's.
     */
    private List<StorePurchaseData> toStoreData(List<StoreBilling.Purchase> purchases) {
        List<StorePurchaseData> list = new ArrayList<StorePurchaseData>();
        if (purchases != null) {
            for (StoreBilling.Purchase purchase : purchases) {
                StorePurchaseData data = toStoreData(purchase);
                if (data != null) {
                    list.add(data);
                }
            }
        }
        return list;
    }

    private StorePurchaseData toStoreData(StoreBilling.Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.originalJson);
            StorePurchaseData data = new StorePurchaseData(platform);
            data.setOrderId(json.optString("orderId"));
            data.setPackageName(json.optString("packageName"));
            data.setProductId(json.optString("productId"));
            // purchaseTime goes into both time fields as decimal text; when it is missing, optLong
            // yields 0 and both become "0".
            data.setPurchaseTime(String.valueOf(json.optLong("purchaseTime")));
            data.setTimestamp(String.valueOf(json.optLong("purchaseTime")));
            data.setPurchaseState(json.optInt("purchaseState"));
            data.setDeveloperPayload(json.optString("developerPayload"));
            data.setPurchaseToken(json.optString("purchaseToken"));
            data.setPurchaseId(json.optString("purchaseId"));
            data.setOriginPurchaseData(purchase.originalJson);
            data.setSignature(purchase.signature);
            return data;
        } catch (Exception e) {
            // A null purchase or bad JSON yields null instead of throwing, and the list overload
            // skips it.
            LogHelper.e(TAG, "purchase parse error:" + e);
            return null;
        }
    }
}
