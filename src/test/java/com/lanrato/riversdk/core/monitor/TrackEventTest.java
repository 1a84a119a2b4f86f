/*
 * Checks what the monitor sends to AppsFlyer for SDK calls and failures. It covers the sdk_init
 * report made while the SDK starts, an add_server report built from a role Bundle, purchase and
 * web-page load failures, and per-request network statistics taken from NetRequestManager traffic.
 * Each check parses the JSON that appsFlyer finds under an event's key.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.TypedCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TrackEventTest extends MonitorTestBase {

    @Test
    public void sdkInitReachesAppsFlyerWithPublicParamsAndIsRecorded() throws Exception {
        List<JSONObject> inits = appsFlyer("custom_sdk_func", "sdk_init");
        assertEquals(1, inits.size());
        JSONObject p = inits.get(0);
        SdkInformation info = SdkInformation.getInstance();
        assertEquals(info.getConfigMap().getStringData("PRODUCTID"), p.getString("gameId"));
        assertEquals(info.getDeviceId(), p.getString("devicePlate"));
        assertEquals(info.getPlatformVersionCode(), p.getString("sdkVersion"));
        assertEquals("1", p.getString("isFirst"));
        Locale locale = DeviceUtils.getDefaultLocale();
        assertEquals(locale.getLanguage(), p.getString("language"));
        assertEquals(locale.getCountry(), p.getString("country"));
        assertEquals(TimeZone.getDefault().getID(), p.getString("timeZone"));
        assertEquals(info.getScreenResolution(), p.getString("ratio"));
        // optString with a null fallback gives null only when play_id is absent, so any value
        // passes.
        assertNotNull(p.optString("play_id", null));
        // The event name is also stored as reported in EventDao.
        assertTrue(EventDao.getInstance().hasReportedEvent(activity, "custom_sdk_func"));
    }

    @Test
    public void addServerCarriesTheRoleAndOnlyTheGivenExtras() throws Exception {
        Bundle role = new Bundle();
        role.putString("serverId", "s7");
        role.putString("roleId", "r1");
        role.putString("roleName", "Ann");
        role.putString("diamonds", "50");
        api.sqSDKReportServerCode(activity, role);

        JSONObject p = appsFlyer("custom_sdk_func", "add_server").get(0);
        assertEquals("s7", p.getString("serverId"));
        assertEquals("Ann", p.getString("roleName"));
        assertEquals("50", p.getString("diamonds"));
        // vipLevel was never put into the Bundle, so no key for it may appear; roleId is given but
        // not checked.
        assertFalse(p.has("vipLevel"));
    }

    /**
     * Collects the url of each network statistic; an entry without one adds "".
     */
    private static List<String> networkUrls() {
        List<String> urls = new ArrayList<>();
        for (JSONObject p : appsFlyer("custom_sdk_statistics", "network")) {
            urls.add(p.optString("url"));
        }
        return urls;
    }

    @Test
    public void failureAndLoadTimeEventsAreCleanedAndFiltered() throws Exception {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setProductId("gem_100");
        purchase.setReward("1");
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchase, PlatformInfo.Platform.THIRD_PARTY, 20001, "said \"no\"\n");
        JSONObject failed = appsFlyer("custom_sdk_failed", "pre_register").get(0);
        assertEquals("THIRD_PARTY", failed.getString("type"));
        assertEquals("20001", failed.getString("errorCode"));
        // Each quote and the newline become a space, so said, space, quote, no, quote, newline
        // turns into "said  no  ".
        assertEquals("said  no  ", failed.getString("msg"));

        RiverDataMonitor.getInstance().trackWebLoadError("http://h/page?token=1", "net::ERR", -2);
        JSONObject web = appsFlyer("custom_sdk_failed", "webview").get(0);
        // The query string is cut from the reported url, and the error code stays a number.
        assertEquals("http://h/page", web.getString("url"));
        assertEquals(-2, web.getInt("errorCode"));

        // sqSDKInit's install report went through the client's interceptor; log uploads are left out.
        await(() -> networkUrls().contains(ApiPaths.url(ApiPaths.INSTALL_REPORT)));
        // A one-element array lets the anonymous callback count, since captured locals must be
        // effectively final.
        final int[] answers = {0};
        TypedCallback<JSONObject> counting = new TypedCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                answers[0]++;
            }

            @Override
            public void callbackError(String errorMessage) {
                answers[0]++;
            }
        };
        NetRequestManager.getInstance().getRequest(activity, ApiPaths.getSdkInitUrl() + "createUpload?a=1", null, counting);
        // The test expects this loopback port to refuse the connection, putting a ConnectException
        // into the failure message.
        NetRequestManager.getInstance().getRequest(activity, "http://127.0.0.1:1/down?a=1", null, counting);
        // Success and error both count, so reaching two means both requests have ended, whatever
        // their outcome.
        await(() -> answers[0] == 2);
        // Neither request may leave a network statistic whose url contains ApiPaths.SDK_LOG.
        assertFalse(networkUrls().toString().contains(ApiPaths.SDK_LOG));
        JSONObject down = appsFlyer("custom_sdk_failed", "network").get(0);
        // The failed request is reported under custom_sdk_failed with its query cut off.
        assertEquals("http://127.0.0.1:1/down", down.getString("url"));
        assertTrue(down.getString("msg").contains("ConnectException"));
    }
}
