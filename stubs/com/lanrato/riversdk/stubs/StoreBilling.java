/*
 * Stand-in for the Google Play Billing library and the ONE store in-app purchase SDK, which are
 * not available here. One instance per store ("googlePlay", "oneStore"). It answers like a store
 * whose player never pays: a purchase is cancelled by the player and nothing is owned, unless a
 * test's own call sets it to pay (setAnswer(OK)), to fail with a billing code, or to hold
 * unfinished purchases. Products are known only once a test adds them. Answers arrive later on
 * the main looper, as a store's do. Purchases and consumptions are recorded for tests to read.
 */
package com.lanrato.riversdk.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreBilling {

    /** Play Billing response codes (ONE store answers with the same meanings). */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    public static final String GOOGLE_PLAY = "googlePlay";
    public static final String ONE_STORE = "oneStore";

    /** A store answer: code OK or a billing error code, with the store's message. */
    public interface Callback<T> {
        void onResult(int code, String message, T result);
    }

    /** A purchase as the store hands it over: its JSON and the store's signature of it. */
    public static final class Purchase {
        public final String originalJson;
        public final String signature;

        Purchase(String originalJson, String signature) {
            this.originalJson = originalJson;
            this.signature = signature;
        }
    }

    private static final Map<String, StoreBilling> STORES = new HashMap<String, StoreBilling>();

    public static synchronized StoreBilling get(String store) {
        StoreBilling billing = STORES.get(store);
        if (billing == null) {
            billing = new StoreBilling(store);
            STORES.put(store, billing);
        }
        return billing;
    }

    /** Back to the defaults: unpaid, no products, nothing owned, nothing recorded. */
    public static synchronized void resetAll() {
        STORES.clear();
    }

    private final String store;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int answerCode = USER_CANCELED;
    private String answerMessage = "User canceled";
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private final List<String> launched = new ArrayList<String>();
    private final List<String> consumed = new ArrayList<String>();
    private int sequence = 0;

    private StoreBilling(String store) {
        this.store = store;
    }

    // ---- test controls ----

    /** How the next purchase flows end: OK pays, any other code fails with message. */
    public synchronized StoreBilling setAnswer(int code, String message) {
        answerCode = code;
        answerMessage = message;
        return this;
    }

    public synchronized StoreBilling addProduct(String productId, String type, String title, long priceMicros, String currency) {
        JSONObject details = new JSONObject();
        try {
            details.put("productId", productId);
            details.put("type", type);
            details.put("title", title);
            details.put("description", title);
            details.put("price", String.format(java.util.Locale.US, "%s %.2f", currency, priceMicros / 1000000.0));
            details.put("price_amount_micros", priceMicros);
            details.put("price_currency_code", currency);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        products.put(productId, details);
        return this;
    }

    /** A paid purchase the game never got (not consumed), as a store keeps it. */
    public synchronized Purchase holdUnfinished(String productId, String developerPayload) {
        return newPurchase("com.lanrato.riversdk.core", productId, developerPayload);
    }

    public synchronized List<String> getLaunched() {
        return new ArrayList<String>(launched);
    }

    public synchronized List<String> getConsumed() {
        return new ArrayList<String>(consumed);
    }

    public synchronized List<String> getOwnedProducts() {
        return new ArrayList<String>(owned.keySet());
    }

    // ---- store client ----

    /** The player's purchases not yet consumed. */
    public void queryPurchases(final Callback<List<Purchase>> callback) {
        final List<Purchase> result;
        synchronized (this) {
            result = new ArrayList<Purchase>(owned.values());
        }
        answer(callback, OK, "OK", result);
    }

    /** Details of the known products among ids, of the item type ("inapp" or "subs"). */
    public void queryProductDetails(String itemType, List<String> ids, Callback<List<String>> callback) {
        List<String> result = new ArrayList<String>();
        synchronized (this) {
            if (ids != null) {
                for (String id : ids) {
                    JSONObject details = products.get(id);
                    if (details != null && details.optString("type").equals(itemType)) {
                        result.add(details.toString());
                    }
                }
            }
        }
        answer(callback, OK, "OK", result);
    }

    /** The store's purchase screen for one product, with the game's payload attached. */
    public void launchPurchaseFlow(Activity activity, String productId, String developerPayload, Callback<Purchase> callback) {
        int code;
        String message;
        Purchase purchase = null;
        synchronized (this) {
            launched.add(productId);
            if (!products.containsKey(productId)) {
                code = ITEM_UNAVAILABLE;
                message = "Item unavailable";
            } else if (owned.containsKey(productId)) {
                code = ITEM_ALREADY_OWNED;
                message = "Item already owned";
            } else if (answerCode == OK) {
                code = OK;
                message = "OK";
                purchase = newPurchase(activity.getPackageName(), productId, developerPayload);
            } else {
                code = answerCode;
                message = answerMessage;
            }
        }
        answer(callback, code, message, purchase);
    }

    /** Marks the purchase finished, so it is no longer owned. */
    public void consume(String purchaseToken, Callback<String> callback) {
        int code = ITEM_NOT_OWNED;
        synchronized (this) {
            for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
                if (purchaseToken != null && entry.getValue().originalJson.contains("\"" + purchaseToken + "\"")) {
                    owned.remove(entry.getKey());
                    consumed.add(purchaseToken);
                    code = OK;
                    break;
                }
            }
        }
        answer(callback, code, code == OK ? "OK" : "Item not owned", purchaseToken);
    }

    /** The stand-in answers through its callbacks, never through activity results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private Purchase newPurchase(String packageName, String productId, String developerPayload) {
        sequence++;
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            String prefix = ONE_STORE.equals(store) ? "ONESTORE" : "GPA";
            json.put("orderId", prefix + ".0000-" + now + "-" + sequence);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", store + "-token-" + now + "-" + sequence);
            if (ONE_STORE.equals(store)) {
                json.put("purchaseId", "P" + now + sequence);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String text = json.toString();
        Purchase purchase = new Purchase(text, "sig-" + Integer.toHexString(text.hashCode()));
        owned.put(productId, purchase);
        return purchase;
    }

    private <T> void answer(final Callback<T> callback, final int code, final String message, final T result) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, message, result);
            }
        });
    }
}
