/*
 * Drives the in-app purchase and SKU-detail calls of the SDK API from call to callback. Each
 * purchase test first primes a StoreBilling answer or product list, then calls sqSDKInAppPurchase
 * with a Result, opens the purchase screen with openPurchaseScreen, and waits with
 * await(answered(result)). After that it checks four things: the callback code and map, the grants
 * that PurchaseRoutes recorded on the server, what the store launched and consumed, and the
 * analytics events captured for Firebase and AppsFlyer. The api, server, activity, GEM and the
 * store state all come from PurchaseTestBase, and every test calls the API before it opens the
 * screen.
 */
package com.lanrato.riversdk.global;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.server.PurchaseRoutes;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * sqSDKInAppPurchase through the purchase screen, against the billing and server stand-ins.
 */
public class GlobalPurchaseTest extends PurchaseTestBase {

    @Test
    public void paidPurchaseIsOrderedDeliveredAndReported() throws Exception {
        // OK makes the store report a paid purchase. GEM needs no addProduct call: the SKU-detail
        // test below gets GEM's details without adding it, so it is already among the store's
        // products.
        StoreBilling store = StoreBilling.get(StoreBilling.GOOGLE_PLAY).setAnswer(StoreBilling.OK, "OK");
        Result result = new Result();
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "100 gems", "gems", "extra-1", "buy", result);
        openPurchaseScreen();
        await(answered(result));

