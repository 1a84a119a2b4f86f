/*
 * Hooks the example game's Application into the SDK. Each lifecycle callback first runs the
 * framework's own handling, then passes the same application and arguments to one
 * RiverSDKApplicationProxy. The exception is attachBaseContext, where the proxy sees the base
 * context first.
 */
package com.lanrato.riversdk.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The example game's Application: it forwards its callbacks to the SDK's proxy.
 */
public class ExampleApplication extends Application {

    private final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // The proxy may return a different Context, and whatever it returns is what the framework
        // attaches as this application's base.
        super.attachBaseContext(proxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        proxy.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        proxy.onTrimMemory(this, level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        proxy.onTerminate(this);
    }
}
