/*
 * Unfinished store purchases are created with StoreBilling.holdUnfinished, which carries either an
 * order from createOrder that the server can grant or the id "ORD-unknown", for which no order was
 * created. The tests drive that purchase through three paths: a new purchase, a restore at
 * sqSDKInit followed by sqSDKReportServerCode, or an order saved beforehand and matched by product
 * and time. They check the Result callback, the server grants in PurchaseRoutes, the store's
 * launched and owned lists, and the ResupplyDao tables of store purchase data and order info.
 * Dialog buttons are clicked by resource name with clickInDialog.
 */
package com.lanrato.riversdk.global;

import android.app.Dialog;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.db.ResupplyDao;
import com.lanrato.riversdk.server.PurchaseRoutes;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Re-delivery of paid purchases the game never got: offered during a purchase, queued in the
 * background and restored at start, offered on entering a server.
 */
public class GlobalResupplyTest extends PurchaseTestBase {

    @Test
    public void unfinishedPurchaseFoundDuringAPurchaseIsRedeliveredOnConfirm() throws Exception {
        // createOrder registers a server order for GEM, and holdUnfinished leaves an owned,
        // unfinished GEM purchase that carries that order id.
        String orderId = createOrder(GEM);
        StoreBilling store = StoreBilling.get(StoreBilling.GOOGLE_PLAY);
        store.holdUnfinished(GEM, orderId);
        Result result = new Result();
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", result);
        openPurchaseScreen();
        // The positive button on the redelivery offer confirms it.
        clickInDialog("btn_positive");
        await(answered(result));

        assertEquals(Integer.valueOf(1), result.code);
        assertEquals(GEM, result.map.get("productId"));
        assertEquals(Collections.singletonList("order:" + orderId), PurchaseRoutes.grants(server));
        // Nothing new was launched, so the purchase was answered by the redelivery rather than by
        // a new payment.
        assertTrue(store.getLaunched().isEmpty());
        // The held purchase no longer counts as owned after the grant.
        assertTrue(store.getOwnedProducts().isEmpty());
    }

    @Test
    public void refusedRedeliveryReachesTheRemindDialogAndStaysStored() throws Exception {
        // No order exists for "ORD-unknown", so the server refuses the redelivery.
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished(GEM, "ORD-unknown");
        Result result = new Result();
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", result);
        openPurchaseScreen();
        clickInDialog("btn_positive");
        // Waits until the showing dialog's tv_message holds the localised
        // r1_sdk_contact_service_tips text, which is the reminder reached after the refusal.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView message = d.findViewById(ResourceUtils.getResourceId(activity, "tv_message"));
                return d.isShowing() && message != null && string("r1_sdk_contact_service_tips").equals(message.getText().toString());
            }
        });
        // The negative button on the reminder closes it and ends the purchase.
        clickInDialog("btn_negative");
        await(answered(result));

        // A refused redelivery ends the purchase with code 10001 and the localised
        // r1_network_error message.
        assertEquals(Integer.valueOf(10001), result.code);
        assertEquals(string("r1_network_error"), result.map.get("msg"));
        // The refused purchase stays as one row in the store-purchase table.
        assertEquals(1, new ResupplyDao(activity).getAllStorePurchaseData().size());
        assertTrue(PurchaseRoutes.grants(server).isEmpty());
    }

    @Test
    public void storedPurchasesAreRestoredAtInitAndOfferedOnEnteringAServer() throws Exception {
        String orderId = createOrder(GEM);
        // The held purchase is turned into a row and stored before sqSDKInit, so the restore at
        // init has something to load.
        StorePurchaseData data = storeData(StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished(GEM, orderId));
        ResupplyDao dao = new ResupplyDao(activity);
        dao.insertStorePurchaseData(data);
        api.sqSDKInit(activity, null);
        enterServerWhenRestored();
        clickInDialog("btn_positive");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PurchaseRoutes.grants(server).isEmpty();
            }
        });

        assertEquals(Collections.singletonList("order:" + orderId), PurchaseRoutes.grants(server));
        // The row is removed after the grant, possibly somewhat later, so its removal is awaited
        // on its own.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ResupplyDao(activity).getAllStorePurchaseData().isEmpty();
            }
        });
    }

    @Test
    public void aRefusedBackgroundRedeliveryKeepsThePurchaseStored() throws Exception {
        StorePurchaseData data = storeData(StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished(GEM, "ORD-unknown"));
        new ResupplyDao(activity).insertStorePurchaseData(data);
        api.sqSDKInit(activity, null);
        enterServerWhenRestored();
        clickInDialog("btn_positive");
        // Success here means nothing happens, so there is no condition to poll; a fixed 500 ms
        // sleep and a round of main-looper work stand in for the wait.
        Thread.sleep(500);
        idle();

        assertTrue(PurchaseRoutes.grants(server).isEmpty());
        assertEquals(1, new ResupplyDao(activity).getAllStorePurchaseData().size());
    }

    @Test
    public void ordersAreSavedMatchedByProductAndTimeAndRemoved() throws Exception {
        // A paid purchase of another product lost its payload; its order was saved before it.
        String orderId = createOrder("gem_500");
        // The saved order is for gem_500 and is timestamped 1000 ms ago, before the held purchase.
        OrderInfo order = new OrderInfo();
        order.setOrderId(orderId);
        order.setProductId("gem_500");
        order.setTimestamp(String.valueOf(System.currentTimeMillis() - 1000));
        new ResupplyDao(activity).insertOrderInfo(order);
        // An empty order id on the held gem_500 purchase is the lost payload, so the order can
        // only be found by matching product id and time.
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).holdUnfinished("gem_500", "");

        Result result = new Result();
        // The new GEM purchase gets no setAnswer, so it ends as a cancel (-1), while the stored
        // gem_500 purchase is delivered next to it.
        api.sqSDKInAppPurchase(activity, "USD", "0.99", GEM, "gems", "gems", "x", "buy", result);
        openPurchaseScreen();
        await(answered(result));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grant and the removal of the saved order may land at different times, so
                // both are awaited together.
                return !PurchaseRoutes.grants(server).isEmpty() && new ResupplyDao(activity).getAllOrderInfo().isEmpty();
            }
        });

        assertEquals(Integer.valueOf(-1), result.code);
        assertEquals(Collections.singletonList("order:" + orderId), PurchaseRoutes.grants(server));
        assertTrue(new ResupplyDao(activity).getAllStorePurchaseData().isEmpty());
    }

    /** The restore runs in the background, so the offer comes once it is done. */
    private void enterServerWhenRestored() throws Exception {
        // The server code is reported again on every poll, because a report made before the
        // restore finishes has nothing to offer.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                api.sqSDKReportServerCode(activity, "s1");
                idle();
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
    }
}
