/*
 * Singleton cache strategy that looks entries up in UrlFileCache, turns incoming CacheEntryData
 * into preload downloads plus a version check, and clears UrlFileCache on request. updateCache
 * first merges the HTML URLs into the entry list, then hands the whole list to PreloadManager,
 * then runs StaticResourceUpdater with the data's version.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;
import com.lanrato.riversdk.core.webveiew.update.StaticResourceUpdater;

import java.util.List;

public class DefaultCacheStrategy extends CacheStrategy {

    private static final String TAG = DefaultCacheStrategy.class.getSimpleName();

    private static volatile DefaultCacheStrategy instance;

    private DefaultCacheStrategy() {
    }

    public static DefaultCacheStrategy getInstance() {
        if (instance == null) {
            synchronized (DefaultCacheStrategy.class) {
                if (instance == null) {
                    instance = new DefaultCacheStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + cacheEntry.toString());
        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);
        return UrlFileCache.getInstance().find(url);
    }

    @Override
    public void updateCache(Context context, CacheEntryData data) {
        // Null data does nothing: no preload and no version update.
        if (null == data) {
            return;
        }

        List<String> htmls = data.getHtmls();
        List<CacheEntry> cacheEntryList = data.getLists();
        int version = data.getVersion();

        // Each HTML url becomes a CacheEntry flagged as html, so PreloadManager names its file
        // with the ".html" suffix. The entries are added to the data's own list, so the object
        // passed in is modified.
        for (String url : htmls) {
            CacheEntry cacheEntry = new CacheEntry(url);
            cacheEntry.setHtml(true);
            cacheEntryList.add(cacheEntry);
        }

        // 预加载资源文件
        PreloadManager.getInstance()
                .preload(context, cacheEntryList);

        // 静态资源的版本控制
        new StaticResourceUpdater()
                .update(context, version);


    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        UrlFileCache.getInstance().clear();
    }

}
