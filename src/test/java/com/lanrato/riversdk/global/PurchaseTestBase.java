/*
 * Base for purchase tests. Before each test it registers one in-app product with the Google Play
 * billing store and only then starts the SDK. Helpers let a test do several things: open the
 * GooglePlayV3Activity started by the game's call, tap a dialog button by id name once the dialog
 * shows and wait for the purchase callback. Others create an order on the test server as the SDK's
 * order request does, and rebuild the StorePurchaseData the SDK keeps from a store purchase's JSON
 * and signature.
 */
package com.lanrato.riversdk.global;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A started SDK with a billing stand-in that knows one product. */
public abstract class PurchaseTestBase extends SdkTestBase {

    /**
     * Product id registered with the store in startPurchase; tests buy it under this name.
     */
    protected static final String GEM = "gem_100";

    /** The game's purchase callback: the last code and map. */
    protected static class Result extends SDKCallback {
        /**
         * Integer rather than int, so null means no answer yet and an answer with code 0 still
         * counts for answered().
         */
        public Integer code;
        public Map<String, String> map;

        @Override
        public void onResult(int code, Map<String, String> result) {
            this.code = code;
            this.map = result;
        }
    }

    @Before
    public void startPurchase() {
        // The product is added before initSdk, so it is known to the store from the SDK's start.
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).addProduct(GEM, "inapp", "100 gems", 990000, "USD");
        initSdk();
    }

    /** The purchase screen the game's last call started, created and running. */
    protected ActivityController<GooglePlayV3Activity> openPurchaseScreen() {
        // Consumes the next started intent; the assertion fails with a message if the game's call
        // started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no purchase screen started", intent);
        return Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup();
    }

    /** Clicks a button (by view id name) of the latest dialog once it shows. */
    protected void clickInDialog(final String idName) {
        // Waits until the latest dialog is showing and contains the view, since it may appear only
        // after posted work; the view is then looked up again.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id(idName)) != null;
        });
        View button = ShadowDialog.getLatestDialog().findViewById(id(idName));
        // performClick returns true only when a click listener ran, so this also checks the button
        // is wired.
        assertTrue(button.performClick());
    }

    /**
     * Condition for await(): true once the purchase callback has set code.
     */
    protected Callable<Boolean> answered(final Result result) {
        return () -> result.code != null;
    }

    /** An order made on the server, as the SDK's order request makes it. */
    protected String createOrder(String productId) throws Exception {
        // setDoOutput turns the request into a POST carrying productId as a form body; the orderId
        // is read from the response's data object, and a missing field throws JSONException.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiPaths.url(ApiPaths.PURCHASE_ORDER)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("productId=" + productId).getBytes("UTF-8"));
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.next()).getJSONObject("data").getString("orderId");
    }

    /** The store purchase as the SDK stores it. */
    protected StorePurchaseData storeData(StoreBilling.Purchase purchase) throws Exception {
        // Copies fields out of the purchase's original JSON; purchaseTime is read as a long and
        // stored as its decimal string, so 12345 becomes "12345".
        JSONObject json = new JSONObject(purchase.originalJson);
        StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        data.setOrderId(json.getString("orderId"));
        data.setProductId(json.getString("productId"));
        data.setDeveloperPayload(json.getString("developerPayload"));
        data.setPurchaseToken(json.getString("purchaseToken"));
        data.setTimestamp(String.valueOf(json.getLong("purchaseTime")));
        data.setOriginPurchaseData(purchase.originalJson);
        data.setSignature(purchase.signature);
        return data;
    }
}
