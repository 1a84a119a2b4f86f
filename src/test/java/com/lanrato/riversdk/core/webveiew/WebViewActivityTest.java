/*
 * Tests WebViewActivity opened on the server's web/faq.html page. openPage builds the activity and
 * takes the SDKWebView from the DefaultWebContentView at the root of its content. The tests drive
 * the JavaScript bridge in both directions and the file chooser from the album and the camera,
 * including the permission check, compression and results. They also cover the web view client's
 * loading dialog, the SSL prompt, the mixed-content setting and error tracking.
 */
package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WebViewActivityTest extends SdkTestBase {

    private ActivityController<WebViewActivity> page;
    private SDKWebView webView;
    /**
     * Every answer the page's file chooser receives, in order; a null entry means it was answered
     * with no file.
     */
    private final List<Uri[]> chosen = new ArrayList<>();
    private final ValueCallback<Uri[]> chooser = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            chosen.add(value);
        }
    };

    @Before
    public void openPage() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL, server.url() + "web/faq.html");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        ViewGroup root = page.get().findViewById(android.R.id.content);
        // The web view sits in a DefaultWebContentView that is the first child of the content
        // root.
        webView = ((DefaultWebContentView) root.getChildAt(0)).getWebView();
    }

    @Test
    public void pageCallsTheBridgeAndTheSdkCallsThePage() {
        SDKJSMethod bridge = (SDKJSMethod) shadowOf(webView).getJavascriptInterface("SDKJSMethod");
        // addOperation takes a JSON string with type, event and extentParam; afterwards the
        // tracker holds an operation.
        bridge.callSDKMethodWithParameters("addOperation", "{\"type\":\"pay\",\"event\":\"open\",\"extentParam\":\"p1\"}");
        assertTrue(WebOperationTrackManager.getInstance().existOperations());
        // a page without a host is no foreign host
        WebOperationTrackManager.getInstance().setSDKBaseUrl("127.0.0.1");
        WebOperationTrackManager.getInstance().interceptUrl("about:blank");

        // The argument string is put inside the call as is, giving javascript:onSdkMessage('hi').
        bridge.invokeJSMethod("onSdkMessage", "'hi'");
        assertEquals("javascript:onSdkMessage('hi')", shadowOf(webView).getLastEvaluatedJavascript());

        // close finishes the hosting activity.
        bridge.close();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void pictureFromAlbumIsCompressedAndCameraShotHandedOn() throws Exception {
        SDKWebChromeClient chrome = (SDKWebChromeClient) shadowOf(webView).getWebChromeClient();
        // Without the storage permission the chooser is refused (false) and a "No Permissions!"
        // toast shows.
        assertFalse(chrome.onShowFileChooser(webView, chooser, null));
        assertEquals("No Permissions!", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(chrome.onShowFileChooser(webView, chooser, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Once the permission is granted, the chooser lists Album first and Camera second; item 0
        // starts an ACTION_PICK.
        assertArrayEquals(new CharSequence[]{"Album", "Camera"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        Intent pick = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getFilesDir(), "photo.png");
        OutputStream out = new FileOutputStream(photo);
        // A 3000x2000 bitmap at full PNG quality; the page must get a file in the luban_disk_cache
        // directory, which is where the compressed copy goes.
        Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(page.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File compressed = new File(chosen.get(0)[0].getPath());
        assertTrue(compressed.isFile() && compressed.getParentFile().getName().equals("luban_disk_cache"));

        // a picture that cannot be read gives the page none
        chrome.onShowFileChooser(webView, chooser, null);
        // This file is never written, so reading it fails and the page is answered with null.
        File gone = new File(app.getFilesDir(), "gone.png");
        shadowOf(page.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertNull(chosen.get(1));

        chrome.onShowFileChooser(webView, chooser, null);
        // Item 1 starts an image capture whose output uri uses the SDK's FileProvider authority.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanrato.riversdk.core.fileprovider", shot.getAuthority());
        Cursor named = app.getContentResolver().query(shot, null, null, null, null);
        // Querying the output uri returns a name in its first column that ends with
        // "_compress.png".
        assertTrue(named.moveToFirst() && named.getString(0).endsWith("_compress.png"));
        // The camera result needs no data intent; the page gets back the output uri that was
        // passed to the camera.
        shadowOf(page.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot, chosen.get(2)[0]);

        // a later cancelled result does not answer the page again
        shadowOf(page.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // Still three answers, one for each chooser opened.
        assertEquals(3, chosen.size());
    }

    @Test
    public void pageLoadShowsLoadingSslChoiceAndTracksErrors() {
        // a secure page loads no plain http content
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        Dialog loading = new Dialog(page.get());
        // A separate client with its own Dialog lets the test watch the loading dialog: shown on
        // page start, hidden on finish.
        SDKWebViewClient client = new SDKWebViewClient(page.get(), loading);
        client.onPageStarted(webView, "https://example.com/", null);
        assertTrue(loading.isShowing());
        client.onPageFinished(webView, "https://example.com/");
        assertFalse(loading.isShowing());

        final StringBuilder ssl = new StringBuilder();
        // Only proceed is overridden, so ssl records whether the positive button called it.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                ssl.append("proceed");
            }
        };
        SslCertificate cert = new SslCertificate("cn", "ca", new Date(), new Date());
        // An expired certificate shows a prompt and does not proceed until the user answers.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_EXPIRED, cert, "https://example.com/"));
        AlertDialog sslDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(sslDialog).getMessage());
        sslDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper so the button's handler has run before the check.
        idle();
        assertEquals("proceed", ssl.toString());

        final List<Object> tracked = new ArrayList<>();
        // The listener counts only events whose "webview" value contains the failing url, so other
        // tracked events do not change the count.
        RiverDataMonitor.getInstance().init(app);
        RiverDataMonitor.getInstance().registerTrackEventListener(new ITrackEventListener() {
            @Override
            public void onTrack(String eventId, Map<String, Object> params) {
                if (String.valueOf(params.get("webview")).contains("https://example.com/x")) {
                    tracked.add(params.get("webview"));
                }
            }
        });
        // A main-frame load error is tracked exactly once, with the url in its "webview"
        // parameter.
        client.onReceivedError(webView, request("https://example.com/x"), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        assertEquals(1, tracked.size());
    }

    /**
     * Minimal request for onReceivedError: a main-frame GET with no redirect, no gesture and no
     * headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
