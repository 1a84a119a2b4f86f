/*
 * Local cache contract keyed by URL: load delivers an entry's resource through a callback, while
 * find, remove and clear manage stored entries.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;

/**
 * 本地缓存接口
 */
public interface CacheStore<T> {

    void load(Context context, CacheEntry cacheEntry, RequestCallback<T> callback);

    CacheEntry find(String url);

    boolean remove(String url);

    void clear();
}
