// Stand-in for the AppsFlyer SDK (com.appsflyer.AFLogger): only the log levels.
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        VERBOSE
    }
}
