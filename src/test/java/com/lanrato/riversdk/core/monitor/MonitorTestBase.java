package com.lanrato.riversdk.core.monitor;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.SdkTestBase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** A started SDK, with lookups in what the tracking stand-ins kept. */
public abstract class MonitorTestBase extends SdkTestBase {

    @Before
    public void startMonitor() {
        initSdk();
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
}
