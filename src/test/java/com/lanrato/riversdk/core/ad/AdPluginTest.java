/*
 * Tests AdPlugin's install and activity reporting. The first test checks that init set up the ad,
 * attribution and social SDKs and sent the first-run install report. It then moves the stored
 * install time back and starts again to get a non-first report and an activeDays event. The second
 * test checks that a report the server does not accept is tried exactly three times and leaves the
 * first-run flag unset.
 */
package com.lanrato.riversdk.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ad.sdk.ADManager;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.MonitorTestBase;
import com.lanrato.riversdk.server.CoreRoutes;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AdPluginTest extends MonitorTestBase {

    /**
     * The first-run flag is false until the install report succeeds, so tests poll on it.
     */
    private boolean firstRunFlag() {
        return SpUtils.get(activity, SpUtils.DEFAULT_FILE, AdPlugin.FIRST_RUN_FLAG_KEY, false);
    }

    /** The game is started again, as in a new process. */
    private void relaunch() throws Exception {
        // requestTask is cleared so that init schedules its reporting again, as it would in a new
        // process.
        clear(TrackerManager.class, "requestTask");
        api.sqSDKInit(activity, null);
    }

    @Test
    public void firstRunReportsTheInstallAndLaterRunsTheActiveDays() throws Exception {
        DataMap config = SdkInformation.getInstance().getConfigMap();
        assertEquals(config.getStringData("APPFLYER_KEY"), AppsFlyerLib.getInstance().devKey);
        assertTrue(ADManager.getInstance().createdActivities.contains(activity));
        assertTrue(AppEventsLogger.activatedAppIds.contains(config.getStringData("FACEBOOK_APP_ID")));
        await(this::firstRunFlag);
        // The first install report is marked first; the report after relaunch must not be.
        assertTrue(CoreRoutes.installReports(server).get(0).first);

        // With the install time set two days back, the test expects the activeDays_3 event once.
        SpUtils.put(activity, AdPlugin.AD_TAG, AdPlugin.INSTALL_TIME_KEY, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        relaunch();
        await(() -> CoreRoutes.installReports(server).size() == 2);
        assertFalse(CoreRoutes.installReports(server).get(1).first);
        assertEquals(1, firebase("activeDays_3"));
    }

    @Test
    public void anInstallReportNotAcceptedIsTriedThreeTimesAndLeavesTheFlag() throws Exception {
        await(this::firstRunFlag);
        final AtomicInteger posts = new AtomicInteger();
        // An answer with result 0 is not accepted, so the plugin retries.
        server.route(ApiPaths.INSTALL_REPORT, request -> {
            posts.incrementAndGet();
            return "{\"result\":0}";
        });
        // The flag is reset so that relaunch treats this as a first run again.
        SpUtils.put(activity, SpUtils.DEFAULT_FILE, AdPlugin.FIRST_RUN_FLAG_KEY, false);
        relaunch();
        await(() -> posts.get() == 3);
        // settle gives time for any fourth attempt, so the count of exactly 3 proves the retries
        // stop.
        settle();
        assertEquals(3, posts.get());
        assertFalse(firstRunFlag());
    }
}
