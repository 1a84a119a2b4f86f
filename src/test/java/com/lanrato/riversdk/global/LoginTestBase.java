package com.lanrato.riversdk.global;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.server.GameServer;
import com.lanrato.riversdk.stubs.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Server stand-in, a game Activity, a GlobalSDKApi and a clean account for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {

    /** One SDKCallback answer. */
    static class Result extends SDKCallback {
        int code;
        Map<String, String> map;

        @Override
        public void onResult(int code, Map<String, String> result) {
            this.code = code;
            this.map = result;
        }
    }

    interface Call {
        void run(Activity activity, SDKCallback callback);
    }

    protected GameServer server;
    protected Activity activity;
    protected GlobalSDKApi api;
    protected DataMap config;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(0);
        ApiPaths.SDK_DOMAIN = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        forgetMemory();
        api = new GlobalSDKApi();
        api.sqSDKInit(activity, null);
        SdkInformation.getInstance().getDataBundle().putBoolData("RiverSDK.LoginClose", false);
        config = SdkInformation.getInstance().getConfigMap();
        config.putData("FACEBOOK_APP_ID", "1000000000");
        PlatformInfo.reset();
        SignInService.reset();
        GlobalLoginManager.getInstance().setSwitchAccountCallback(null);
        GlobalLoginManager.getInstance().setBindCallback(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Drops what UserInformation holds in memory, as a restart does; storage stays. */
    protected static void forgetMemory() {
        try {
            Field f = UserInformation.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected Result call(Call c) {
        Result r = callNoWait(c);
        await(r);
        return r;
    }

    protected Result callNoWait(Call c) {
        Result r = new Result();
        c.run(activity, r);
        settle();
        return r;
    }

    protected static void await(final Result r) {
        awaitUntil(() -> r.map != null);
    }

    protected static void awaitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Runs what is posted, and waits a little for anything sent. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
