/*
 * Abstract contract for a web resource cache: look up an entry by URL, refresh a single entry,
 * apply a new batch of cache entries, and clear everything, each call given a Context.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

public abstract class CacheStrategy {

    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    /**
     * 根据URL查找对应的缓存资源
     */
    public abstract CacheEntry getResource(Context context, String url);


    public abstract void updateCache(Context context, CacheEntryData cacheEntryData);

    public abstract void clearAll(Context context);

}
