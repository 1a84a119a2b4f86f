/*
 * Base for login tests. Before each test it starts the SDK, clears the login-closed flag and puts
 * a Facebook app id into the config. It also resets platform and sign-in state and drops the login
 * manager's switch-account and bind callbacks, so callbacks from an earlier test cannot fire.
 * call() runs an api call with a fresh Result, settles and waits until the callback has answered.
 * callNoWait returns after settling even if no answer has come yet.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.stubs.SignInService;

import org.junit.Before;

import java.util.Map;

/** A started SDK with a clean account and sign-in stand-in. */
public abstract class LoginTestBase extends SdkTestBase {

    /** One SDKCallback answer. */
    static class Result extends SDKCallback {
        /**
         * Holds the latest answer; await treats a non-null map as answered, so an answer with a
         * null map would never count.
         */
        int code;
        Map<String, String> map;

        @Override
        public void onResult(int code, Map<String, String> result) {
            this.code = code;
            this.map = result;
        }
    }

    /**
     * An api call shaped as activity plus callback, so tests can pass lambdas or method
     * references.
     */
    interface Call {
        void run(Activity activity, SDKCallback callback);
    }

    protected DataMap config;

    @Before
    public void startLogin() {
        initSdk();
        SdkInformation.getInstance().getDataBundle().putBoolData("RiverSDK.LoginClose", false);
        config = SdkInformation.getInstance().getConfigMap();
        config.putData("FACEBOOK_APP_ID", "1000000000");
        PlatformInfo.reset();
        SignInService.reset();
        GlobalLoginManager.getInstance().setSwitchAccountCallback(null);
        GlobalLoginManager.getInstance().setBindCallback(null);
    }

    /** Drops what UserInformation holds in memory, as a restart does; storage stays. */
    protected static void forgetMemory() {
        clear(UserInformation.class, "instance");
    }

    protected Result call(Call c) {
        Result r = callNoWait(c);
        await(r);
        return r;
    }

    /**
     * r.map stays null until the callback answers, which lets tests inspect state before the
     * answer arrives.
     */
    protected Result callNoWait(Call c) {
        Result r = new Result();
        c.run(activity, r);
        settle();
        return r;
    }

    protected static void await(final Result r) {
        await(() -> r.map != null);
    }
}
