package com.lanrato.riversdk.component.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys of the outside platforms (sign-in, share, store), one {@link PlatformConfig} per platform.
 * A config counts as configured once its set method has been called with its keys.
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
     * Drops every key, so each platform is configured again on its next use.
     */
    public static synchronized void reset() {
        configs.clear();
        init();
    }

    /**
     * Google sign-in: the server client id and the logon status when it was configured.
     */
    public static void setGooglePlay(String serverClientId, int logonStatus) {
        PlatformConfig config = configs.get(Platform.GOOGLEPLAY);
        config.appId = serverClientId;
        config.status = logonStatus;
        config.configured = true;
    }

    /**
     * Google Play billing's licence key, kept apart from the sign-in client id.
     */
    public static void setGooglePlayKey(String billingKey) {
        configs.get(Platform.GOOGLEPLAY).appKey = billingKey;
    }

    public static void setFacebook(String appId) {
        PlatformConfig config = configs.get(Platform.FACEBOOK);
        config.appId = appId;
        config.configured = true;
    }

    public static void setTwitter(String consumerKey, String consumerSecret, boolean debug) {
        PlatformConfig config = configs.get(Platform.TWITTER);
        config.appKey = consumerKey;
        config.appSecret = consumerSecret;
        config.debug = debug;
        config.configured = true;
    }

    public static void setLine(String channelId) {
        PlatformConfig config = configs.get(Platform.LINE);
        config.appId = channelId;
        config.configured = true;
    }

    public static void setNaver(String cafeId, String clientId, String clientSecret, String signHash) {
        PlatformConfig config = configs.get(Platform.NAVER);
        config.extra = cafeId;
        config.appId = clientId;
        config.appSecret = clientSecret;
        config.signHash = signHash;
        config.configured = true;
    }

    /**
     * Kakao has no key in the SDK's config; only the flag is set.
     */
    public static void setKakao() {
        configs.get(Platform.KAKAO).configured = true;
    }

    public static void setOneStore(String appId, String appKey) {
        PlatformConfig config = configs.get(Platform.ONESTORE);
        config.appId = appId;
        config.appKey = appKey;
        config.configured = true;
    }

    public static class PlatformConfig {
        private final Platform platform;
        private String appId;
        private String appKey;
        private String appSecret;
        private String signHash;
        private String extra;
        private int status;
        private boolean debug;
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

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getSignHash() {
            return signHash;
        }

        public String getExtra() {
            return extra;
        }

        public int getStatus() {
            return status;
        }

        public boolean isDebug() {
            return debug;
        }
    }
}
