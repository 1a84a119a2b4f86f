/*
 * Tests RemoteConfigManager's event rules. The first test sets single and multi conditions through
 * remote config at init, then sends level and purchase events and counts the Firebase events. The
 * second test saves a dollar rule and checks one_dollar counts for USD only while the rule is on.
 * The third checks that prediction events follow remote booleans and report once.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.monitor.MonitorTestBase;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.junit.Test;

public class RemoteConfigManagerTest extends MonitorTestBase {

    private void save(String json) {
        // Test JSON is written with single quotes and turned into double quotes before saving.
        RemoteConfigManager.getInstance().saveConditionEvent(activity, json.replace('\'', '"'));
    }

    @Test
    public void conditionsFetchedAtInitReportTheirEvents() throws Exception {
        FirebaseRemoteConfig.getInstance().remoteValues.put(RemoteConfigManager.getConditionKey(activity),
                ("{'isWork':'1','single':[{'eventName':'level','condition':'10','reportName':'lv10','repeat':'0'},"
                + "{'eventName':'first_purchase','condition':'lv10','reportName':'payer_lv10','repeat':'1'}],"
                + "'multi':[{'conditions':['first_purchase','lv10'],'reportName':'payer'}]}").replace('\'', '"'));
        api.sqSDKInit(activity);
        // The manager instance is cleared after init, and the counts below are still expected from
        // the instance built next.
        clear(RemoteConfigManager.class, "instance");
        RiverDataMonitor monitor = RiverDataMonitor.getInstance();

        // Level 9 is below the condition of 10, so lv10 must not fire.
        monitor.trackGameEvent("lvup", "level", "9");
        assertEquals(0, firebase("lv10"));
        monitor.trackGameEvent("lvup", "level", "12");
        monitor.trackGameEvent("lvup", "level", "15");
        // Levels 12 and 15 both meet the condition, but lv10 counts once because repeat is 0.
        assertEquals(1, firebase("lv10"));
        assertEquals(0, firebase("payer"));

        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setProductId("gem_100");
        monitor.trackFirstPurchase(purchase);
        // First purchase with lv10 met fires payer_lv10, and with both first_purchase and lv10
        // done the multi rule fires payer.
        assertEquals(1, firebase("payer_lv10"));
        assertEquals(1, firebase("payer"));
    }

    @Test
    public void usdGameEventsSendOneDollarCeilOfDollarsOverBaseWhileSwitchedOn() throws Exception {
        save("{'dollar':{'isWork':'1','base':'2'}}");
        api.sqSDKTrackGameEvent("USD", "4.99", "gem_500");
        // 4.99 over base 2 is 2.495, whose ceiling is 3, so one_dollar is counted 3 times.
        await(() -> firebase("one_dollar") == 3);
        api.sqSDKTrackGameEvent("KRW", "5000", "gem_500");
        save("{'dollar':{'isWork':'0','base':'2'}}");
        api.sqSDKTrackGameEvent("USD", "9.99", "gem_1000");
        settle();
        // KRW is not counted, and once isWork is 0 the USD event adds nothing, so the count stays
        // 3.
        assertEquals(3, firebase("one_dollar"));
    }

    @Test
    public void predictionEventsFollowTheRemoteBooleans() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.remoteValues.put("will_pay", "true");
        config.remoteValues.put("will_churn", "false");
        config.fetchAndActivate();
        RemoteConfigManager manager = RemoteConfigManager.getInstance();

        String checks = "[{'eventName':'will_pay','reportName':'pred_pay','repeat':'0'},{'eventName':'will_churn','reportName':'pred_churn'}]";
        manager.checkPredictionEvents(activity, checks.replace('\'', '"'));
        manager.checkPredictionEvents(activity, checks.replace('\'', '"'));
        // Two checks give pred_pay once because repeat is 0; will_churn is false, so pred_churn
        // never fires.
        assertEquals(1, firebase("pred_pay"));
        assertEquals(0, firebase("pred_churn"));

        // An empty list of report names sends nothing.
        manager.reportPredictionEvents(activity, "[['will_pay'],[]]".replace('\'', '"'));
        manager.reportPredictionEvents(activity, "[['will_pay','will_churn'],['rp_pay','rp_churn']]".replace('\'', '"'));
        // Names pair with report names by position; only will_pay is true, so only rp_pay is sent.
        assertEquals(1, firebase("rp_pay"));
        assertEquals(0, firebase("rp_churn"));
    }
}
