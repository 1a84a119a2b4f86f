package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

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
        assertNotNull(p.optString("play_id", null));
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
        assertFalse(p.has("vipLevel"));
    }
}
