package com.lanrato.riversdk.core.webveiew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;
import com.lanrato.riversdk.core.SdkTestBase;

import org.junit.Test;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class WebCacheTest extends SdkTestBase {

    @Test
    public void resourceListIsPreloadedAndServedFromDisk() throws Exception {
        final SDKWebViewClient client = new SDKWebViewClient(activity);
        final String base = server.url();
        final File dir = new File(app.getCacheDir(), "web_cache");

        WebViewCacheInterceptorInst.getInstance().init(activity);
        await(exists(new File(dir, "app.js")));
        await(exists(new File(dir, "app.css")));

        // a name inside a cached file's name is not that file
        assertNull(UrlFileCache.getInstance().find(base + "web/static/p.js"));
        assertFalse(UrlFileCache.getInstance().remove(base + "web/static/p.js"));
        assertTrue(new File(dir, "app.js").isFile());

        WebResourceResponse js = client.shouldInterceptRequest(null, base + "web/static/app.js");
        assertEquals("application/javascript", js.getMimeType());
        assertEquals(read(js), "function onSdkMessage(m){document.getElementById('msg').textContent=m;}");

        // an unlisted page is fetched on the first miss and served afterwards
        final String chat = base + "web/onlineChat.html";
        assertNull(client.shouldInterceptRequest(null, chat));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.shouldInterceptRequest(null, chat) != null;
            }
        });

        WebViewCacheInterceptorInst.getInstance().closeIntercept();
        assertNull(client.shouldInterceptRequest(null, base + "web/static/app.js"));
    }

    @Test
    public void accountPageIsServedWithItsAccount() {
        final SDKWebViewClient client = new SDKWebViewClient(activity);
        final String faq = server.url() + ApiPaths.WEB_FAQ + "?userId=u1&loginAccount=tok1";
        WebViewCacheInterceptorInst.getInstance().init(activity);
        await(exists(new File(new File(app.getCacheDir(), "web_cache"), "app.css")));

        // not a preloaded copy without the account: fetched as asked on the first miss
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.shouldInterceptRequest(null, faq) != null;
            }
        });
        assertTrue(read(client.shouldInterceptRequest(null, faq)).contains("Account u1"));
    }

    private static Callable<Boolean> exists(final File file) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.isFile();
            }
        };
    }

    private static String read(WebResourceResponse response) {
        assertNotNull(response);
        Scanner scanner = new Scanner(response.getData(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
