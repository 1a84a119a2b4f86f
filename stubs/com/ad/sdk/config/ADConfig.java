// Stand-in for the in-house ad SDK (com.ad.sdk.config.ADConfig): the AppsFlyer settings given.
package com.ad.sdk.config;

public class ADConfig {

    private boolean appsFlyerEnabled;
    private String appsFlyerDevKey;
    private String senderId;

    public ADConfig setAppsFlyer(boolean enabled, String devKey, String senderId) {
        this.appsFlyerEnabled = enabled;
        this.appsFlyerDevKey = devKey;
        this.senderId = senderId;
        return this;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public String getSenderId() {
        return senderId;
    }
}
