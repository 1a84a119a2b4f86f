package com.lanrato.riversdk.component.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The outside platforms (sign-in, share, store), one {@link PlatformConfig} per platform. A config
 * counts as configured once its set method has been called with its keys; the stand-ins need no key.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, FACEBOOK, TWITTER, LINE, NAVER, KAKAO, ONESTORE, THIRD_PARTY, HUAWEI
    }

    public static final Map<Platform, PlatformConfig> configs = new HashMap<>();

    static {
        init();
    }

    /**
     * Adds an empty config for every platform that has none yet.
     */
    public static synchronized void init() {
        for (Platform platform : Platform.values()) {
            if (!configs.containsKey(platform)) {
                configs.put(platform, new PlatformConfig(platform));
            }
        }
    }

    /**
     * Forgets every config, so each platform is configured again on its next use.
     */
    public static synchronized void reset() {
        configs.clear();
        init();
    }

    public static void setGooglePlay(String serverClientId, int logonStatus) {
        configs.get(Platform.GOOGLEPLAY).configured = true;
    }

    /**
     * Google Play billing's licence key; the billing stand-in checks none.
     */
    public static void setGooglePlayKey(String billingKey) {
    }

    public static void setFacebook(String appId) {
        configs.get(Platform.FACEBOOK).configured = true;
    }

    public static void setTwitter(String consumerKey, String consumerSecret, boolean debug) {
        configs.get(Platform.TWITTER).configured = true;
    }

    public static void setLine(String channelId) {
        configs.get(Platform.LINE).configured = true;
    }

    public static void setNaver(String cafeId, String clientId, String clientSecret, String signHash) {
        configs.get(Platform.NAVER).configured = true;
    }

    /**
     * Kakao has no key in the SDK's config; only the flag is set.
     */
    public static void setKakao() {
        configs.get(Platform.KAKAO).configured = true;
    }

    public static void setOneStore(String appId, String appKey) {
        configs.get(Platform.ONESTORE).configured = true;
    }

    public static class PlatformConfig {
        private final Platform platform;
        private boolean configured;

        public PlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }

        public boolean isConfigured() {
            return configured;
        }
    }
}
