package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ad.sdk.ADManager;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.AdPlugin;
import com.lanrato.riversdk.core.ad.TrackerManager;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.server.GameServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A started SDK (application proxy, game Activity, sqSDKInit) against the server stand-in, with
 * fresh tracking singletons and stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MonitorTestBase {

    protected GameServer server;
    protected ActivityController<Activity> game;
    protected Activity activity;
    protected GlobalSDKApi api;

    @Before
    public void startSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{RiverDataMonitor.class, RemoteConfigManager.class, AdPlugin.class,
                NetRequestManager.class, UserInformation.class}) {
            clear(c, "instance");
        }
        clear(TrackerManager.class, "requestTask");
        ADManager.reset();
        AppsFlyerLib.reset();
        FirebaseAnalytics.reset();
        AppEventsLogger.reset();
        FirebaseRemoteConfig.reset();
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
        new RiverSDKApplicationProxy().onCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        api = new GlobalSDKApi();
        api.sqSDKInit(activity, null);
        settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The parameters of each AppsFlyer event named name whose JSON sits under key. */
    protected static List<JSONObject> appsFlyer(String name, String key) {
        List<JSONObject> found = new ArrayList<>();
        try {
            for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().events) {
                if (e.name.equals(name) && e.values.containsKey(key)) {
                    found.add(new JSONObject((String) e.values.get(key)));
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /** How many Firebase Analytics events are named name. */
    protected static int firebase(String name) {
        int n = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(null).events) {
            if (e.name.equals(name)) {
                n++;
            }
        }
        return n;
    }

    protected static void awaitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settleOnce();
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    /** Runs what is posted and gives background work a moment. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            settleOnce();
        }
    }

    private static void settleOnce() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
