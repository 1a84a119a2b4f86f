// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerConversionListener), pre-5.x callbacks.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
