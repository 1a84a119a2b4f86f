/*
 * Fixed key names for the URL, media source, event and data parameters in deep links.
 */
package com.lanrato.riversdk.core.share;

/**
 * 用于设置各渠道deeplink中的参数名
 */
public class DeepLinkParams {
    public static final String DEEPLINK_URL = "deeplink_url";
    public static final String MEDIA_SOURCE = "media_source";
    public static final String EVENT = "event";
    public static final String DATA = "data";
}
