/*
 * Hooks WebView page events to show and hide an optional loading dialog, ask the user what to do
 * about certificate errors, report load errors to RiverDataMonitor, and pass every resource
 * request to the WebViewCacheInterceptorInst singleton. onPageStarted shows the dialog.
 * onPageFinished records the finish time with LoadTimeTracker and then dismisses the dialog. Both
 * dialog steps are skipped when the dialog is null or the activity is not alive. A null response
 * from the interceptor lets WebView fetch the resource from the network itself.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.utils.LoadTimeTracker;

public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    /**
     * Used to build the SSL alert and to check liveness before the loading dialog is touched.
     */
    protected Activity activity;
    /**
     * Optional loading dialog; it is null when the client is built with the one-argument
     * constructor, and then showDialog and dismissDialog do nothing.
     */
    protected Dialog dialog;
    /**
     * Assigned only by setSDKWebView; the methods in this class never read it.
     */
    protected SDKWebView webView;

    /**
     * Builds a client without a loading dialog.
     */
    public SDKWebViewClient(Activity activity) {
        this(activity, null);
    }

    public SDKWebViewClient(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + url);
        // Pairs with dismissDialog in onPageFinished, so the dialog stays up while a page loads.
        showDialog();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + StringUtils.toString(error));

        // The decision is left to the user: this method calls neither handler.proceed nor
        // handler.cancel until a button is pressed.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Default text for a null error or for a primary error outside the four cases below; for
        // example, SSL_DATE_INVALID keeps this text.
        String message = "SSL Certificate error.";
        if (null != error) {
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
        }
        // Appended in every case, so an expired certificate reads "The certificate has expired. Do
        // you want to continue anyway?".
        message += " Do you want to continue anyway?";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons report the click to auto-tracking before acting on the handler.
                RiverAutoTrackHelper.trackDialogClick(dialog, which);
                // Lets WebView continue loading despite the certificate error.
                handler.proceed();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RiverAutoTrackHelper.trackDialogClick(dialog, which);
                // Stops the load for this error.
                handler.cancel();
            }
        });
        // This local name hides the loading-dialog field; this alert is separate, and
        // dismissDialog does not close it.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * API 21+ variant; it uses the same interceptor singleton as the url-string overload below.
     */
    @TargetApi(21)
    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view,
            WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance()
                .interceptRequest(request);
    }

    /**
     * Url-only callback; a null return lets WebView load the url from the network.
     */
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    /**
     * Defers to the default WebViewClient behaviour, which lets the WebView load the url itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Legacy signature that receives the error as separate values; they are logged and reported to
     * RiverDataMonitor as url, description and code.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl + " errorCode:" + errorCode + " description:" + description);
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Below API 23 the default handling runs, and the tracking call further down is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) super.onReceivedError(view, request, error);

        // The request may be null here, so url and method are logged as "null" instead of being
        // dereferenced.
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url=" + ((null == request) ? "null" : StringUtils.toString(request.getUrl())));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError method=" + ((null == request) ? "null" : request.getMethod()));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError error=" + StringUtils.toString(error));

        // From API 23 the error is reported here, using the request url and the error's
        // description and code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RiverDataMonitor.getInstance().trackWebLoadError(request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + url);
        // Marks the load end time before the dialog is dismissed.
        LoadTimeTracker.getInstance().markPageFinish(System.currentTimeMillis());

        dismissDialog();
    }

    /**
     * Shows the loading dialog only when one was supplied and the activity is alive, since a
     * dialog needs a live activity window.
     */
    protected void showDialog() {
        if (null == dialog) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        dialog.show();
    }

    /**
     * Uses the same guards as showDialog; if the activity is no longer alive, the dialog is left
     * as it is.
     */
    protected void dismissDialog() {
        if (null == dialog) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Stores the web view in the protected field, where subclasses can read it.
     */
    public void setSDKWebView(SDKWebView webView) {
        this.webView = webView;
    }

}
