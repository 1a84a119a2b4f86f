package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation;
import com.lanrato.riversdk.core.purchase.task.PurchaseTaskPool;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.server.GameServer;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A started SDK (application proxy, sqSDKInit) on a game activity, against the server stand-in
 * and a reset billing stand-in with one known product.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PurchaseTestBase {

    protected static final String GEM = "gem_100";

    protected GameServer server;
    protected Activity game;
    protected GlobalSDKApi api;

    /** The game's purchase callback: the last code and map. */
    protected static class Result extends SDKCallback {
        public Integer code;
        public Map<String, String> map;

        @Override
        public void onResult(int code, Map<String, String> result) {
            this.code = code;
            this.map = result;
        }
    }

    @Before
    public void startSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{PurchaseTaskPool.class, PurchaseInstrumentation.class, ResupplyPlugin.class, ResupplyManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StoreBilling.resetAll();
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).addProduct(GEM, "inapp", "100 gems", 990000, "USD");
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
        new RiverSDKApplicationProxy().onCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new GlobalSDKApi();
        api.sqSDKInit(game, null);
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds (network answers come from other threads). */
    protected void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The purchase screen the game's last call started, created and running. */
    protected ActivityController<GooglePlayV3Activity> openPurchaseScreen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no purchase screen started", intent);
        return Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup();
    }

    /** Clicks a button (by view id name) of the latest dialog once it shows. */
    protected void clickInDialog(final String idName) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(ResourceUtils.getResourceId(game, idName)) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(ResourceUtils.getResourceId(game, idName));
        assertTrue(button.performClick());
    }

    protected Callable<Boolean> answered(final Result result) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.code != null;
            }
        };
    }

    /** An order made on the server, as the SDK's order request makes it. */
    protected String createOrder(String productId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiPaths.url(ApiPaths.PURCHASE_ORDER)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("productId=" + productId).getBytes("UTF-8"));
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.next()).getJSONObject("data").getString("orderId");
    }

    /** The store purchase as the SDK stores it. */
    protected StorePurchaseData storeData(StoreBilling.Purchase purchase) throws Exception {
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

    protected String string(String name) {
        return ResourceUtils.getString(game, name);
    }
}
