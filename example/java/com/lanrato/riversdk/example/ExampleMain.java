package com.lanrato.riversdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.server.GameServer;
import com.lanrato.riversdk.stubs.StoreBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example game on Robolectric: starts the game server stand-in at the address SDKConfig
 * names, launches the game Activity and waits for each SDK call it makes to answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleMain {

    private static final int CALLS = 5;

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(URI.create(SDKConfig.SDK_DOMAIN).getPort());
        // The game's product as its store lists it (played through the billing stand-in).
        StoreBilling.get(StoreBilling.GOOGLE_PLAY).addProduct("gem_100", "inapp", "100 gems", 990000, "USD");
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // AppsFlyer's attribution of this install arrives (played through its stand-in).
            AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(
                    Collections.singletonMap("af_status", "Organic"));
            long deadline = System.currentTimeMillis() + 60000;
            for (int answered = 0; answered < CALLS; ) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("the SDK answered " + answered + " of " + CALLS + " calls");
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (ExampleGameActivity.RESULTS.poll(100, TimeUnit.MILLISECONDS) != null) {
                    answered++;
                }
            }
            game.pause().stop().destroy();
            System.out.println("example game finished");
        } finally {
            server.stop();
        }
    }
}
