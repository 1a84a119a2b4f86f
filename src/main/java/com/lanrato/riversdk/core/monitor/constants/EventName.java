/*
 * Event names passed as the first argument of trackEvent; web operations are reported under
 * CUSTOM_SDK_UI.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * log eventname
 *
 *
 */

public class EventName {
    public static final String CUSTOM_SDK_FUNC = "custom_sdk_func";
    public static final String CUSTOM_SDK_UI = "custom_sdk_ui";
    public static final String CUSTOM_SDK_STATISTICS = "custom_sdk_statistics";
    public static final String CUSTOM_SDK_FAILED = "custom_sdk_failed";
    public static final String CUSTOM_SDK_AD = "custom_sdk_ad";
}
