/*
 * Runs one cache entry's fetch through UrlFileCache as a Runnable, so a preload executor can queue
 * many entries; the outcome is only logged, and nothing is returned or retried here.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;

import java.io.File;

/**
 * Fetches one cache entry into its filePath/fileName through UrlFileCache, on a preload thread.
 */
public class DownloadTask implements Runnable {

    private static final String TAG = "WebDownloadTask";

    private final Context context;
    private final CacheEntry cacheEntry;

    public DownloadTask(Context context, CacheEntry cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    @Override
    public void run() {
        // Neither callback branch changes the entry or schedules more work; they only log with the
        // entry's URL.
        UrlFileCache.getInstance().load(context, cacheEntry, new RequestCallback<File>() {
            @Override
            public void onSuccess(int code, File file) {
                LogHelper.i(TAG, "cached url=" + cacheEntry.getUrl() + " file=" + file);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "download failed url=" + cacheEntry.getUrl() + " msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are treated like failures, so both end in the same warning.
                onFailure(code, msg);
            }
        });
    }
}
