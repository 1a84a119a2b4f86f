package com.lanrato.riversdk.core.webveiew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Server stand-in on a free port, the SDK pointed at it, the SDK's application proxy started. */
public abstract class WebTestSupport {

    protected GameServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
        app = RuntimeEnvironment.getApplication();
        new RiverSDKApplicationProxy().onCreate(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs main-looper work until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
