/*
 * Process-wide router holder, created lazily with double-checked locking. init keeps only the
 * application context of the first non-null context, and isInitialized reports whether that has
 * happened.
 */
package com.lanrato.riversdk.router;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The in-app router; set up once at start with the application context.
 */
public class RouterManager {

    private static final String TAG = "RouterManager";

    /**
     * Volatile so that a thread skipping the lock still sees a fully built instance.
     */
    private static volatile RouterManager instance;

    private Context context;

    private RouterManager() {
    }

    public static RouterManager getInstance() {
        if (instance == null) {
            synchronized (RouterManager.class) {
                if (instance == null) {
                    instance = new RouterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Later calls keep the first context.
     */
    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            // The application context is stored so the router never keeps an Activity alive.
            this.context = context.getApplicationContext();
            LogHelper.i(TAG, "init");
        }
    }

    public synchronized boolean isInitialized() {
        return context != null;
    }
}
