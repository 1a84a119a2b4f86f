/*
 * Wraps a fixed pool of POOL_SIZE threads and submits each non-null task to it while the pool is
 * neither shut down nor terminated; otherwise the task is silently dropped.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static final String TAG = "ThreadPoolManager";

    public static final int POOL_SIZE = 5;

    private boolean poolNeedsRenew = false;
    private ExecutorService executor = null;


    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public void execute(Runnable task){
        if (task == null) {
            return;
        }

        if (poolNeedsRenew) {
            executor = Executors
                    .newFixedThreadPool(POOL_SIZE);
        }

        if (executor != null
                && !executor.isTerminated()
                && !executor.isShutdown()) {
            executor.submit(task);
        }
    }
}
