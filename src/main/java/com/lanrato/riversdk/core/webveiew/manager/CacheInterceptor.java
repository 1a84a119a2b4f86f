package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

/**
 * A null result from interceptRequest means WebView loads from the network. shouldIntercept decides
 * whether to serve from cache, and shouldPreload decides whether to download ahead.
 */
public interface CacheInterceptor {

    void setHtmlList(List<String> htmlList);

    WebResourceResponse interceptRequest(WebResourceRequest request);

    WebResourceResponse interceptRequest(String url);

    boolean shouldIntercept(String url);

    boolean shouldPreload(String url);

    void closeIntercept();

    void getStaticResourceList(final RequestCallback<CacheEntryData> callback);

}
