package com.lanrato.riversdk.core.config;

/**
 * The SDK's debug flag, set from the manifest's "RiverSDK.DebugMode" at start.
 */
public class LogConfig {

    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
    }

    public static boolean isDebug() {
        return debugMode;
    }
}
