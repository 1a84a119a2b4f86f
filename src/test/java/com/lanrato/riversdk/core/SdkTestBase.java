/*
 * Base for SDK tests that runs inside a game Application forwarding attachBaseContext and onCreate
 * to RiverSDKApplicationProxy. Before each test, the application's onCreate clears SDK singletons
 * and resets the library classes, then lets the proxy start the SDK. startSdk then starts a
 * GameServer on a free port, points ApiPaths at it and builds a game Activity. The helpers idle,
 * settle and await drive the main looper and give background threads time.
 */
package com.lanrato.riversdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ad.sdk.ADManager;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.ad.AdPlugin;
import com.lanrato.riversdk.core.ad.TrackerManager;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.chunks.multi.db.DownloadDao;
import com.lanrato.riversdk.core.purchase.presenter.PurchaseInstrumentation;
import com.lanrato.riversdk.core.purchase.task.PurchaseTaskPool;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.manager.ResupplyPlugin;
import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.server.GameServer;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs a test inside a game Application that forwards to the SDK's proxy, with fresh SDK singletons
 * and stand-ins, the server stand-in on a free port with ApiPaths pointed at it, and a game Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestBase.GameApp.class)
public abstract class SdkTestBase {

    /** The game's Application as a game writes it. */
    public static class GameApp extends Application {
        /**
         * One proxy per application instance, and it must see attachBaseContext before onCreate.
         */
        private final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

        @Override
        protected void attachBaseContext(Context base) {
            // The proxy may return a different context, for example one carrying the game's
            // language, and that context becomes the base.
            super.attachBaseContext(proxy.attachBaseContext(this, base));
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Each test has its own app and databases: drop what an earlier test's app built.
            for (Class<?> c : new Class<?>[]{UserInformation.class, RiverDataMonitor.class, RemoteConfigManager.class,
                    AdPlugin.class, NetRequestManager.class, PurchaseTaskPool.class, PurchaseInstrumentation.class,
                    ResupplyPlugin.class, ResupplyManager.class, DownloadDao.class, LogDao.class}) {
                // Each singleton's static instance field is set to null, so the next getInstance
                // builds one tied to this test's application.
                clear(c, "instance");
            }
            clear(TrackerManager.class, "requestTask");
            ADManager.reset();
            AppsFlyerLib.reset();
            FirebaseAnalytics.reset();
            AppEventsLogger.reset();
            FirebaseRemoteConfig.reset();
            FirebaseMessaging.reset();
            StoreBilling.resetAll();
            // The proxy starts last, so it builds its state on the cleared singletons and reset
            // libraries.
            proxy.onCreate(this);
        }
    }

    protected GameServer server;
    protected Application app;
    protected ActivityController<Activity> game;
    protected Activity activity;
    protected GlobalSDKApi api;

    @Before
    public void startSdk() throws Exception {
        // Port 0 lets the server pick a free port, so tests cannot collide on a fixed port.
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        api = new GlobalSDKApi();
    }

    @After
    public void stopServer() {
        server.stop();
        // ApiPaths.SDK_DOMAIN is static, so it is restored to the configured domain for code that
        // runs after this test.
        ApiPaths.SDK_DOMAIN = SDKConfig.SDK_DOMAIN;
    }

    /** sqSDKInit on the game Activity, then a moment for what it starts. */
    protected void initSdk() {
        api.sqSDKInit(activity, null);
        settle();
    }

    protected int id(String name) {
        return ResourceUtils.getResourceId(activity, name);
    }

    protected String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /**
     * Works only on static fields: the receiver passed to set is null. Reflection failures become
     * AssertionError, so a renamed field fails the test.
     */
    protected static void clear(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is posted and gives background work a moment. */
    protected static void settle() {
        // Twenty rounds of idling the looper and sleeping 10 ms give background work about 200 ms.
        for (int i = 0; i < 20; i++) {
            idle();
            sleep();
        }
    }

    /** Runs posted work until the condition holds (background answers come from other threads). */
    protected static void await(Callable<Boolean> done) {
        // The condition gets 10 seconds before the test fails.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The do-while checks at least once, and the looper is idled before each check so
            // posted answers can take effect.
            do {
                idle();
                if (done.call()) {
                    return;
                }
                sleep();
            } while (System.currentTimeMillis() < end);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("not done in time");
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
