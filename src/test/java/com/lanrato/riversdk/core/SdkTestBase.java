package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs a test inside a game Application that forwards to the SDK's proxy, with the server
 * stand-in started on a free port and ApiPaths pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestBase.GameApp.class)
public abstract class SdkTestBase {

    /** The game's Application as a game writes it. */
    public static class GameApp extends Application {
        private final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(proxy.attachBaseContext(this, base));
        }

        @Override
        public void onCreate() {
            super.onCreate();
            proxy.onCreate(this);
        }
    }

    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        ApiPaths.SDK_DOMAIN = SDKConfig.SDK_DOMAIN;
    }
}
