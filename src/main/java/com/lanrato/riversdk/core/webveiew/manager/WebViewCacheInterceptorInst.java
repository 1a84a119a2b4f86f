/*
 * Process-wide singleton that holds the current CacheInterceptor. It forwards each
 * CacheInterceptor call when an interceptor is built. Until then it returns null or false or does
 * nothing, and getStaticResourceList reports onError(0). init(Context) builds the interceptor with
 * the cache under cacheDir/web_cache, then calls loadResources, which fetches the list, stores it
 * in preferences and hands the HTML list to the interceptor. Calling init again replaces the
 * interceptor.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.update.StaticResourceUpdater;

import java.io.File;
import java.util.List;

/**
 * Process-wide facade of the web cache that SDKWebViewClient asks for every request. Until init
 * it intercepts nothing.
 */
public class WebViewCacheInterceptorInst implements CacheInterceptor {

    private static final String TAG = "WebViewCacheInterceptorInst";

    /**
     * Volatile so the double-checked locking in getInstance never returns a partly built object.
     */
    private static volatile WebViewCacheInterceptorInst instance;

    /**
     * Volatile so request threads, which read it without locking, see an interceptor as soon as
     * init assigns it.
     */
    private volatile CacheInterceptor mInterceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (instance == null) {
                    instance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return instance;
    }

    /** Builds the interceptor with the cache in cacheDir/web_cache, then fetches and preloads the resource list. */
    public void init(Context context) {
        // The application context is kept so the singleton's interceptor holds no Activity.
        Context appContext = context.getApplicationContext();
        init(new WebViewCacheInterceptor.Builder(appContext)
                .setCachePath(new File(appContext.getCacheDir(), "web_cache").getAbsolutePath()));
        // This runs after the interceptor is set; otherwise getStaticResourceList would report
        // "web cache not initialised" and only the stored HTML list would be applied.
        loadResources(appContext);
    }

    /**
     * Synchronized so that two inits build one after the other; the later one's interceptor
     * replaces the earlier one.
     */
    public synchronized void init(WebViewCacheInterceptor.Builder builder) {
        mInterceptor = builder.build();
    }

    /**
     * Fetches the resource list, keeps it under the PrefKeys resource keys, serves its HTML pages
     * from the cache and preloads its files. On failure the last stored list is used, without
     * preloading.
     */
    public void loadResources(final Context context) {
        getStaticResourceList(new RequestCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData data) {
                // Both lists are stored as JSON arrays in StaticResourceUpdater.SP_FILE; only the
                // HTML list is read back here, on a later failed fetch.
                SpUtils.put(context, StaticResourceUpdater.SP_FILE, PrefKeys.resourceListKey, GsonUtils.getGson().toJson(data.getLists()));
                SpUtils.put(context, StaticResourceUpdater.SP_FILE, PrefKeys.htmlListKey, GsonUtils.getGson().toJson(data.getHtmls()));
                // The HTML list goes to the interceptor before updateCache starts, so those pages
                // can be served even while preloading runs.
                setHtmlList(data.getHtmls());
                DefaultCacheStrategy.getInstance().updateCache(context, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure answer, such as a result other than 1, takes the same fallback as a
                // network error.
                onError(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.w(TAG, "getStaticResourceList failed: " + msg);
                // The "" default means nothing was ever stored, so no list is applied and the
                // interceptor keeps whatever list it had.
                String htmls = SpUtils.get(context, StaticResourceUpdater.SP_FILE, PrefKeys.htmlListKey, "");
                if (htmls.length() > 0) {
                    // The TypeToken keeps the element type so Gson builds a List<String> rather
                    // than a list of untyped values.
                    List<String> htmlList = GsonUtils.getGson().fromJson(htmls, new TypeToken<List<String>>() { }.getType());
                    setHtmlList(htmlList);
                }
            }
        });
    }

    @Override
    public void setHtmlList(List<String> htmlList) {
        if (mInterceptor != null) {
            mInterceptor.setHtmlList(htmlList);
        }
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Null before init, so a WebViewClient passing this result back lets the WebView fetch the
        // request itself.
        return mInterceptor == null ? null : mInterceptor.interceptRequest(request);
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor == null ? null : mInterceptor.interceptRequest(url);
    }

    @Override
    public boolean shouldIntercept(String url) {
        return mInterceptor != null && mInterceptor.shouldIntercept(url);
    }

    @Override
    public boolean shouldPreload(String url) {
        return mInterceptor != null && mInterceptor.shouldPreload(url);
    }

    @Override
    public void closeIntercept() {
        if (mInterceptor != null) {
            mInterceptor.closeIntercept();
        }
    }

    @Override
    public void getStaticResourceList(RequestCallback<CacheEntryData> callback) {
        // Answers on the calling thread before returning when nothing is built, so callers must
        // expect the callback to run right away.
        if (mInterceptor == null) {
            callback.onError(0, "web cache not initialised");
            return;
        }
        mInterceptor.getStaticResourceList(callback);
    }
}
