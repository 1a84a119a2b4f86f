/*
 * Checks that the SDK's tracking calls land in the events the analytics classes record. The game
 * version and server code reach AppsFlyer. A game purchase event reaches both AppsFlyer and
 * Firebase, and the Google and Facebook events carry the user id. The AppsFlyer conversion
 * listener's success and failure answers reach the game's ad-channel callback. Assertions read the
 * recorded event lists, so the order of calls matters: lastFirebase always means the event logged
 * by the most recent call.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.MonitorTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalTrackingTest extends MonitorTestBase {

    /**
     * Returns the tail of the Firebase events list, which the preceding api call appended to; it
     * throws IndexOutOfBoundsException if nothing was logged yet.
     */
    private static FirebaseAnalytics.Event lastFirebase() {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).events;
        return events.get(events.size() - 1);
    }

    @Test
    public void gameCallsReachTheirSinks() throws Exception {
        // The version must be set first: the add_server event checked next reads gameVersion from
        // it, and so does the Google event later.
        api.sqSDKSetGameVersion("1.2.3");
        api.sqSDKReportServerCode(activity, "s1");
        assertEquals("1.2.3", appsFlyer("custom_sdk_func", "add_server").get(0).getString("gameVersion"));

        // Arguments are currency, amount and event name. AppsFlyer gets an event named gem_100
        // whose values map USD to 0.99, while Firebase logs an event named after the currency with
        // the amount under that same key.
        api.sqSDKTrackGameEvent("USD", "0.99", "gem_100");
        AppsFlyerLib.Event af = AppsFlyerLib.getInstance().events.stream().filter(e -> e.name.equals("gem_100")).findFirst().get();
        assertEquals("0.99", af.values.get("USD"));
        assertEquals("USD", lastFirebase().name);
        assertEquals("0.99", lastFirebase().params.getString("USD"));

        api.sqSDKReportGoogleEvent(activity, "tutorial_done", "u42");
        assertEquals("tutorial_done", lastFirebase().name);
        assertEquals("1.2.3", lastFirebase().params.getString("gameVersion"));
        assertEquals("u42", FirebaseAnalytics.getInstance(activity).userId);

        api.sqSDKReportFacebookEvent(activity, "fb_mobile_purchase", 4.99, "u42");
        // get(0) relies on this being the first Facebook event logged in the test.
        AppEventsLogger.Event fb = AppEventsLogger.events.get(0);
        assertEquals("fb_mobile_purchase", fb.name);
        assertEquals(4.99, fb.valueToSum, 0);
        assertEquals("u42", fb.params.getString("userId"));
    }

    @Test
    public void adChannelDataReachesTheGameCallback() {
        final List<String> answers = new ArrayList<>();
        api.sqSDKSetAdChannelDataCallback(activity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                answers.add(code + " " + result);
            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("media_source", "ads");
        // The listener is driven directly: success answers code 1 with the data map, failure
        // answers code 0 with the reason under msg, and the list keeps them in that order.
        AppsFlyerLib.getInstance().conversionListener.onInstallConversionDataLoaded(data);
        AppsFlyerLib.getInstance().conversionListener.onInstallConversionFailure("timeout");
        assertEquals("[1 {media_source=ads}, 0 {msg=timeout}]", answers.toString());
    }
}
