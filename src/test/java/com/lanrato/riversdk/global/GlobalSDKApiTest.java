/*
 * Checks the basic SDK API calls against the test server. sqSDKInit fills SdkInformation from the
 * config, sets up AesKeyManager, tracks sdk_init, answers 1, and reports the install in the
 * background. A new RequestEntity collects device facts under fixed keys. sqSDKSetLocalLanguage
 * moves both the activity locale and the application locale. The three sqSDKReportServerCode
 * overloads store role data in UserInformation and track add_server. tracked collects the JSON of
 * AppsFlyer custom_sdk_func events for one action.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.encrypt.AesUtil;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.ad.AdPlugin;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.AesKeyManager;
import com.lanrato.riversdk.server.CoreRoutes;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GlobalSDKApiTest extends SdkTestBase {

    @Test
    public void initFillsStoresReportsInstallAndAnswersOne() throws Exception {
        // Starts at -1, so if the callback never runs the assertion below fails.
        final int[] code = {-1};
        api.sqSDKInit(activity, new SDKCallback() {
            @Override
            public void onResult(int c, Map<String, String> result) {
                code[0] = c;
            }
        });
        // The check runs right after the call without waiting, so init answers 1 synchronously.
        assertEquals(1, code[0]);
        SdkInformation info = SdkInformation.getInstance();
        assertEquals("1001", info.getConfigMap().getStringData("PRODUCTID"));
        assertEquals("global", info.getPlatformCode());
        assertEquals("100", info.getPlatformVersionCode());
        assertEquals("1.0.0", info.getPlatformVersionName());
        assertFalse(info.getDeviceUuid().isEmpty());
        assertEquals("googleplay", info.getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        // Output from AesKeyManager must decrypt back to "x" through AesUtil under the key given
        // here.
        assertEquals("x", AesUtil.decrypt(AesKeyManager.getInstance().encrypt("x"), "0123456789abcdef"));
        // Exactly one sdk_init event is tracked for the single init.
        assertEquals(1, tracked("sdk_init").size());

        // Waits for the first-run flag, which is written once the server has answered the install
        // report.
        await(() -> SpUtils.get(activity, SpUtils.DEFAULT_FILE, AdPlugin.FIRST_RUN_FLAG_KEY, false));
        List<CoreRoutes.Report> reports = CoreRoutes.installReports(server);
        assertEquals(1, reports.size());
        // The single install report is marked as a first run.
        assertTrue(reports.get(0).first);
        // The server's result 1 was taken: later starts are no longer first runs.
        assertTrue(SpUtils.get(activity, SpUtils.DEFAULT_FILE, AdPlugin.FIRST_RUN_FLAG_KEY, false));
    }

    @Test
    public void everyRequestCarriesTheDeviceFactsUnderTheirOwnKeys() {
        initSdk();
        // A battery capacity of 57 in the shadow BatteryManager must appear as the string "57".
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        SdkInformation info = SdkInformation.getInstance();
        // A new RequestEntity fills in the device facts when it is constructed, with no further
        // calls.
        RequestEntity params = new RequestEntity();
        assertEquals(info.getMacAddress(), params.get("mac"));
        assertEquals(info.getNetworkType(), params.get("netType"));
        assertEquals(Build.MODEL, params.get("phoneModel"));
        assertEquals(info.getAndroidId(), params.get("ueAndroidId"));
        assertEquals("en", params.get("language"));
        assertEquals("US", params.get("country"));
        assertEquals(TimeZone.getDefault().getID(), params.get("timeZone"));
        assertEquals("57", params.get("battery"));
        assertEquals(info.getScreenResolution(), params.get("ratio"));
    }

    @Test
    public void setLocalLanguageMovesActivityAndApplicationLocale() {
        Locale device = Locale.getDefault();
        // Code 8 is expected to select Locale.JAPAN and the app language "jp", in both the
        // activity resources and the application resources.
        api.sqSDKSetLocalLanguage(activity, 8);
        assertEquals(Locale.JAPAN, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.JAPAN, activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        assertEquals("jp", UserInformation.getInstance().getAppLanguage());
        // An unknown code gives the device language back.
        api.sqSDKSetLocalLanguage(activity, 99);
        assertEquals(device, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(device.getLanguage(), UserInformation.getInstance().getAppLanguage());
    }

    @Test
    public void reportServerCodeStoresRoleAndTracksAddServer() throws Exception {
        UserInformation user = UserInformation.getInstance();
        api.sqSDKReportServerCode(activity, "s1");
        assertEquals("s1", user.getServerCode());
        // The four-argument overload also stores the role name.
        api.sqSDKReportServerCode(activity, "s2", "Hero", "r2");
        assertEquals("s2", user.getServerCode());
        assertEquals("Hero", user.getRoleName());
        Bundle params = new Bundle();
        params.putString(RequestEntity.SERVERID, "s3");
        params.putString(RequestEntity.ROLEID, "r3");
        params.putString(RequestEntity.ROLENAME, "Mage");
        params.putString(RequestEntity.ROLELEVEL, "9");
        // The Bundle overload reads the server id, role id, role name and role level from the
        // RequestEntity keys.
        api.sqSDKReportServerCode(activity, params);
        assertEquals("s3", user.getServerCode());
        assertEquals("r3", user.getRoleId());
        assertEquals("Mage", user.getRoleName());
        assertEquals("9", user.getRoleLevel());
        List<String> servers = new ArrayList<>();
        // Each report tracks one add_server event in call order, so the server ids come back as
        // s1, s2, s3.
        for (String json : tracked("add_server")) {
            servers.add(new JSONObject(json).getString("serverId"));
        }
        assertEquals(Arrays.asList("s1", "s2", "s3"), servers);
    }

    /** The JSON of each custom_sdk_func event tracked under that action. */
    private List<String> tracked(String action) {
        List<String> found = new ArrayList<>();
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().events) {
            // Only custom_sdk_func events that carry the given action key count, and the value
            // under that key is taken as the event's JSON.
            if ("custom_sdk_func".equals(event.name) && event.values.containsKey(action)) {
                found.add(String.valueOf(event.values.get(action)));
            }
        }
        return found;
    }
}
