package com.lanrato.riversdk.global;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.server.PurchaseRoutes;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * sqSDKInAppPurchase through the purchase screen, against the billing and server stand-ins.
 */
public class GlobalPurchaseTest extends PurchaseTestBase {

    @Test
    public void paidPurchaseIsOrderedDeliveredAndReported() throws Exception {
        StoreBilling store = StoreBilling.get(StoreBilling.GOOGLE_PLAY).setAnswer(StoreBilling.OK, "OK");
        Result result = new Result();
        api.sqSDKInAppPurchase(game, "USD", "0.99", GEM, "100 gems", "gems", "extra-1", "buy", result);
        openPurchaseScreen();
        await(answered(result));

        assertEquals(Integer.valueOf(1), result.code);
        assertEquals(GEM, result.map.get("productId"));
        assertEquals(1, PurchaseRoutes.grants(server).size());
        assertTrue(PurchaseRoutes.grants(server).get(0).startsWith("order:ORD"));
        assertEquals(1, store.getConsumed().size());
        boolean tracked = false;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(game).events) {
            tracked |= "first_purchase".equals(e.name);
        }
        assertTrue(tracked);
    }
}
