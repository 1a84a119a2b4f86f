package com.lanrato.riversdk.common.log.config;

/**
 * Where LogHelper writes its log files: one folder, set by LogHelper.init.
 */
public class LogConfig {
    private static volatile String logPath = "";

    public static String getLogPath() {
        return logPath;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }
}
