/*
 * Checks the web resource cache from start to finish. Calling init on the interceptor singleton is
 * expected to preload a resource list from the test server, and the test polls UrlFileCache until
 * the files land. SDKWebViewClient.shouldInterceptRequest should then answer from disk. The
 * singletons UrlFileCache, PreloadManager and WebViewCacheInterceptorInst keep state across the
 * steps, so init must come before any lookup, and closeIntercept stops interception for the rest
 * of the test.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;
import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.server.GameServer;

import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class WebCacheTest extends SdkTestBase {

    @Test
    public void resourceListIsPreloadedAndServedFromDisk() throws Exception {
        final SDKWebViewClient client = new SDKWebViewClient(activity);
        final String base = server.url();

        WebViewCacheInterceptorInst.getInstance().init(activity);
        // Preloading runs in the background, so the test polls until both files are found instead
        // of asserting at once.
        await(cached(base + "web/static/app.js"));
        await(cached(base + "web/static/app.css"));

        // a name inside a cached file's name is not that file
        assertNull(UrlFileCache.getInstance().find(base + "web/static/p.js"));
        // Removing a URL that is not cached reports false and leaves app.js in place, as the next
        // find confirms, so lookup and removal go by the whole URL.
        assertFalse(UrlFileCache.getInstance().remove(base + "web/static/p.js"));
        assertNotNull(UrlFileCache.getInstance().find(base + "web/static/app.js"));

        // The WebView argument is null, so interception here can depend only on the URL string.
        WebResourceResponse js = client.shouldInterceptRequest(null, base + "web/static/app.js");
        assertEquals("application/javascript", js.getMimeType());
        assertEquals(read(js), "function onSdkMessage(m){document.getElementById('msg').textContent=m;}");

        // a file of the same name under another path is kept apart
        final String other = base + "web/other/app.js";
        server.route("web/other/app.js", new GameServer.Route() {
            @Override
            public Object handle(GameServer.Request request) {
                return GameServer.text(200, "other");
            }
        });
        // A one-entry list preloads the second path. The await then polls through the client until
        // that body reads "other", and the check after it shows that app.js under web/static still
        // holds its own body.
        PreloadManager.getInstance().preload(activity, Collections.singletonList(new CacheEntry(other)));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebResourceResponse response = client.shouldInterceptRequest(null, other);
                return response != null && read(response).equals("other");
            }
        });
        assertEquals(read(client.shouldInterceptRequest(null, base + "web/static/app.js")), "function onSdkMessage(m){document.getElementById('msg').textContent=m;}");

        // an unlisted page is fetched on the first miss and served afterwards
        final String chat = base + "web/onlineChat.html";
        // The first request for an unlisted page returns null, so the WebView loads it itself; the
        // poll that follows shows that a copy arrives in the background and is served on later
        // requests.
        assertNull(client.shouldInterceptRequest(null, chat));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.shouldInterceptRequest(null, chat) != null;
            }
        });

        // After closeIntercept even a file already on disk is not served, so the client returns
        // null.
        WebViewCacheInterceptorInst.getInstance().closeIntercept();
        assertNull(client.shouldInterceptRequest(null, base + "web/static/app.js"));
    }

    @Test
    public void accountPageIsServedWithItsAccount() {
        final SDKWebViewClient client = new SDKWebViewClient(activity);
        // The account values ride in the query string, and the page must later contain "Account
        // u1", so a copy cached without these parameters would fail the check.
        final String faq = server.url() + ApiPaths.WEB_FAQ + "?userId=u1&loginAccount=tok1";
        WebViewCacheInterceptorInst.getInstance().init(activity);
        // Waiting for app.css shows that the preload from init has run before the account page is
        // asked for.
        await(cached(server.url() + "web/static/app.css"));

        // not a preloaded copy without the account: fetched as asked on the first miss
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.shouldInterceptRequest(null, faq) != null;
            }
        });
        assertTrue(read(client.shouldInterceptRequest(null, faq)).contains("Account u1"));
    }

    @Test
    public void filterSetOnTheBuilderKeepsItsUrlsFromTheCache() {
        // Here init takes a Builder instead of a Context. The filter rejects every URL, and it
        // must outweigh the cached list, so shouldIntercept is false even for app.js.
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(app)
                .setCachePath(new File(app.getCacheDir(), "web_cache").getAbsolutePath())
                .setWebResourceFilter(new WebResourceFilter() {
                    @Override
                    public boolean accept(String url) {
                        return false;
                    }
                }));
        assertFalse(WebViewCacheInterceptorInst.getInstance().shouldIntercept(server.url() + "web/static/app.js"));
    }

    /**
     * Builds a poll condition for await that holds once UrlFileCache has an entry for exactly this
     * URL.
     */
    private static Callable<Boolean> cached(final String url) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UrlFileCache.getInstance().find(url) != null;
            }
        };
    }

    private static String read(WebResourceResponse response) {
        assertNotNull(response);
        // The \A delimiter makes Scanner return the whole stream as one token; an empty body gives
        // no token, hence the "" fallback.
        Scanner scanner = new Scanner(response.getData(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