        // Code 1 is what the game receives for a delivered purchase, and the map names the product
        // that was bought.
        assertEquals(Integer.valueOf(1), result.code);
        assertEquals(GEM, result.map.get("productId"));
        assertEquals(1, PurchaseRoutes.grants(server).size());
        // The single server grant has to name an order the server created, which the "order:ORD"
        // prefix shows, rather than an empty or made-up id.
        assertTrue(PurchaseRoutes.grants(server).get(0).startsWith("order:ORD"));
        // After delivery the store purchase is consumed exactly once.
        assertEquals(1, store.getConsumed().size());
        boolean tracked = false;
        // The |= accumulates over every captured Firebase event, so one first_purchase anywhere in
        // the list passes, whatever other events come before or after it.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(activity).events) {
            tracked |= "first_purchase".equals(e.name);
        }
        assertTrue(tracked);
    }

    @Test
    public void oneStoreIsUsedWhenTheMetaDataSelectsIt() throws Exception {
        // The RiverSDK.Store entry in the data bundle chooses the billing backend; "oneStore"
        // routes this purchase to the ONE_STORE billing.
        SdkInformation.getInstance().getDataBundle().putStringData("RiverSDK.Store", "oneStore");
        try {
            // The price 1100000000 micros is 1100 KRW (1100000000 / 1000000), which matches the
            // "1100" passed to the API below.
            StoreBilling oneStore = StoreBilling.get(StoreBilling.ONE_STORE).setAnswer(StoreBilling.OK, "OK")
                    .addProduct(GEM, "inapp", "100 gems", 1100000000L, "KRW");
            Result result = new Result();
            api.sqSDKInAppPurchase(activity, "KRW", "1100", GEM, "gems", "gems", "x", "buy", result);
            openPurchaseScreen();
            await(answered(result));

            assertEquals(Integer.valueOf(1), result.code);
            assertEquals(Collections.singletonList(GEM), oneStore.getLaunched());
            // Google Play must launch nothing, so the data-bundle choice selects one store and not
            // both.
            assertTrue(StoreBilling.get(StoreBilling.GOOGLE_PLAY).getLaunched().isEmpty());
        } finally {
            // This runs in finally, so the shared SdkInformation singleton gets "googlePlay" back
            // even when an assertion above fails, and the store choice cannot reach later tests.
            SdkInformation.getInstance().getDataBundle().putStringData("RiverSDK.Store", "googlePlay");
        }
    }

    @Test
    public void everyFormOfAnUnpaidPurchaseIsACancel() throws Exception {
        // The Bundle form of the call carries only the product id.
        Bundle params = new Bundle();
        params.putString("productId", GEM);
        // Forms 0 to 3 are the plain call, the call with an extra int, the call with a token and
        // an int, and the Bundle call, in that order.
        for (int form = 0; form < 4; form++) {
            Result result = new Result();
            if (form == 0) {
                api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", result);
            } else if (form == 1) {
                api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", 2, result);
            } else if (form == 2) {
                api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", "token", 1, result);
            } else {
                api.sqSDKInAppPurchase(activity, params, result);
            }
            // No setAnswer comes before this loop, so the store gives its default answer, and each
            // form must turn that answer into a cancel.
            ActivityController<GooglePlayV3Activity> screen = openPurchaseScreen();
            await(answered(result));
            // The "form N" message names the overload that failed; -1 is the cancel code.
            assertEquals("form " + form, Integer.valueOf(-1), result.code);
            assertEquals(string("r1_user_cancel"), result.map.get("msg"));
            assertTrue(screen.get().isFinishing());
        }
        // Four launches, one per form, show that each overload reached the store before it
        // cancelled, which differs from the back-key case below.
        assertEquals(4, StoreBilling.get(StoreBilling.GOOGLE_PLAY).getLaunched().size());
        assertTrue(PurchaseRoutes.grants(server).isEmpty());
        int tracked = 0;
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().events) {
            // Only custom_sdk_failed events that carry a "store" value count, so the four cancels
            // must produce exactly four of them.
            tracked += "custom_sdk_failed".equals(e.name) && e.values.containsKey("store") ? 1 : 0;
        }
        assertEquals(4, tracked);
    }

    @Test
    public void purchaseStartedFromTheLastOnesSuccessRunsOnItsOwn() throws Exception {
        StoreBilling store = StoreBilling.get(StoreBilling.GOOGLE_PLAY).setAnswer(StoreBilling.OK, "OK")
                .addProduct("gem_500", "inapp", "500 gems", 4990000, "USD");
        final Result second = new Result();
        // This callback records the first result and then starts the second purchase at once, so
        // the second call happens while the first screen is still up.
        Result first = new Result() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                super.onResult(code, result);
                api.sqSDKInAppPurchase(activity, "USD", "4.99", "gem_500", "gems", "gems", "x", "buy", second);
            }
        };
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", first);
        ActivityController<GooglePlayV3Activity> firstScreen = openPurchaseScreen();
        await(answered(first));
        // The nested purchase opens its own screen before the first one is torn down.
        openPurchaseScreen();
        // The first screen, finished on its success, goes away while the second purchase runs.
        firstScreen.pause().stop().destroy();
        await(answered(second));

        assertEquals(Integer.valueOf(1), second.code);
        assertEquals("gem_500", second.map.get("productId"));
        // Launch order shows that the first purchase finished before the second one reached the
        // store.
        assertEquals(Arrays.asList(GEM, "gem_500"), store.getLaunched());
        assertEquals(2, PurchaseRoutes.grants(server).size());
    }

    @Test
    public void purchaseScreenStartedWithoutItsViewOnlyFinishes() {
        // Started directly with no purchase call before it, the purchase screen has nothing to run
        // and must finish by itself.
        assertTrue(Robolectric.buildActivity(GooglePlayV3Activity.class).setup().get().isFinishing());
    }

    @Test
    public void billingErrorShowsTheLocalisedTip() throws Exception {
        // Answer 3 is a billing error; the store's own message "Billing unavailable" must not
        // reach the user.
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).setAnswer(3, "Billing unavailable");
        Result result = new Result();
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", result);
        openPurchaseScreen();
        await(answered(result));

        // The expected tip is "[3]" followed by the localised r1_gp_service_unavailable text, so
        // the code prefixes a message chosen by code rather than the store's message.
        String tip = "[3]" + string("r1_gp_service_unavailable");
        // The store's error code is passed through unchanged as the callback code.
        assertEquals(Integer.valueOf(3), result.code);
        assertEquals(tip, result.map.get("msg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseErrorTipDialog && dialog.isShowing());
        // The tip dialog's tv_content view shows the same text that the callback received.
        assertEquals(tip, ((TextView) dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_content"))).getText().toString());
    }

    @Test
    public void backKeyCancelsTheRunningPurchase() throws Exception {
        StoreBilling store = StoreBilling.get(StoreBilling.GOOGLE_PLAY).setAnswer(StoreBilling.OK, "OK");
        Result result = new Result();
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", result);
        // Back is pressed as soon as the screen opens, before the store flow starts.
        openPurchaseScreen().get().onBackPressed();
        await(answered(result));

        assertEquals(Integer.valueOf(-1), result.code);
        assertEquals(string("r1_user_cancel"), result.map.get("msg"));
        // Nothing was launched, so the cancel happened before the store was reached.
        assertTrue(store.getLaunched().isEmpty());
    }

    @Test
    public void skuDetailsAnswerTheKnownProductsOfTheType() throws Exception {
        // vip_month is registered as a subscription ("subs"), while GEM is an in-app product.
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).addProduct("vip_month", "subs", "VIP", 4990000, "USD");
        Result inapp = new Result();
        // Of the three ids, only GEM is both known and in-app, so vip_month (wrong type) and
        // "nothing" (unknown) are dropped.
        api.sqSDKRequestGoogleSkuDetail(activity, Arrays.asList(GEM, "vip_month", "nothing"), inapp);
        await(answered(inapp));
        Result subs = new Result();
        // The type argument 1 asks for subscriptions, so only vip_month comes back.
        api.sqSDKRequestGoogleSkuDetail(activity, 1, Arrays.asList(GEM, "vip_month"), subs);
        await(answered(subs));

        assertEquals(Integer.valueOf(1), inapp.code);
        assertEquals(Collections.singleton(GEM), inapp.map.keySet());
        // Each map value is the product's JSON; 990000 micros is 0.99, the GEM price used in the
        // purchases above.
        assertEquals(990000, new JSONObject(inapp.map.get(GEM)).getLong("price_amount_micros"));
        assertEquals(Collections.singleton("vip_month"), subs.map.keySet());
    }
}
