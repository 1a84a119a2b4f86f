/*
 * Queues download tasks for cache entries and hands them to a ThreadPoolManager of five worker
 * threads. preload filters a list of entries, skips those already on disk, sets each remaining
 * entry's directory and file name, and queues a DownloadTask for it. enqueue queues a single entry
 * without any of these checks. Both end by draining the queue, so tasks do not wait in it between
 * calls.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.DownloadTask;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class PreloadManager {

    private static final String TAG = PreloadManager.class.getSimpleName();

    private ThreadPoolManager threadPool;

    /**
     * Staging queue only; drainQueue empties it into the pool at the end of each call.
     */
    private BlockingDeque<DownloadTask> downloadQueue = new LinkedBlockingDeque<>();

    private PreloadManager() {
        threadPool = new ThreadPoolManager();
    }

    private static volatile PreloadManager instance;

    public static PreloadManager getInstance() {
        if (null == instance) {
            synchronized (PreloadManager.class) {
                if (null == instance) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param entryList 需要预加载的资源列表
     */
    public void preload(Context context, List<CacheEntry> entryList) {
        // A null or empty list returns at once.
        if (null == entryList
                || 0 == entryList.size()) {
            return;
        }


        for (CacheEntry cacheEntry : entryList) {
            String url = cacheEntry.getUrl();

            // 只预加载允许缓存的资源
            if (!WebViewCacheInterceptorInst.getInstance().shouldPreload(url)) {
                continue;
            }

            String dir = UrlFileCache.getInstance().getCacheDir();
            String fileName = EncryptUtil.encrypt(url) + "_" + url.substring(url.lastIndexOf("/") + 1);

            if (cacheEntry.isHtml()) {
                fileName = EncryptUtil.encrypt(url) + ".html";
            }

            File file = new File(dir + File.separator + fileName);


            // html文件先简单处理，有存在就跳过
            if (cacheEntry.isHtml() && file.exists()) {
                LogHelper.i(TAG, "html file exists， url=" + cacheEntry.getUrl());
                continue;
            }

            // 资源文件，通过hash和已经下载的文件比较
            String fileHash = EncryptUtil.hash(file);
            if (null != cacheEntry.getHash()
                    && cacheEntry.getHash().equals(fileHash)) {
                LogHelper.i(TAG, "resource file exists， url=" + cacheEntry.getUrl());
                continue;
            }

            // The location is written into the entry before it is queued, so the task receives the
            // directory and name through the entry.
            cacheEntry.setFilePath(dir);
            cacheEntry.setFileName(fileName);
            DownloadTask downloadTask = new DownloadTask(context, cacheEntry);
            downloadQueue.add(downloadTask);

        }

        drainQueue();
    }

    /**
     * Polls until the queue is empty and submits each task; the tasks run on the pool, not on the
     * caller's thread.
     */
    private void drainQueue() {
        while (downloadQueue.size() > 0) {
            DownloadTask task = downloadQueue.poll();
            threadPool.execute(task);
        }
    }

    /**
     * 降级处理，下载单个资源
     */
    public void enqueue(Context context, CacheEntry cacheEntry) {
        // Fallback path with no extension or hash check, so the entry must already carry its path
        // and file name.
        if (null == cacheEntry) {
            return;
        }

        DownloadTask task = new DownloadTask(context, cacheEntry);
        downloadQueue.add(task);

        drainQueue();
    }


}
