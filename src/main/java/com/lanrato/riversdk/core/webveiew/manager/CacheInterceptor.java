package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

/**
 * A null result from interceptRequest means WebView loads from the network. showIntercept decides
 * whether to serve from cache, and showPreload decides whether to download ahead.
 */
public interface CacheInterceptor {

    void setHtmlList(List<String> htmlList);

    WebResourceResponse interceptRequest(WebResourceRequest request);

    WebResourceResponse interceptRequest(String url);

    boolean showIntercept(String url);

    boolean showPreload(String url);

    void closeIntercept();

    void getStaticResourceList(final RequestCallback<CacheEntryData> callback);

}
