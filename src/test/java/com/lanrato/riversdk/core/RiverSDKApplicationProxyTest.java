/*
 * Tests application start through RiverSDKApplicationProxy. The first test checks that the
 * platform, router and monitor are set up, and that the current Activity follows Activity
 * lifecycles. The other tests check that the game's language code is applied to the context
 * returned from attachBaseContext. One case uses a language set directly, and the other uses a
 * language set in an earlier run and read back in a fresh process.
 */
package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.router.RouterManager;
import com.lanrato.riversdk.router.config.RouterConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

public class RiverSDKApplicationProxyTest extends SdkTestBase {

    @Test
    public void appStartRunsPlatformRouterMonitorAndTracksActivities() throws Exception {
        assertSame(app, RiverSDKApplicationProxy.getApplication());
        // GlobalSDKApplication.onCreate (made by SdkLoader for "global") ran initDebug.
        assertEquals("GlobalSDK", LogHelper.LOG_TAG);
        // The router may finish setting up after start returns, so the test polls before
        // asserting.
        await(() -> RouterManager.getInstance().isInitialized());
        assertTrue(RouterManager.getInstance().isInitialized());
        assertNotNull(RouterConfig.getInstance().getExecutor());
        // Firebase analytics must have a real handler, not the empty one returned when a provider
        // is not set up.
        assertFalse(RiverDataMonitor.getInstance().withAnalytics(AnalyticsProvider.FIREBASE) instanceof EmptyCustomEventHandler);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());
        assertTrue(RiverSDKApplicationProxy.currentActivityInForeground());
        // Pausing clears the foreground flag but keeps the Activity as current.
        controller.pause();
        assertFalse(RiverSDKApplicationProxy.currentActivityInForeground());
        assertSame(activity, RiverSDKApplicationProxy.getCurrentActivity());
        controller.resume();
        // A newer resumed Activity stays current when an older one goes away.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Destroying the older Activity must not clear or replace the current one while a newer
        // one is resumed.
        controller.pause().stop().destroy();
        assertSame(second.get(), RiverSDKApplicationProxy.getCurrentActivity());
        assertTrue(RiverSDKApplicationProxy.currentActivityInForeground());
        second.pause().stop().destroy();
        // Once the last Activity is destroyed, no current Activity remains.
        assertNull(RiverSDKApplicationProxy.getCurrentActivity());
    }

    @Test
    public void attachAppliesTheGameLanguage() {
        // SDKConfig.LANGUAGE is static, so the finally block puts it back to "0" and keeps other
        // tests from seeing code 8.
        SDKConfig.LANGUAGE = "8";
        try {
            Context context = new RiverSDKApplicationProxy().attachBaseContext(app, app.getBaseContext());
            // The test expects language code 8 to be stored as the SDK locale and to map to
            // Locale.JAPAN.
            assertEquals(8, UserInformation.getInstance().getSdkLocale());
            assertEquals(Locale.JAPAN, context.getResources().getConfiguration().getLocales().get(0));
        } finally {
            SDKConfig.LANGUAGE = "0";
            UserInformation.getInstance().setSdkLocale(0);
        }
    }

    @Test
    public void languageTheGameSetHoldsAtTheNextStart() {
        // The language is set through the API, then the game Activity and the UserInformation
        // singleton are dropped to imitate a process restart.
        api.sqSDKSetLocalLanguage(activity, 8);
        game.pause().stop().destroy();
        clear(UserInformation.class, "instance");
        // A new process: no Activity, and the attaching application's base has no application yet.
        Context base = new ContextWrapper(app.getBaseContext()) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        Context context = new RiverSDKApplicationProxy().attachBaseContext(app, base);
        assertEquals(Locale.JAPAN, context.getResources().getConfiguration().getLocales().get(0));
    }
}
