// Stand-in for the in-house ad SDK (com.ad.sdk.config.ADConfig): whether AppsFlyer is enabled.
package com.ad.sdk.config;

public class ADConfig {

    private boolean appsFlyerEnabled;

    public ADConfig setAppsFlyer(boolean enabled, String devKey, String senderId) {
        this.appsFlyerEnabled = enabled;
        return this;
    }

    public boolean isAppsFlyerEnabled() {
        return appsFlyerEnabled;
    }
}
