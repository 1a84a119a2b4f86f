package com.lanrato.riversdk.core.webveiew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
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
        await(exists(new File(dir, EncryptUtil.encrypt(base + "web/faq.html") + ".html")));

        WebResourceResponse js = client.shouldInterceptRequest(null, base + "web/static/app.js");
        assertEquals("application/javascript", js.getMimeType());
        assertEquals(read(js), "function onSdkMessage(m){document.getElementById('msg').textContent=m;}");
        WebResourceResponse page = client.shouldInterceptRequest(null, base + "web/faq.html?userId=u1");
        assertEquals("text/html", page.getMimeType());
        assertEquals(true, read(page).contains("<h1>FAQ</h1>"));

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
