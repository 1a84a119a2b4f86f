/*
 * Process-wide holder for the executor the router's routes run on, created lazily with
 * double-checked locking. getExecutor returns null until init runs.
 */
package com.lanrato.riversdk.router.config;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.ExecutorService;

/**
 * The router's settings: the thread pool its routes run on.
 */
public class RouterConfig {

    private static final String TAG = "RouterConfig";

    private static volatile RouterConfig instance;

    private ExecutorService executor;

    private RouterConfig() {
    }

    public static RouterConfig getInstance() {
        if (instance == null) {
            synchronized (RouterConfig.class) {
                if (instance == null) {
                    instance = new RouterConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike RouterManager.init, each call replaces the executor, including with null.
     */
    public void init(ExecutorService executor) {
        LogHelper.i(TAG, "init executor=" + executor);
        this.executor = executor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
